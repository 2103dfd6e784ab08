/*
 * Drives the code editor only with key presses fed through Game, then reads the text back. Each
 * test opens a fresh editor via open or openTask after startShell resets the game, so no editor
 * state carries over. The tests cover indentation, joining lines, selection, the clipboard, undo
 * and redo limits, clamping at the end of the text and auto-completion. They also check when
 * verifying a design replaces an already completed one.
 */
package controller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import controller.data.DesignRepo;
import engine.Game;
import model.Design;

/** The editor as the workspace joins it: keys go through InputSystem into CodeEditor.step. */
class CodeEditorTest {

    /**
     * Passed as the KeyEvent modifiers by shift, so the arrow and Home keys extend a selection.
     */
    static final int SHIFT = KeyEvent.SHIFT_DOWN_MASK;

    static void open(String code) {
        Game.startShell();
        // A task named EDIT with no interface or tests, holding only the given code.
        Game.openTask("EDIT", null, null, code);
        assertTrue(CodeEditor.isActive());
    }

    /** The editor's text without the empty rows below it. */
    static String text() {
        // Only trailing newlines go; "ab\ncd\n\n\n" becomes "ab\ncd", and blank rows inside the
        // text stay.
        return CodeEditor.getCode().replaceAll("\n+$", "");
    }

    static void shift(int keyCode) {
        Game.press(keyCode, KeyEvent.CHAR_UNDEFINED, SHIFT);
    }

    @Test
    void typingAndEnterIndentTwoSpacesAfterColonOrComma() {
        open("");
        Game.type("Parts:\nn NAND,\nm NAND;\nxyz");
        // The caret goes from after z to between y and z. The row "xyz" follows one ending in ';',
        // so Enter splits it with no indent.
        Game.press(KeyEvent.VK_LEFT);
        Game.type("\n");
        assertEquals("Parts:\n  n NAND,\n  m NAND;\nxy\nz", text());
    }

    @Test
    void backspaceJoinsLinesAndTypingReplacesASelection() {
        open("ab\ncd");
        // Down puts the caret at the start of row two, where backspace joins it to row one.
        Game.press(KeyEvent.VK_DOWN);
        Game.type("\b");
        assertEquals("abcd", text());
        Game.type("X");
        // After typing X the caret sits before "cd", and two Shift+Right select it, so typing Y
        // replaces "cd".
        shift(KeyEvent.VK_RIGHT);
        shift(KeyEvent.VK_RIGHT);
        Game.type("Y");
        assertEquals("abXY", text());
    }

    @Test
    void cutCopyAndPaste() {
        open("ab\ncd");
        Game.press(KeyEvent.VK_RIGHT);
        // The caret is after "a", and Shift+Down selects "b\nc", which the cut removes.
        shift(KeyEvent.VK_DOWN);
        Game.ctrl('X');
        assertEquals("ad", text());
        Game.ctrl('V');
        assertEquals("ab\ncd", text());
        // After the paste the caret is after "c" on row two, so Shift+Home selects only "c".
        shift(KeyEvent.VK_HOME);
        Game.ctrl('C');
        assertEquals("ab\ncd", text());
        Game.press(KeyEvent.VK_END);
        Game.ctrl('V');
        assertEquals("ab\ncdc", text());
    }

    @Test
    void undoAndRedoStopAtTheLoadedCodeAndTheNewestEdit() {
        open("ab");
        Game.press(KeyEvent.VK_END);
        Game.type("cd");
        // Each typed character is one undo step: "abcd" becomes "abc", then "ab", and a third undo
        // stays at the loaded "ab".
        Game.ctrl('Z');
        assertEquals("abc", text());
        Game.ctrl('Z');
        Game.ctrl('Z');
        assertEquals("ab", text());
        Game.ctrl('Y');
        Game.ctrl('Y');
        Game.ctrl('Y');
        assertEquals("abcd", text());
        // Undo gives "abc". Typing x makes "abcx" and drops the redo of "d", so the redo that
        // follows changes nothing.
        Game.ctrl('Z');
        Game.type("x");
        Game.ctrl('Y');
        assertEquals("abcx", text());

        open("");
        Game.type("a");
        Game.ctrl('Z');
        Game.ctrl('Z');
        assertEquals("", text());
        Game.ctrl('Y');
        assertEquals("a", text(), "an empty design's first edit comes back with one redo");
    }

    @Test
    void ctrlASelectsEverything() {
        open("ab\ncd\n\nef");
        Game.ctrl('A');
        Game.type("z");
        assertEquals("z", text());
    }

    @Test
    void deleteShiftRightAndSelectAllStopAtTheEndOfTheLastRow() {
        open("");
        // An empty editor is one newline a row.
        int rows = CodeEditor.getCode().length();
        // "yz" sits alone on the last row, and pressing Down once per row is more than enough to
        // reach it. End puts the caret after z. There Delete and Shift+Right find nothing, so "!"
        // is appended and replaces nothing.
        open("a" + "\n".repeat(rows - 1) + "yz");
        for (int i = 0; i < rows; i++)
            Game.press(KeyEvent.VK_DOWN);
        Game.press(KeyEvent.VK_END);
        Game.press(KeyEvent.VK_DELETE);
        shift(KeyEvent.VK_RIGHT);
        Game.type("!");
        assertEquals("a" + "\n".repeat(rows - 1) + "yz!", text());
        Game.ctrl('A');
        Game.type("z");
        assertEquals("z", text());
    }

    @Test
    void autoCompleteOffersCompletedPartTypesAfterPartsAndPinsAfterAnArrow() {
        open(IO);
        // Two Downs put the caret on the row after the interface lines.
        Game.press(KeyEvent.VK_DOWN);
        Game.press(KeyEvent.VK_DOWN);
        Game.type("Parts: n NO");
        autoComplete();
        assertFalse(CodeEditor.autoCompleteActive, "NOT is no completed part yet");
        // Two backspaces remove "NO"; NAND is completed in a new game, so "NA" gets an offer that
        // Enter accepts.
        Game.type("\b\bNA");
        autoComplete();
        Game.type("\n");
        Game.type(";\nWires: in->n.i");
        autoComplete();
        // Down moves to the second pin offered, so Enter writes in2, not in1.
        Game.press(KeyEvent.VK_DOWN);
        Game.type("\n");
        assertEquals("Inputs: in;\nOutputs: out;\nParts: n NAND;\nWires: in->n.in2", text());
    }

    static void autoComplete() {
        Game.press(KeyEvent.VK_SPACE, ' ', KeyEvent.CTRL_DOWN_MASK);
    }

    static final String IO = "Inputs: in;\nOutputs: out;\n";
    /**
     * Three NANDs, each an inverter in a chain; three inversions equal one, so it passes the
     * inverter tests with a NAND count of 3.
     */
    static final String NOT3 = IO + "Parts: a NAND, b NAND, c NAND;\n"
            + "Wires: in->a.in1, in->a.in2, a.out->b.in1, a.out->b.in2,\nb.out->c.in1, b.out->c.in2, c.out->out;";

    static String not1(String id) {
        return IO + "Parts: " + id + " NAND;\nWires: in->" + id + ".in1, in->" + id + ".in2, " + id + ".out->out;";
    }

    /** Ctrl+Enter, then OK on the verification dialog; closes the dialogs that follow. */
    static void verify() {
        Game.press(KeyEvent.VK_ENTER, '\n', KeyEvent.CTRL_DOWN_MASK);
        Game.step();
        Game.press(KeyEvent.VK_ENTER);
        Game.closeDialogs();
    }

    static void replaceCode(String code) {
        Game.ctrl('A');
        Game.type(code);
    }

    @Test
    void aCompletedDesignIsReplacedOnlyByAnEqualOrLowerNandCount() {
        Game.startShell();
        // The tests expect out 1 for in 0 and out 0 for in 1.
        Design d = Game.openTask("INV", "Inputs: in; Outputs: out;", "Tests: 0->in, out->1; 1->in, out->0;", NOT3);
        verify();
        assertTrue(d.completed);
        assertEquals(3, DesignRepo.getNandCount("INV"));

        // Escape leaves the editor, Enter on INV activates the workspace and Tab moves into the
        // editor.
        Game.press(KeyEvent.VK_ESCAPE);
        FileExplorer.selectDesign("INV");
        Game.press(KeyEvent.VK_ENTER);
        Game.type("\t");
        assertTrue(CodeEditor.isActive());
        assertEquals(NOT3, text(), "the working design starts as the completed one");
        replaceCode(not1("n"));
        verify();
        // One NAND is fewer than three, so the completed design is replaced.
        assertEquals(1, DesignRepo.getNandCount("INV"));
        assertTrue(d.code.contains("n NAND"), d.code);

        replaceCode(not1("m"));
        verify();
        assertTrue(d.code.contains("m NAND"), "an equal count replaces it");

        replaceCode(NOT3);
        verify();
        assertTrue(d.code.contains("m NAND"), "a higher count keeps it");

        // A bare wire from in to out passes in straight through, so the inverter tests fail and
        // the stored count stays 1.
        replaceCode(IO + "Wires: in->out;");
        assertTrue(VerificationDialogTest.verify().contains("VERIFICATION FAILED!"), "a design without parts fails its tests");
        assertEquals(1, DesignRepo.getNandCount("INV"));
    }
}
