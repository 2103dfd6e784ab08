/*
 * Plays a new game through the whole task chain kept in UNLOCKS, whose insertion order is the
 * order the tasks open. The dynamic tests parse and simulate each reference solution and then
 * complete it, so later tasks are open when their turn comes. A second test completes the tasks
 * the same way and, after each one, checks by top-folder name where every promised file ends up. A
 * third test checks that a wrong NOT compiles but fails. Each test begins with startShell, which
 * resets the game.
 */
package controller.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;

import engine.Game;
import model.Design;
import model.File;
import model.Folder;
import simulator.HardwareDesign;
import simulator.Parser;
import simulator.devices.CustomDevice;
import utils.Resources;
import utils.ScoreUtil;

/**
 * Plays a new game through every task with the reference solutions in src/test/resources/solutions,
 * verifying each as VerificationDialog does and completing it as CodeEditor's verification
 * listener does.
 */
class ProgressionTest {

    /** Tasks in an order the game unlocks them, each with what completing it must bring. */
    static final Map<String, List<String>> UNLOCKS = new LinkedHashMap<>();
    static {
        // Each string is "Folder:Name", split at the colon later; "Tasks:AND" expects a file AND
        // under the top folder Tasks once NOT is completed.
        unlocks("NOT", "Tasks:AND");
        unlocks("AND", "Tasks:OR");
        unlocks("OR", "Tasks:XOR");
        unlocks("XOR", "Tasks:NOT4B", "Tasks:AND4B", "Tasks:OR4W", "Documents:We need more pins");
        unlocks("NOT4B", "Documents:Have you met Ted?");
        unlocks("AND4B", "Completed:OR4B", "Completed:XOR4B");
        unlocks("OR4W", "Tasks:MUX", "Tasks:DEMUX", "Tasks:HALFADDER", "Completed:NAND4B",
                "Completed:NAND16B", "Completed:NOT16B", "Completed:AND16B", "Completed:OR16B",
                "Completed:OR16W", "Completed:XOR16B");
        unlocks("DEMUX", "Tasks:DEMUX4W");
        // No expectations, yet the test still checks that DEMUX4W itself moves to Completed.
        unlocks("DEMUX4W");
        unlocks("MUX", "Tasks:MUX4B");
        unlocks("MUX4B", "Completed:DFF", "Completed:MUX16B", "Completed:MUX4W16B", "Tasks:REGISTER",
                "Documents:Sweet DFFs");
        unlocks("HALFADDER", "Tasks:FULLADDER");
        unlocks("FULLADDER", "Tasks:ADDER4B");
        unlocks("ADDER4B", "Completed:ADDER16B", "Tasks:ALU4B", "Documents:Ey Al you!");
        unlocks("ALU4B", "Completed:ALU16B");
        unlocks("REGISTER", "Tasks:REGISTER4B");
        unlocks("REGISTER4B", "Tasks:RAM4W16B", "Completed:REGISTER16B", "Tasks:COUNTER4B");
        unlocks("RAM4W16B", "Completed:RAM64KW16B");
        unlocks("COUNTER4B", "Completed:COUNTER16B", "Documents:Great things await", "Tasks:DECODER",
                "Tasks:CPU");
        unlocks("DECODER");
        unlocks("CPU", "Documents:The End?");
    }

    private static void unlocks(String task, String... expected) {
        UNLOCKS.put(task, Arrays.asList(expected));
    }

    static String solution(String task) {
        // Lower-cases the task name, so NOT4B reads solutions/not4b; the dynamic test asserts the
        // result is not null.
        return Resources.getText("solutions/" + task.toLowerCase());
    }

    static CustomDevice run(HardwareDesign hwd) {
        // The test reads testReport straight after construction, so building the device under the
        // name "x" is what runs the design's tests.
        return new CustomDevice("x", hwd);
    }

    /** Completes a verified task as CodeEditor's verification listener does. */
    static void complete(Design d) {
        // Runs first, so the NAND count passed to uploadScore is the one just calculated for this
        // design.
        DesignRepo.calcStatsAndDependencies(d);
        ScoreUtil.uploadScore(d.name, DesignRepo.getNandCount(d.name));
        MissionControl.completeMission(d.name);
    }

    /** The top folder that holds a file of this display name, or null. */
    static String topFolderOf(String name) {
        // Only folders at the root are tried, and the first that holds the name anywhere below it
        // wins; "Tasks\\" is returned as "Tasks".
        for (File f : FileSystemRoot.root)
            if (f instanceof Folder && contains((Folder) f, name))
                return f.getName().replace("\\", "");
        return null;
    }

    private static boolean contains(Folder folder, String name) {
        // Depth-first over subfolders, so names inside nested folders such as the briefings are
        // found too.
        for (File f : folder.files)
            if (f.getName().equals(name) || (f instanceof Folder && contains((Folder) f, name)))
                return true;
        return false;
    }

    @TestFactory
    Stream<DynamicTest> referenceSolutionsPassTheirTasks() {
        // Runs once, before any test body; the bodies run later in list order and share state, so
        // each task relies on the ones before it having been completed.
        Game.startShell();
        List<DynamicTest> tests = new ArrayList<>();
        for (String task : UNLOCKS.keySet()) {
            tests.add(DynamicTest.dynamicTest(task, () -> {
                Design d = DesignRepo.designMap.get(task);
                // Fails here, rather than in parsing, when an earlier completion did not open this
                // task.
                assertEquals("Tasks", topFolderOf(task), task + " is not an open task");
                String code = solution(task);
                assertNotNull(code, "no reference solution for " + task);
                // Writes the solution into the game's own Design, so the design that gets
                // completed holds the reference code.
                HardwareDesign hwd = Parser.parseDesign(withCode(d, code));
                // Comparing with an empty list puts any problems into the failure message.
                assertEquals(List.of(), hwd.compilationProblems);
                assertTrue(run(hwd).testReport.success, task + " fails its tests");
                complete(d);
                assertTrue(DesignRepo.getNandCount(task) > 0);
            }));
        }
        return tests.stream();
    }

    static Design withCode(Design d, String code) {
        d.code = code;
        return d;
    }

    @Test
    void finishingEachTaskUnlocksWhatFollows() {
        Game.startShell();
        for (Map.Entry<String, List<String>> e : UNLOCKS.entrySet()) {
            // Completes without parsing or running the design; this test checks only what each
            // completion unlocks.
            Design d = withCode(DesignRepo.designMap.get(e.getKey()), solution(e.getKey()));
            complete(d);
            assertEquals("Completed", topFolderOf(e.getKey()));
            for (String expected : e.getValue()) {
                String[] whereAndName = expected.split(":");
                assertEquals(whereAndName[0], topFolderOf(whereAndName[1]), e.getKey() + " -> " + expected);
            }
        }
        // After CPU, no root entry whose name starts with Tasks may remain.
        for (File f : FileSystemRoot.root)
            assertFalse(f.getName().startsWith("Tasks"), "Tasks/ is left after CPU");
    }

    @Test
    void aWrongDesignFailsItsTasksTests() {
        Game.startShell();
        Design not = DesignRepo.designMap.get("NOT");
        // Both NAND inputs take the constant 1, so out is 0 whatever in is; the design compiles
        // but cannot act as an inverter.
        HardwareDesign hwd = Parser.parseDesign(withCode(not,
                "Inputs: in; Outputs: out; Parts: n NAND; Wires: 1->n.in1, 1->n.in2, n.out->out;"));
        assertEquals(List.of(), hwd.compilationProblems);
        assertFalse(run(hwd).testReport.success);
    }
}
