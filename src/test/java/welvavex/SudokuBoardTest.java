/*
 * Drives a SudokuBoard shown in a JFrame with synthetic mouse and key presses, then checks the
 * GrilleSudoku it edits and how often the change callback ran. Each test starts from a medium game
 * and targets the first empty cell found in setUp. Every event goes through invokeAndWait, so the
 * board has handled it before the assertions read the model.
 */
package welvavex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import welvavex.model.GrilleSudoku;

/**
 * SudokuBoard driven by mouse and key events over a GrilleSudoku, as in the README's example.
 */
class SudokuBoardTest {

    private final SudokuBoard board = new SudokuBoard();
    private final GrilleSudoku model = new GrilleSudoku();
    private final JFrame frame = new JFrame();
    private int changes;
    private int r, c;

    @BeforeEach
    void setUp() throws Exception {
        model.nouvellePartie(GrilleSudoku.Difficulte.MOYEN);
        board.setModel(model);
        board.setOnChange(() -> changes++);
        // MouseEvent is loaded before any window shows: loading it first on the EDT can deadlock
        // against the X11 thread.
        MouseEvent.getMouseModifiersText(0);
        SwingUtilities.invokeAndWait(() -> { frame.add(board); frame.pack(); frame.setVisible(true); });
        // Walks k in row-major order, storing row k / 9 and column k % 9 in the fields as it goes.
        // The loop has no upper bound, so it relies on the new game leaving at least one empty
        // cell.
        for (int k = 0; ; k++) if (model.estVide(r = k / 9, c = k % 9)) break;
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private void dispatch(java.awt.AWTEvent e) throws Exception {
        SwingUtilities.invokeAndWait(() -> board.dispatchEvent(e));
    }

    private void key(int code) throws Exception {
        dispatch(new KeyEvent(board, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    private void clickCell() throws Exception {
        // Presses at 4 + index * 62 + 31 on each axis; for row 1, column 2 that gives (159, 97).
        // The test depends on that point landing inside cell (r, c).
        dispatch(new MouseEvent(board, MouseEvent.MOUSE_PRESSED, 0, 0, 4 + c * 62 + 31, 4 + r * 62 + 31, 1, false));
    }

    @Test
    void keysBeforeAnySelectionChangeNothing() throws Exception {
        key(KeyEvent.VK_5);
        key(KeyEvent.VK_DELETE);
        assertTrue(model.estVide(r, c));
        assertEquals(0, changes);
    }

    @Test
    void digitPlacesValueAndRunsCallback() throws Exception {
        // solution % 9 + 1 always differs from the solution and stays within 1 to 9: a solution of
        // 4 gives 5, and a solution of 9 wraps to 1.
        int wrong = model.getSolution(r, c) % 9 + 1;
        clickCell();
        key(KeyEvent.VK_0 + wrong);
        assertEquals(wrong, model.getCell(r, c));
        assertTrue(model.isError(r, c));
        assertEquals(1, changes);
        // Numpad key codes are consecutive, so this presses the numpad key for the correct digit,
        // which must clear the error flag.
        key(KeyEvent.VK_NUMPAD0 + model.getSolution(r, c));
        assertFalse(model.isError(r, c));
        assertEquals(2, changes);
    }

    @Test
    void pencilModeTogglesMarksAndDeleteClearsThem() throws Exception {
        board.setPencilMode(true);
        clickCell();
        key(KeyEvent.VK_3);
        key(KeyEvent.VK_7);
        assertTrue(model.getMark(r, c, 3) && model.getMark(r, c, 7));
        key(KeyEvent.VK_3);
        assertFalse(model.getMark(r, c, 3));
        // Toggling marks neither ran the callback nor filled the cell. Only the Backspace below,
        // which clears the remaining mark 7, counts as a change.
        assertEquals(0, changes);
        assertTrue(model.estVide(r, c));
        key(KeyEvent.VK_BACK_SPACE);
        assertFalse(model.getMark(r, c, 7));
        assertEquals(1, changes);
    }
}
