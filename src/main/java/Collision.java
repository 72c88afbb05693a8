/**
 * The player's state shared with the hazards: the top-left of its 11 x 24 box and the balls it
 * holds.
 */
public final class Collision {
    public static int playerX;
    public static int playerY;
    public static int ballsHeld;

    /**
     * Strict overlap of the box with the player, so touching edges miss.
     */
    public static final boolean overlaps(int x, int y, int w, int h) {
        return x < playerX + 11 && playerX < x + w && y < playerY + 24 && playerY < y + h;
    }
}
