package controller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import engine.Game;
import model.Design;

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
    void aFailedReportCountsFailuresSwitchesToExpectedOutputsAndJumpsToTheNextFailure() {
        Game.startShell();
        StringBuilder tests = new StringBuilder("Tests:");
        for (int i = 1; i <= 30; i++)
            tests.append(" 1->in, out->").append(i == 3 || i == 30 ? 0 : 1).append(';');
        Design d = Game.openTask("REPORT30", IFACE, tests.toString(), "Inputs: in;\nOutputs: out;\nWires: in->out;");

        String text = verify();
        assertTrue(text.contains("(2 of 30 tests failed)"), text);
        assertTrue(text.contains("Actual Outputs"), text);
        assertEquals("3 || 1 || 1 || FAILED", row(3));
        assertEquals("1", firstRow());

        Game.press(KeyEvent.VK_RIGHT);
        Game.press(KeyEvent.VK_ENTER);
        assertEquals("3 || 1 || 0 || FAILED", row(3));
        assertEquals("2 || 1 || 1 || PASSED", row(2));

        Game.press(KeyEvent.VK_RIGHT);
        Game.press(KeyEvent.VK_ENTER);
        assertEquals("3", firstRow());
        Game.press(KeyEvent.VK_ENTER);
        assertEquals("30", firstRow());
        Game.press(KeyEvent.VK_ENTER);
        assertEquals("30", firstRow());

        Game.press(KeyEvent.VK_RIGHT);
        Game.press(KeyEvent.VK_ENTER);
        assertTrue(GlobalUIController.dialogs.isEmpty());
        assertFalse(d.completed);
    }
}
