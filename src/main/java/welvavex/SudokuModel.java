package welvavex;

/**
 * Model shown and edited by a SudokuBoard.
 * Rows, columns and values run from 0 to 8, 0 to 8 and 1 to 9; a value of 0 is an empty cell.
 */
public interface SudokuModel {

    int getCell(int r, int c);

    /** Places a value, or empties the cell with 0. */
    void setCell(int r, int c, int v);

    /** Turns pencil mark d (1-9) on or off. */
    void toggleMark(int r, int c, int d);

    void clearMarks(int r, int c);

    /**
     * Reads pencil mark d, 1 to 9, as flipped by toggleMark.
     */
    boolean getMark(int r, int c, int d);

    boolean isFixed(int r, int c);

    boolean isError(int r, int c);
}
