/*
 * Checks the rules under the levels and pages by calling them directly, without the main loop:
 * tile collision for a box, the side a shooter fires from, the strict overlap test of the player's
 * box, text wrapping, and what missing resource entries read as. startLevel builds level 1's
 * state, which Hitbox and the sprites read.
 */
import javax.microedition.lcdui.Image;

import org.junit.runner.RunWith;

/**
 * The rules the levels and pages rest on: walls, the player's box, wrapped text and missing
 * resources.
 */
@RunWith(HostRunner.class)
public class RulesTest extends GameTestCase {

    public void testTilesAreWallsAndOutsideTheMapIsOpen() {
        startLevel(1);
        // Column 37 of row 16 is a one-tile step on the ground rows 17 and 18.
        int x = 37 * 17 - 11;
        // The box starts at x = 37 * 17 - 11 = 618, so its 11-pixel width ends at 629, exactly
        // where column 37 begins, and STANDING_Y = 265 puts its 24-pixel height down to 289, the
        // top of row 17.
        assertFalse(Hitbox.isClear(x, STANDING_Y, 11, 24, 1, 1));
        assertTrue(Hitbox.isClear(x, STANDING_Y, 11, 24, 2, 3));
        assertEquals(0, Hitbox.clearance(x, STANDING_Y, 11, 24, 1, 3));
        // Starting 5 pixels further left, the clearance is 5, the width of the gap to the step.
        assertEquals(5, Hitbox.clearance(x - 5, STANDING_Y, 11, 24, 1, 9));
        assertEquals(-4, Hitbox.clearance(x, STANDING_Y, 11, 24, 2, 4));
        assertEquals(-7, Hitbox.clearance(x, STANDING_Y, 11, 24, 8, 7));
        assertEquals(0, Hitbox.clearance(20, STANDING_Y, 11, 24, 4, 5));
        // One pixel of y separates a blocked box from a clear one at the ground.
        assertTrue(Hitbox.blocked(20, STANDING_Y + 23, 11, 4));
        assertFalse(Hitbox.blocked(20, STANDING_Y + 22, 11, 4));
        // Places left of x 0, and a box whose top is at groundY, count as open.
        assertTrue(Hitbox.isClear(-30, STANDING_Y, 11, 24, 2, 5));
        assertTrue(Hitbox.isClear(20, GameCanvas2.groundY, 11, 24, 4, 5));
    }

    public void testTheShooterFiresFromTheSideItFaces() {
        startLevel(1);
        TimedShooter shooter = (TimedShooter) GameCanvas2.sprites[0];
        for (int side = 0; side < 2; side++) {
            ProjectilePool.deactivateAll();
            // A large flashTimer and a zero lastShotTime let the shooter fire within the 50
            // frames.
            GameCanvas2.flashTimer = 100000;
            standAt(side == 0 ? shooter.posX - 60 : shooter.posX + 60);
            shooter.lastShotTime = 0;
            for (int i = 0; i < 50 && ProjectilePool.projState[0] == 0; i++) {
                play(0, 1);
                // Each frame also waits FRAME_MS of real time, so the shooter's time-based firing
                // can come due.
                sleep(GameCanvas2.FRAME_MS);
            }
            // Standing 60 pixels to the left gives direction 2 and a shot wholly left of the
            // shooter; standing to the right gives direction 1 and a shot at or past its right
            // edge.
            assertEquals(side == 0 ? 2 : 1, ProjectilePool.projDirection[0]);
            if (side == 0) {
                assertTrue(ProjectilePool.projX[0] + ProjectilePool.projectileWidth <= shooter.posX);
            } else {
                assertTrue(ProjectilePool.projX[0] >= shooter.posX + shooter.frameWidth);
            }
        }
    }

    /**
     * The player at (100, 200) and a 5 by 5 box at (110, 223) share one pixel; starting at x 111
     * or y 224, or ending at x 100, they only touch and do not overlap, so the player's box is 11
     * by 24.
     */
    public void testThePlayerBoxOverlapsStrictly() {
        Collision.playerX = 100;
        Collision.playerY = 200;
        assertTrue(Collision.overlaps(110, 223, 5, 5));
        assertFalse(Collision.overlaps(111, 200, 5, 5));
        assertFalse(Collision.overlaps(95, 200, 5, 5));
        assertFalse(Collision.overlaps(100, 224, 5, 5));
    }

    public void testTextWrapsAtLineBreaksAndAtTheLastSpaceThatFits() {
        TextRenderer font = GameLoop.font;
        int[] text = codes("one two three\n---\nfour");
        // With the width of "one two" as the limit, the first line fits exactly, "three" wraps at
        // the last space, and each line break starts a new line.
        int[][] lines = font.wrap(text, font.width(codes("one two")));
        assertEquals(4, lines.length);
        assertEquals("one two", string(lines[0]));
        assertEquals("three", string(lines[1]));
        assertEquals("---", string(lines[2]));
        assertEquals("four", string(lines[3]));
        // A word wider than the limit stays whole on one line.
        assertEquals("unbroken", string(font.wrap(codes("unbroken"), 1)[0]));
        assertEquals("abc", string(font.encode(codes("abc"))));
    }

    public void testMissingEntriesReadAsNothing() {
        // A missing image entry gives an image 1 pixel wide, not null, while a missing entry, a
        // missing text and a table over a missing entry give null, null and a count of 0.
        Image missing = GameLoop.resources.getImage(13);
        assertEquals(1, missing.getWidth());
        assertNull(GameLoop.resources.readEntry(500));
        assertNull(GameLoop.texts.lookup(7));
        SequenceTable none = new SequenceTable(GameLoop.resources, 13, null);
        assertEquals(0, none.count);
    }

    /**
     * Each char becomes its code unchanged, so the helpers below turn lines back into the same
     * strings.
     */
    private static int[] codes(String text) {
        int[] result = new int[text.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = text.charAt(i);
        }
        return result;
    }

    private static String string(int[] codes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < codes.length; i++) {
            result.append((char) codes[i]);
        }
        return result.toString();
    }
}
