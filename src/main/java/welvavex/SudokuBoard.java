/*
 * Draws a 9x9 Sudoku grid from a SudokuModel and lets the user pick a cell by mouse or arrow keys
 * and type digits into it. Clicks and key presses update the selected row and column, write digits
 * or pencil marks through the model, run the onChange callback after edits to a value, then
 * repaint. Painting reads every cell, mark, fixed and error flag from the model and does nothing
 * until setModel has supplied one.
 */
package welvavex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * 9x9 Sudoku board panel.
 * Handles keyboard number entry, arrow-key cell navigation,
 * pencil (candidate) marks, and colour-coded cell highlighting.
 *
 * Rendered highlighting:
 *   - Selected cell : blue tint
 *   - Row/col/box   : light blue tint
 *   - Same value    : blue tint
 *   - Fixed cell    : light beige tint
 *   - Error         : red text
 */
public class SudokuBoard extends JPanel {

    // -- Visual constants ------------------------------------------------
    private static final Color COL_BG        = new Color(0xFAF8F0);
    private static final Color COL_FIXED_BG  = new Color(0xE8E4D4);
    private static final Color COL_SEL_BG    = new Color(0xBBD6FB);
    private static final Color COL_PEER_BG   = new Color(0xDAEBFD); // row/col/box
    private static final Color COL_SAME_BG   = new Color(0xC4D9F8); // same value
    private static final Color COL_FIXED_FG  = new Color(0x2C3E50);
    private static final Color COL_USER_FG   = new Color(0x2471A3);
    private static final Color COL_ERROR_FG  = new Color(0xC0392B);
    private static final Color COL_MARK_FG   = new Color(0x7F8C8D);
    private static final Color COL_GRID_THIN = new Color(0xBDC3C7);
    private static final Color COL_GRID_THICK= new Color(0x2C3E50);

    /**
     * Cell side and outer margin in pixels; every click-to-cell and cell-to-pixel conversion below
     * uses these two values.
     */
    private static final int CELL = 62;
    private static final int PAD  = 4;

    // -- State ------------------------------------------------------------
    private SudokuModel model;
    /**
     * A value of -1 means nothing is selected; both are reset to -1 whenever a new model is set.
     */
    private int  selRow = -1, selCol = -1;
    private boolean pencilMode = false;
    private Runnable onChange;

    // -- Constructor ------------------------------------------------------
    public SudokuBoard() {
        // 62 * 9 + 4 * 2 = 566 pixels square, leaving the margin on both sides of the grid.
        int size = CELL * 9 + PAD * 2;
        setPreferredSize(new Dimension(size, size));
        setBackground(COL_BG);
        setFocusable(true);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The panel takes focus on click so that the key listener receives the following
                // digit and arrow keys.
                requestFocusInWindow();
                // Integer division maps a pixel to a cell, for example x = 130 gives (130 - 4) /
                // 62 = 2, the third column.
                int c = (e.getX() - PAD) / CELL;
                int r = (e.getY() - PAD) / CELL;
                if (r >= 0 && r < 9 && c >= 0 && c < 9) {
                    selRow = r; selCol = c;
                    repaint();
                }
            }
        });

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) { handleKey(e); }
        });
    }

    // -- Public API -------------------------------------------------------
    public void setModel(SudokuModel m) {
        model = m;
        selRow = selCol = -1;
        repaint();
    }

    public void setPencilMode(boolean b)       { pencilMode = b; }
    public void setOnChange(Runnable r)        { onChange = r; }

    /** Programmatically selects a cell and repaints. */
    public void selectCell(int r, int c) {
        // Row and column are stored as given, with no range check.
        selRow = r; selCol = c;
        repaint();
    }

    // -- Keyboard ---------------------------------------------------------
    private void handleKey(KeyEvent e) {
        if (model == null) return;
        int k = e.getKeyCode();

        // With no selection, an arrow key moves only one axis off -1, for example Down sets the
        // row to 0 while the column stays -1.
        if      (k == KeyEvent.VK_UP    && selRow > 0) { selRow--; repaint(); return; }
        else if (k == KeyEvent.VK_DOWN  && selRow < 8) { selRow++; repaint(); return; }
        else if (k == KeyEvent.VK_LEFT  && selCol > 0) { selCol--; repaint(); return; }
        else if (k == KeyEvent.VK_RIGHT && selCol < 8) { selCol++; repaint(); return; }

        // Catches both the empty selection and the half-set state left by an arrow key, so the
        // model is never written at a negative index.
        if (selRow < 0 || selCol < 0) return;

        // Number entry (top row or numpad)
        int digit = 0;
        // Key codes for 1 to 9 follow VK_0 in order, so the difference is the digit itself; the
        // numpad range below works the same way.
        if (k >= KeyEvent.VK_1 && k <= KeyEvent.VK_9) digit = k - KeyEvent.VK_0;
        if (k >= KeyEvent.VK_NUMPAD1 && k <= KeyEvent.VK_NUMPAD9)
            digit = k - KeyEvent.VK_NUMPAD0;

        if (digit > 0) {
            // Toggling a pencil mark does not run onChange; only a change to the cell value does.
            if (pencilMode) {
                model.toggleMark(selRow, selCol, digit);
            } else {
                model.setCell(selRow, selCol, digit);
                if (onChange != null) onChange.run();
            }
            repaint();
        } else if (k == KeyEvent.VK_DELETE || k == KeyEvent.VK_BACK_SPACE) {
            // Delete and Backspace run onChange in both modes, including when only marks are
            // cleared.
            if (pencilMode) model.clearMarks(selRow, selCol);
            else            model.setCell(selRow, selCol, 0);
            if (onChange != null) onChange.run();
            repaint();
        }
    }

    // -- Paint ------------------------------------------------------------
    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        if (model == null) return;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                paintCell(g, r, c);
        paintGrid(g);
    }

    private void paintCell(Graphics2D g, int r, int c) {
        int x = PAD + c * CELL;
        int y = PAD + r * CELL;

        // Cell background
        g.setColor(cellBg(r, c));
        g.fillRect(x, y, CELL, CELL);

        int val = model.getCell(r, c);
        if (val == 0) {
            // Pencil marks (3x3 grid inside cell)
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
            g.setColor(COL_MARK_FG);
            FontMetrics fm = g.getFontMetrics();
            // Each cell is split into a 3x3 grid of 20-pixel slots; digit 5 gives mr = 1 and mc =
            // 1, so it is centred in the middle slot.
            int mw = CELL / 3, mh = CELL / 3;
            for (int d = 1; d <= 9; d++) {
                if (model.getMark(r, c, d)) {
                    int mr = (d - 1) / 3, mc = (d - 1) % 3;
                    String s = String.valueOf(d);
                    int tx = x + mc * mw + (mw - fm.stringWidth(s)) / 2;
                    // The baseline sits half of ascent minus descent below the slot centre, which
                    // centres the glyph vertically.
                    int ty = y + mr * mh + (mh + fm.getAscent() - fm.getDescent()) / 2;
                    g.drawString(s, tx, ty);
                }
            }
        } else {
            // Cell digit
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            // Fixed digits always use their own colour, so the error colour only shows on digits
            // the user entered.
            if (model.isFixed(r, c))   g.setColor(COL_FIXED_FG);
            else if (model.isError(r, c)) g.setColor(COL_ERROR_FG);
            else                       g.setColor(COL_USER_FG);

            FontMetrics fm = g.getFontMetrics();
            String s = String.valueOf(val);
            int tx = x + (CELL - fm.stringWidth(s)) / 2;
            int ty = y + (CELL + fm.getAscent() - fm.getDescent()) / 2;
            g.drawString(s, tx, ty);
        }
    }

    /**
     * Checks run in priority order: selected cell, then cells holding the selected value, then the
     * same row, column or 3x3 box, then the fixed tint.
     */
    private Color cellBg(int r, int c) {
        if (r == selRow && c == selCol) return COL_SEL_BG;
        if (selRow >= 0 && selCol >= 0) {
            int selVal = model.getCell(selRow, selCol);
            int curVal = model.getCell(r, c);
            // An empty selected cell (value 0) never highlights other empty cells as matching.
            if (selVal != 0 && curVal == selVal) return COL_SAME_BG;
            if (r == selRow || c == selCol) return COL_PEER_BG;
            // Same box
            if (r / 3 == selRow / 3 && c / 3 == selCol / 3) return COL_PEER_BG;
        }
        return model.isFixed(r, c) ? COL_FIXED_BG : COL_BG;
    }

    private void paintGrid(Graphics2D g) {
        for (int i = 0; i <= 9; i++) {
            boolean thick = (i % 3 == 0);
            g.setColor(thick ? COL_GRID_THICK : COL_GRID_THIN);
            g.setStroke(new BasicStroke(thick ? 2.5f : 1f));
            g.drawLine(PAD, PAD + i * CELL, PAD + 9 * CELL, PAD + i * CELL);
            g.drawLine(PAD + i * CELL, PAD, PAD + i * CELL, PAD + 9 * CELL);
        }
        // Puts the stroke back to 1 pixel so later drawing on this graphics context is not left
        // thick.
        g.setStroke(new BasicStroke(1f));
    }
}
