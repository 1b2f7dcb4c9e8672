/**
 * Keeps column, row, type and pixel position at 20 per cell, so cell (3, 2) becomes (60, 40).
 */
public final class Unit {

    int    col, row, type;
    int    pixelX, pixelY;

    public Unit(Level grid, int col, int row, int type) {
        this.col        = col;
        this.row        = row;
        this.type       = type;

        pixelY = row * 20;
        pixelX = col * 20 ;
    }
}
