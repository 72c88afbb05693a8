/**
 * The level's tile map as walls: a cell other than 0 is solid, and outside the map is open.
 * Directions are 1 right, 2 left, 4 down and 8 up.
 */
public final class Hitbox {

    private static int cell(int pixel) {
        return pixel < 0 ? (pixel - 16) / 17 : pixel / 17;
    }

    private static boolean solid(int x, int y, int w, int h) {
        int rows = GameCanvas2.background.getRows();
        int cols = GameCanvas2.background.getColumns();
        for (int row = cell(y); row <= cell(y + h - 1); row++) {
            for (int col = cell(x); col <= cell(x + w - 1); col++) {
                if (row >= 0 && row < rows && col >= 0 && col < cols
                        && GameCanvas2.background.getCell(col, row) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the box, moved step px that way, touches no solid cell.
     */
    public static final boolean isClear(int x, int y, int w, int h, int dir, int step) {
        if (dir == 1) {
            x += step;
        } else if (dir == 2) {
            x -= step;
        } else if (dir == 4) {
            y += step;
        } else if (dir == 8) {
            y -= step;
        }
        return !solid(x, y, w, h);
    }

    /**
     * How far the box can move that way, at most step px: negative to the left and up.
     */
    public static final int clearance(int x, int y, int w, int h, int dir, int step) {
        int free = 0;
        while (free < step && isClear(x, y, w, h, dir, free + 1)) {
            free++;
        }
        return (dir == 2 || dir == 8) ? -free : free;
    }

    /**
     * True when a w x 1 box at (x, y) cannot move 1 px that way.
     */
    public static final boolean blocked(int x, int y, int w, int dir) {
        return !isClear(x, y, w, 1, dir, 1);
    }
}
