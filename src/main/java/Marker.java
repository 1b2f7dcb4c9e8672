/**
 * Stores a type and a cell's pixel position, 20 pixels per cell.
 */
public final class Marker {
    int      type, pixelX, pixelY, unusedD, unusedE;

    public Marker(Level grid, int col, int row, int type) {
        pixelX = col * 20;
        pixelY = row * 20;

        this.type = type;
    }
}
