/*
 * Drives mission progression in the game. completeMission marks a finished design as done and
 * moves its file from Tasks into Completed. A switch on the design name then adds follow-up tasks,
 * finished designs and briefings to the in-game file system. Static boolean flags record which
 * sections are finished, and helper methods test combinations of them, so a later section unlocks
 * only when all of its prerequisites are done, in any order. addTask, addCompleted and addBriefing
 * each register a design with DesignRepo, file it in a folder and update the explorer UI, while
 * startGame seeds the opening files.
 */
package controller.data;

import controller.ui.FileExplorer;
import controller.ui.GlobalUIController;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import model.Design;

import utils.AchievementUtil;
import utils.Resources;
import utils.ScoreUtil;

/**
 * This class is responsible for collecting completed designs and adding the next missions or tasks.
 */
public class MissionControl implements Serializable {

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException. The order follows the cases of completeMission's switch, with
     * NAND and DFF slotted in where they are handed over as already-finished designs.
     */
    public static final List<String> MISSION_LIST = Arrays.asList("NAND", "NOT", "AND", "OR", "XOR", "NOT4B", "AND4B", "OR4W", "DEMUX", "DEMUX4W", "MUX", "MUX4B", "HALFADDER", "FULLADDER", "ADDER4B", "ALU4B", "DFF", "REGISTER", "REGISTER4B", "RAM4W16B", "COUNTER4B", "DECODER", "CPU");

    // Section statuses
    public static boolean multiLogicCompleted = false;
    /**
     * These flags are static, so they are shared by the whole program and are not written out when
     * a MissionControl instance is serialized. completeMission sets each one just before calling
     * the helper that reads it.
     */
    public static boolean multiOrCompleted = false;
    public static boolean multiNotCompleted = false;
    public static boolean muxesCompleted = false;
    public static boolean demuxesCompleted = false;
    public static boolean adderCompleted = false;
    public static boolean aluCompleted = false;
    /**
     * Guards BRIEFING2 and the TED achievement so they are added by whichever of NOT4B, AND4B or
     * OR4W is finished first.
     */
    public static boolean introducedTed = false;
    /**
     * Left uninitialized, these take Java's default of false, like the flags above.
     */
    public static boolean registerCompleted, ramCompleted, counterCompleted;

    /**
     * A long switch to check what to do after a mission completion. When all design are complete in a section the next
     * section is introduced.
     * @param name The name of the completed design (e.g. XOR)
     */
    public static void completeMission(String name) {

        // A design already marked completed returns at once, so finishing it again repeats no
        // unlocks, dialogs or achievements. A name with no repository entry is not rejected and
        // still runs the move and the switch.
        Design d = DesignRepo.designMap.get(name);
        if (d != null && d.completed)
            return;
        else if (d != null)
            d.completed = true;

        // Moves the task into the top Completed folder. Several cases below move it again into a
        // section subfolder.
        FileSystemRoot.moveFile("Tasks\\/" + name, "Completed\\/");

        // A name with no case stops after the move. The last design of a section sets that
        // section's flag and calls helpers that unlock the next section only when their flags are
        // all true.
        switch (name) {
            case "NOT":
                addTask(Resources.getDesign("AND"));
                AchievementUtil.complete(AchievementUtil.FIRST_DESIGN);
                break;
            case "AND":
                addTask(Resources.getDesign("OR"));
                break;
            case "OR":
                addTask(Resources.getDesign("XOR"));
                break;
            case "XOR":
                addTask(Resources.getDesign("NOT4B"));
                addTask(Resources.getDesign("AND4B"));
                addTask(Resources.getDesign("OR4W"));
                // XOR opens three parallel tasks, and the logic section closes only after all
                // three are done.
                addBriefing(Resources.getDesign("BRIEFING1"));
                break;
            case "NOT4B":
                multiNotCompleted = true;
                // Selects the first remaining task before completeLogicSection may add MUX, DEMUX
                // and HALFADDER.
                selectTask();
                completeLogicSection();
                break;
            case "AND4B":
                multiLogicCompleted = true;
                DesignRepo.designMap.get("AND4B").completed = true;
                FileSystemRoot.moveFile("Tasks\\/AND4B", "Completed\\/");
                // AND4B also hands over finished OR4B and XOR4B designs, which
                // completeLogicSection later files under Logic Circuits.
                addCompleted(Resources.getDesign("OR4B"));
                addCompleted(Resources.getDesign("XOR4B"));
                selectTask();
                completeLogicSection();
                break;
            case "OR4W":
                multiOrCompleted = true;
                selectTask();
                completeLogicSection();
                break;
            case "DEMUX":
                // Advanced designs move from Completed into Advanced Circuits; completeMuxes and
                // completeAdder later sort them into Mux, Demux and Adder.
                FileSystemRoot.moveFile("Completed\\/DEMUX", "Completed\\/Advanced Circuits\\/");
                addTask(Resources.getDesign("DEMUX4W"));
                break;
            case "DEMUX4W":
                FileSystemRoot.moveFile("Completed\\/DEMUX4W", "Completed\\/Advanced Circuits\\/");
                demuxesCompleted = true;
                selectTask();
                completeMuxes();
                // Both helpers run after either MUX4B or DEMUX4W, so the one finished last
                // triggers the unlock. For example, if MUX4B is finished first, completeMuxes sees
                // demuxesCompleted still false and returns. When DEMUX4W is finished later, both
                // checks pass.
                completeAdvancedLogic();
                break;
            case "MUX":
                FileSystemRoot.moveFile("Completed\\/MUX", "Completed\\/Advanced Circuits\\/");
                addTask(Resources.getDesign("MUX4B"));
                break;
            case "MUX4B":
                FileSystemRoot.moveFile("Completed\\/MUX4B", "Completed\\/Advanced Circuits\\/");
                muxesCompleted = true;
                selectTask();
                completeMuxes();
                completeAdvancedLogic();
                break;
            case "HALFADDER":
                FileSystemRoot.moveFile("Completed\\/HALFADDER", "Completed\\/Advanced Circuits\\/");
                addTask(Resources.getDesign("FULLADDER"));
                break;
            case "FULLADDER":
                FileSystemRoot.moveFile("Completed\\/FULLADDER", "Completed\\/Advanced Circuits\\/");
                addTask(Resources.getDesign("ADDER4B"));
                break;
            case "ADDER4B":
                FileSystemRoot.moveFile("Completed\\/ADDER4B", "Completed\\/Advanced Circuits\\/");
                adderCompleted = true;
                selectTask();
                // COUNTER4B needs both the adder and the register, so it is added by whichever of
                // ADDER4B or REGISTER4B is finished last.
                completeAdder();
                completeAdvancedLogic();
                break;
            case "ALU4B":
                FileSystemRoot.moveFile("Completed\\/ALU4B", "Completed\\/Advanced Circuits\\/");
                aluCompleted = true;
                selectTask();
                completeAlu();
                break;

            case "REGISTER":
                FileSystemRoot.moveFile("Completed\\/REGISTER", "Completed\\/Memory\\/");
                addTask(Resources.getDesign("REGISTER4B"));
                break;
            case "REGISTER4B":
                FileSystemRoot.moveFile("Completed\\/REGISTER4B", "Completed\\/Memory\\/");
                addTask(Resources.getDesign("RAM4W16B"));
                // The flag is set after RAM4W16B is added but before completeRegister reads it.
                registerCompleted = true;
                completeRegister();
                break;
            case "RAM4W16B":
                FileSystemRoot.moveFile("Completed\\/RAM4W16B", "Completed\\/Memory\\/");
                ramCompleted = true;
                selectTask();
                completeRam();
                break;
            case "COUNTER4B":
                FileSystemRoot.moveFile("Completed\\/COUNTER4B", "Completed\\/Memory\\/");
                counterCompleted = true;
                selectTask();
                completeCounter();
                break;
            case "DECODER":
                // DECODER only selects the next task; the CPU task was added together with it.
                selectTask();
                FileExplorer.collapseLevel3();
                break;
            case "CPU":
                AchievementUtil.complete(AchievementUtil.CPU);
                FileExplorer.collapseLevel3();
                addBriefing(Resources.getDesign("BRIEFING7"));
                FileSystemRoot.root.remove(1);
                break;
        }
    }

    /**
     * Selects the first file in Tasks, if there is one, then previews and switches to the
     * explorer. With an empty Tasks folder the selection is left unchanged before the preview.
     */
    private static void selectTask() {

        // getOrCreateFolder creates Tasks if it is absent, so the size check never runs on a
        // missing folder.
        if (FileSystemRoot.getOrCreateFolder("Tasks\\/").files.size() > 0) {
            FileExplorer.selectDesign(FileSystemRoot.getOrCreateFolder("Tasks\\/").files.get(0).getName());
        }
        FileExplorer.previewInWorkspace();
        GlobalUIController.switchToExplorer();

    }

    /**
     * The same three-flag test appears in completeRam and completeAlu, so whichever of ALU4B,
     * RAM4W16B or COUNTER4B is finished last adds DECODER and CPU.
     */
    private static void completeCounter() {

        if (aluCompleted && ramCompleted && counterCompleted) {
            addTask(Resources.getDesign("DECODER"));
            addTask(Resources.getDesign("CPU"));
        }
        // Unlike the unlock, this filing runs every time, regardless of the other flags.
        FileSystemRoot.moveFile("Completed\\/Memory\\/COUNTER4B", "Completed\\/Memory\\/Counter\\/");
        addCompleted(Resources.getDesign("COUNTER16B"), "Completed\\/Memory\\/Counter\\/");
        addBriefing(Resources.getDesign("BRIEFING6"));
        FileExplorer.collapseLevel3();

    }

    private static void completeRam() {
        AchievementUtil.complete(AchievementUtil.MEMORY);

        if (aluCompleted && ramCompleted && counterCompleted) {
            addTask(Resources.getDesign("DECODER"));
            addTask(Resources.getDesign("CPU"));
        }
        FileSystemRoot.moveFile("Completed\\/Memory\\/RAM4W16B", "Completed\\/Memory\\/Ram\\/");
        addCompleted(Resources.getDesign("RAM64KW16B"), "Completed\\/Memory\\/Ram\\/");
        FileExplorer.collapseLevel3();
    }

    /**
     * Files both register designs under Memory/Register and hands over REGISTER16B; COUNTER4B is
     * added only if the adder is also done.
     */
    private static void completeRegister() {

        if (adderCompleted && registerCompleted) {
            addTask(Resources.getDesign("COUNTER4B"));
        }
        FileSystemRoot.moveFile("Completed\\/Memory\\/REGISTER", "Completed\\/Memory\\/Register\\/");
        FileSystemRoot.moveFile("Completed\\/Memory\\/REGISTER4B", "Completed\\/Memory\\/Register\\/");
        addCompleted(Resources.getDesign("REGISTER16B"), "Completed\\/Memory\\/Register\\/");
        FileExplorer.collapseLevel3();

    }

    private static void completeAlu() {
        AchievementUtil.complete(AchievementUtil.ALU);

        if (aluCompleted && ramCompleted && counterCompleted) {
            addTask(Resources.getDesign("DECODER"));
            addTask(Resources.getDesign("CPU"));
        }
        FileSystemRoot.moveFile("Completed\\/Advanced Circuits\\/ALU4B", "Completed\\/Advanced Circuits\\/Alu\\/");
        addCompleted(Resources.getDesign("ALU16B"), "Completed\\/Advanced Circuits\\/Alu\\/");
        FileExplorer.collapseLevel3();

    }

    /**
     * Runs after MUX4B, DEMUX4W and ADDER4B, and only the last of the three to finish passes all
     * checks and unlocks ALU4B and BRIEFING4.
     */
    private static void completeAdvancedLogic() {

        if (!muxesCompleted || !demuxesCompleted || !adderCompleted)
            return;
        AchievementUtil.complete(AchievementUtil.ADVANCED_LOGIC);
        addTask(Resources.getDesign("ALU4B"));
        addBriefing(Resources.getDesign("BRIEFING4"));
    }

    private static void completeAdder() {

        if (adderCompleted && registerCompleted) {
            addTask(Resources.getDesign("COUNTER4B"));
        }
        FileSystemRoot.moveFile("Completed\\/Advanced Circuits\\/HALFADDER", "Completed\\/Advanced Circuits\\/Adder\\/");
        FileSystemRoot.moveFile("Completed\\/Advanced Circuits\\/FULLADDER", "Completed\\/Advanced Circuits\\/Adder\\/");
        FileSystemRoot.moveFile("Completed\\/Advanced Circuits\\/ADDER4B", "Completed\\/Advanced Circuits\\/Adder\\/");
        addCompleted(Resources.getDesign("ADDER16B"), "Completed\\/Advanced Circuits\\/Adder\\/");
        FileExplorer.collapseLevel3();

    }

    /**
     * Closes the mux and demux group only when both are finished: it gives DFF as a finished
     * Memory design, opens REGISTER and sorts the files.
     */
    private static void completeMuxes() {

        if (!muxesCompleted || !demuxesCompleted)
            return;
        // DFF goes straight into the Memory folder, where REGISTER and the later memory designs
        // are also filed.
        addCompleted(Resources.getDesign("DFF"), "Completed\\/Memory\\/");
        addTask(Resources.getDesign("REGISTER"));
        FileSystemRoot.moveFile("Completed\\/Advanced Circuits\\/MUX", "Completed\\/Advanced Circuits\\/Mux\\/");
        FileSystemRoot.moveFile("Completed\\/Advanced Circuits\\/MUX4B", "Completed\\/Advanced Circuits\\/Mux\\/");
        addCompleted(Resources.getDesign("MUX16B"), "Completed\\/Advanced Circuits\\/Mux\\/");
        addCompleted(Resources.getDesign("MUX4W16B"), "Completed\\/Advanced Circuits\\/Mux\\/");
        FileSystemRoot.moveFile("Completed\\/Advanced Circuits\\/DEMUX", "Completed\\/Advanced Circuits\\/Demux\\/");
        FileSystemRoot.moveFile("Completed\\/Advanced Circuits\\/DEMUX4W", "Completed\\/Advanced Circuits\\/Demux\\/");
        addBriefing(Resources.getDesign("BRIEFING5"));
        FileExplorer.collapseLevel3();
    }

    /**
     * Called after each of NOT4B, AND4B and OR4W. The first call always shows BRIEFING2, while the
     * section unlock waits for all three flags.
     */
    private static void completeLogicSection() {

        if (!introducedTed) {
            addBriefing(Resources.getDesign("BRIEFING2"));
            introducedTed = true;
            AchievementUtil.complete(AchievementUtil.TED);
        }
        if (!(multiLogicCompleted && multiNotCompleted && multiOrCompleted))
            return;// not all tasks completed
        // From here on, the basic logic designs are sorted into per-gate subfolders, and the
        // 16-bit and 16-way versions are handed over as finished.
        AchievementUtil.complete(AchievementUtil.BASIC_LOGIC);
        addTask(Resources.getDesign("MUX"));
        addTask(Resources.getDesign("DEMUX"));
        addTask(Resources.getDesign("HALFADDER"));
        FileSystemRoot.moveFile("Completed\\/NAND", "Completed\\/Logic Circuits\\/Nand\\/");
        addCompleted(Resources.getDesign("NAND4B"), "Completed\\/Logic Circuits\\/Nand\\/");
        addCompleted(Resources.getDesign("NAND16B"), "Completed\\/Logic Circuits\\/Nand\\/");
        FileSystemRoot.moveFile("Completed\\/NOT", "Completed\\/Logic Circuits\\/Not\\/");
        FileSystemRoot.moveFile("Completed\\/NOT4B", "Completed\\/Logic Circuits\\/Not\\/");
        addCompleted(Resources.getDesign("NOT16B"), "Completed\\/Logic Circuits\\/Not\\/");
        FileSystemRoot.moveFile("Completed\\/AND", "Completed\\/Logic Circuits\\/And\\/");
        FileSystemRoot.moveFile("Completed\\/AND4B", "Completed\\/Logic Circuits\\/And\\/");
        addCompleted(Resources.getDesign("AND16B"), "Completed\\/Logic Circuits\\/And\\/");
        FileSystemRoot.moveFile("Completed\\/OR", "Completed\\/Logic Circuits\\/Or\\/");
        FileSystemRoot.moveFile("Completed\\/OR4B", "Completed\\/Logic Circuits\\/Or\\/");
        addCompleted(Resources.getDesign("OR16B"), "Completed\\/Logic Circuits\\/Or\\/");
        FileSystemRoot.moveFile("Completed\\/OR4W", "Completed\\/Logic Circuits\\/Or\\/");
        addCompleted(Resources.getDesign("OR16W"), "Completed\\/Logic Circuits\\/Or\\/");
        FileSystemRoot.moveFile("Completed\\/XOR", "Completed\\/Logic Circuits\\/Xor\\/");
        FileSystemRoot.moveFile("Completed\\/XOR4B", "Completed\\/Logic Circuits\\/Xor\\/");
        addCompleted(Resources.getDesign("XOR16B"), "Completed\\/Logic Circuits\\/Xor\\/");
        FileExplorer.collapseLevel3();

    }

    /**
     * Puts the initial files on the file system.
     */
    public static void startGame() {

        // NOT comes first and NAND is handed over as finished. addTask, addCompleted and
        // addBriefing each skip their unlock dialog for exactly these names and BRIEFING0, so the
        // start shows no popups.
        addTask(Resources.getDesign("NOT"));
        addCompleted(Resources.getDesign("NAND"));
        addBriefing(Resources.getDesign("BRIEFING0"));
        FileSystemRoot.getOrCreateFolder("Documents\\/Manual\\").addFile(Resources.getDesign("INTRODUCTION"));
        FileSystemRoot.getOrCreateFolder("Documents\\/Manual\\/Tutorials\\").addFile(Resources.getDesign("TUTORIAL1"));
        FileSystemRoot.getOrCreateFolder("Documents\\/Manual\\/Tutorials\\").addFile(Resources.getDesign("TUTORIAL2"));
        FileSystemRoot.getOrCreateFolder("Documents\\/Manual\\").addFile(Resources.getDesign("SYNTAX"));
        FileSystemRoot.getOrCreateFolder("Documents\\/Manual\\").addFile(Resources.getDesign("SEQUENTIALLOGIC"));
        FileSystemRoot.getOrCreateFolder("Documents\\/Manual\\").addFile(Resources.getDesign("NOTATIONALSYSTEMS"));
        // Only the Manual folder is marked collapsed; its Tutorials subfolder is left as
        // getOrCreateFolder returns it.
        FileSystemRoot.getOrCreateFolder("Documents\\/Manual\\").collapsed = true;

    }

    /**
     * Clears spec and code and shows an unlock dialog, except for BRIEFING0. It then registers the
     * design, files it under Documents/Briefings, selects and previews it and switches to the
     * explorer. %-10s left-aligns the name in at least ten characters, so "BRIEFING1" gets one
     * trailing space, and longer names are not cut.
     */
    private static void addBriefing(Design d) {

        d.spec = null;
        d.code = null;
        if (!d.name.equals("BRIEFING0"))
            GlobalUIController.createDialog("NEW BRIEFING UNLOCKED", "You unlocked a new briefing: " + String.format("%-10s", d.getName()));
        DesignRepo.addDesign(d);
        FileSystemRoot.getOrCreateFolder("Documents\\/Briefings\\/").addFile(d);
        FileExplorer.selectDesign(d);
        FileExplorer.previewInWorkspace();
        GlobalUIController.switchToExplorer();

    }

    /**
     * Files the design at the top of Completed; section helpers use the overload with a path.
     */
    public static void addCompleted(Design d) {
        addCompleted(d, "Completed\\/");
    }

    /**
     * Resets stats, marks the design completed and non-custom, then registers it. Stats and
     * dependencies are computed before the NAND count is read for the score upload, and the file
     * is placed only at the end.
     */
    private static void addCompleted(Design d, String path) {

        d.stats = null;
        d.completed = true;
        d.custom = false;
        if (!d.name.equals("NAND"))
            GlobalUIController.createDialog("NEW DESIGN UNLOCKED", "Ted finished a design: " + String.format("%-10s", d.name));
        DesignRepo.addDesign(d);
        DesignRepo.calcStatsAndDependencies(d);
        ScoreUtil.uploadScore(d.name, DesignRepo.getNandCount(d.name));
        FileSystemRoot.getOrCreateFolder(path).addFile(d);

    }

    /**
     * Resets stats and the completed flag so a reused design shows as open, registers it and files
     * it in Tasks.
     */
    public static void addTask(Design d) {

        d.stats = null;
        d.completed = false;
        d.custom = false;
        if (!d.name.equals("NOT"))
            GlobalUIController.createDialog("NEW TASK UNLOCKED", "You unlocked a new task: " + String.format("%-10s", d.name));
        DesignRepo.addDesign(d);
        FileSystemRoot.getOrCreateFolder("Tasks\\/").addFile(d);
        // selectTask picks the first file in Tasks, which need not be the task just added.
        selectTask();

    }

}
