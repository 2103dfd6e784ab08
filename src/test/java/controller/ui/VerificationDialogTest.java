package controller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import controller.data.DesignRepo;
import engine.Game;
import model.Design;
import utils.Resources;

/** Ctrl+Enter in the editor opens the verification dialog on the current design. */
class VerificationDialogTest {

    static final String IFACE = "Inputs: in; Outputs: out;";

    /** Ctrl+Enter, then a step for the dialog to lay out its text. */
    static String verify() {
        Game.press(KeyEvent.VK_ENTER, '\n', KeyEvent.CTRL_DOWN_MASK);
        Game.step();
        return String.join("\n", GlobalUIController.getTopDialog().content);
    }

    /** The table row of a test, spaces squeezed, e.g. "3 || 1 || 0 || FAILED". */
    static String row(int test) {
        for (String s : GlobalUIController.getTopDialog().content)
            if (s.startsWith(test + " "))
                return s.trim().replaceAll(" +", " ");
        return null;
    }

    /** The number of the first test the table shows. */
    static String firstRow() {
        return Arrays.stream(GlobalUIController.getTopDialog().content)
                .filter(s -> s.matches("\\d+ +\\|.*")).findFirst().get().split(" ")[0];
    }

    @Test
    void compileErrorsAreListedAndDoNotCompleteTheTask() {
        Game.startShell();
        Design d = Game.openTask("ERR", IFACE, "Tests: 0->in, out->1;",
                "Inputs: in;\nOutputs: out;\nParts: n FOO;\nWires: in->out;");
        String text = verify();
        assertTrue(text.contains("- Part Type \"FOO\" is unknown"), text);
        Game.press(KeyEvent.VK_ENTER);
        assertTrue(GlobalUIController.dialogs.isEmpty());
        assertFalse(d.completed);
    }

    @Test
    void aFailedAlu4bReportCountsFailuresSwitchesToExpectedOutputsScrollsAndJumpsToTheNextFailure() {
        Game.startShell();
        // The parts of the reference solution, at hand as once completed.
        for (String part : new String[]{"XOR4B", "ADDER4B", "NAND4B", "MUX4B", "OR4W", "NOT"}) {
            Design p = Resources.getDesign(part);
            p.completed = true;
            DesignRepo.designMap.put(part, p);
        }
        Design d = Resources.getDesign("ALU4B");
        // The reference solution with opCode[1] not wired: each test that negates the result fails.
        d.code = Resources.getText("solutions/alu4b").replace("opCode[1]->x3.in2, ", "");
        Game.openTask(d);
        Game.press(KeyEvent.VK_TAB, '\t', 0);

        String text = verify();
        assertTrue(text.contains("(21 of 36 tests failed)"), text);
        assertTrue(text.contains("Actual Outputs"), text);
        assertEquals(List.of("OK", "SHOW EXPECTED OUTPUTS", "JUMP TO NEXT FAILED TEST"),
                GlobalUIController.getTopDialog().buttons);
        assertEquals("3 || 0110 | 0010 | 1001 || 1 | 0 | 1011 || FAILED", row(3));
        assertEquals("1", firstRow());

        Game.press(KeyEvent.VK_RIGHT);
        Game.press(KeyEvent.VK_ENTER);
        assertEquals("3 || 0110 | 0010 | 1001 || 0 | 0 | 0100 || FAILED", row(3));
        assertEquals("2 || 1111 | 0001 | 0000 || 0 | 1 | 0000 || PASSED", row(2));

        Game.press(KeyEvent.VK_PAGE_DOWN);
        assertEquals("10", firstRow());
        Game.press(KeyEvent.VK_PAGE_UP);
        assertEquals("1", firstRow());

        Game.press(KeyEvent.VK_RIGHT);
        int top = 1, jumps = 0;
        for (int next; (next = jump()) > top; top = next, jumps++)
            assertTrue(row(next).endsWith("FAILED"), row(next));
        assertEquals(21, jumps);
        assertEquals(36, top);

        Game.press(KeyEvent.VK_RIGHT);
        Game.press(KeyEvent.VK_ENTER);
        assertTrue(GlobalUIController.dialogs.isEmpty());
        assertFalse(d.completed);
    }

    /** Enter on JUMP TO NEXT FAILED TEST, then the number of the first test the table shows. */
    static int jump() {
        Game.press(KeyEvent.VK_ENTER);
        return Integer.parseInt(firstRow());
    }
}
