/*
 * Keeps the level's collectible items as a static list of int records and runs their animation,
 * collection and drawing each frame. load reads items from a level stream, and createItem places
 * each one centred in a 22-pixel grid cell. update animates the items, checks each centre against
 * the player's box, applies the reward and sound, then lets a collected item hop up and fall until
 * it passes the floor, when it is dropped from the list. draw blits items relative to the camera.
 * All state is static, so the constructor, reset and dispose act on every user of the class.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pickups {

    public static GameWorld world;
    public static int count;
     
    public static Image[] images;
    
    /**
     * Each record holds 12 ints: 0 type (image index), 1-2 top-left x/y, 3-4 centre x/y, 5 frame
     * width, 6 height, 7 current frame, 8 frame count, 9 state (0 waiting, 1 collected and
     * falling, 2 removed), 10 fall speed, 11 bob step.
     */
    public static int[][] items;

    /**
     * One sound id per internal type, indexed by itm[0].
     */
    public static final int[] soundIds = {7, 7, 5, 3};
  
    /**
     * Next bob phase given to a new item; reset does not clear it, so successive items start at
     * different points of the bob cycle.
     */
    public static int nextSlot = 0;

    public Pickups(GameWorld gw, ResourceBank bank) {
        world = gw;
        count = 0;
        items = null;

        images = new Image[4];
        // Ids are listed in type order, so images[t] is the strip used by internal type t.
        int[] imageIds = {31, 13, 30, 28};
        for (int i = 0; i < 4; i++) {
            images[i] = bank.getImage(imageIds[i]);
        }

       
    }

    public static final void dispose() {
        reset();
        for (int i = 0; i < 4; i++) {
            images[i] = null;           
        }
        images = null;       
        System.gc();
    }

    public static final void reset() {       
        items = null;
        count = 0;    
    }

    public static final void load(DataInputStream scanner) {
        items = null;
        count = 0;

        System.gc();
        try {
            // The stream holds one unsigned byte with the count, then three bytes per item: type,
            // grid column and grid row.
            count = scanner.readUnsignedByte();
            if (count > 0) {
                items = new int[count][];
                int type;
                int x;
                int y;
                for (int i = 0; i < count; i++) {
                    type = scanner.readUnsignedByte();
                    x = scanner.readUnsignedByte();
                    y = scanner.readUnsignedByte();
                    // File types 1..4 become internal types 0..3; types 1 and 2 use 6-frame
                    // strips, while 3 and 4 use a single frame.
                    switch (type) {
                        case 1:
                            items[i] = createItem(12, 0, x, y, 6);
                            break;
                        case 2:
                            items[i] = createItem(12, 1, x, y, 6);
                            break;
                        case 3:
                            items[i] = createItem(12, 2, x, y, 1);
                            break;
                        case 4:
                            items[i] = createItem(12, 3, x, y, 1);
                            break;
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    private static int[] createItem(int size, int type, int x, int y, int speed) {
        int[] itm = new int[size];
        itm[0] = type;
        itm[8] = speed;
        // Example: a strip 60 px wide with 6 frames gives a frame width of 10; at column 3, x = 66
        // + (22 - 10) / 2 = 72 and the centre x is 77.
        itm[5] = images[type].getWidth() / itm[8];
        itm[6] = images[type].getHeight();
        itm[1] = (x * 22) + ((22 - itm[5]) / 2);
        itm[2] = (y * 22) + ((22 - itm[6]) / 2);
        itm[3] = itm[1] + (itm[5] / 2);
        itm[4] = itm[2] + (itm[6] / 2);
        itm[7] = 0;
        itm[11] = nextSlot;
        // Wraps after Constants.animFrames so the phase always indexes bobSteps.
        nextSlot = (nextSlot + 1) % Constants.animFrames;
        return itm;
    }

  
    public static final void update() {
        if (count < 1) {
            return;
        }
        int px = GameState.playerX;
        int py = GameState.playerY;
        int[] itm;
        for (int i = 0; i < count; i++) {
            itm = items[i];
            if (itm[9] == 0) {
                itm[7]++;
                // The frame cycles through 0..itm[8] - 1; single-frame items stay at 0.
                if (itm[7] > itm[8] - 1) {
                    itm[7] = 0;
                }
                // Internal types 2 and 3 bob: y shifts by one bobSteps entry each frame, while the
                // centre y in itm[4] is not updated.
                if (itm[0] == 3 || itm[0] == 2) {
                    itm[2] += Constants.bobSteps[itm[11]];
                    itm[11]++;
                    if (itm[11] > Constants.animFrames - 1) {
                        itm[11] = 0;
                    }
                }
                // The item is collected when its centre lies strictly inside the player's 14×32
                // box from playerX/playerY.
                if (itm[3] > px && itm[3] < px + 14 && itm[4] > py && itm[4] < py + 32) {
                    
                    itm[9] = 1;
                    switch (itm[0]) {
                        case 0:
                            GameWorld.score += 50;
                            break;
                        case 1:
                            GameWorld.score += 10;
                            break;
                        case 2:
                            GameWorld.activateBonus();
                            break;
                        case 3:
                            GameWorld.coins += 1;
                            break;
                    }
                    // The hop starts at 10 px upward per frame; below, the speed grows by 1 per
                    // frame up to 25 px down.
                    itm[10] = -10;                
                    Resources.sounds.play(soundIds[itm[0]], GW.gw.sound);
                }
            } else if (itm[9] == 1) {
                itm[7]++;
                if (itm[7] > itm[8] - 1) {
                    itm[7] = 0;
                }
                if (itm[10] < 25) {
                    itm[10]++;
                }
                itm[2] += itm[10];
                if (itm[2] > GameWorld.floorY) {              
                    itm[9] = 2;
                    // Removal moves the last record into slot i and shrinks count, so order is not
                    // kept and the moved item is first processed on the next call.
                    if (i < count - 1) {
                        items[i] = items[count - 1];
                    }
                    count--;
                }
            }
        }
    }

    public static final void draw(Graphics g) {
        if (count < 1) {
            return;
        }
        int[] itm;       
        for (int i = 0; i < count; i++) {
            itm = items[i];
            // Screen position is the world position minus the camera offset.
            if (itm[1] + itm[5] - GameWorld.cameraX > 0 || itm[1] - GameWorld.cameraX < GameWorld.marginLeft) {
                if (itm[2] + itm[6] - GameWorld.cameraY > 0 || itm[2] - GameWorld.cameraY < GameWorld.marginTop) {
                    // A multi-frame strip is clipped to one frame's width and shifted left by
                    // frame × width; for example, frame 2 of width 10 draws the strip 20 px left,
                    // so its pixels 20..29 fall inside the clip.
                    if (itm[8] > 1) {
                        g.setClip(itm[1] - GameWorld.cameraX, itm[2] - GameWorld.cameraY,
                                itm[5], itm[6]);
                        g.drawImage(images[itm[0]], itm[1] - GameWorld.cameraX - (itm[7] * itm[5]),
                                itm[2] - GameWorld.cameraY, 0);
                    } else {
                        // Single-frame items reset the clip to the full screen, since an earlier
                        // strip item may have left a narrow clip.
                        g.setClip(0, 0, ((GameCanvas) GameWorld.canvas).screenWidth,
                                ((GameCanvas) GameWorld.canvas).screenHeight);
                        g.drawImage(images[itm[0]], itm[1] - GameWorld.cameraX,
                                itm[2] - GameWorld.cameraY, 0);
                    }
                }
            }
        }
    }

}
