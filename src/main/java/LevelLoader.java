/*
 * Builds a level from resource data. loadBackground reads a grid of tile indices from the level's
 * .bg resource, copies each listed 17-pixel tile from its strip image onto a caller-supplied tile
 * page, then wraps the page in a TiledLayer filled from the grid. loadLevelObjects reads a
 * count-prefixed list of entity records from a stream and turns each type byte into a sprite,
 * sharing images per archive key through a per-call pool. Both swallow exceptions and return
 * whatever was built, so a read failure can yield null or a partly filled result.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class LevelLoader {
  public static final TiledLayer loadBackground(int levelIndex, Image tilePage) {
    TiledLayer background = null;
    Image atlas = null;
    try {
      // The resource name is a slash, the decimal level index and .bg, so level 3 reads /3.bg; it
      // starts with column and row counts, then one unsigned byte per cell in row-major order.
      DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/" + levelIndex + ".bg"));
      int cols = dis.readUnsignedByte();
      int rows = dis.readUnsignedByte();
      int[] cells = new int[cols * rows];
      for (int i = 0; i < cells.length; i++) {
        cells[i] = dis.readUnsignedByte();
      }
      // tileCount tile codes follow, each an unsigned short; tile k is drawn into slot k of the
      // page, laid out 16 slots per row.
      int tileCount = dis.readUnsignedByte();
      Graphics g = tilePage.getGraphics();
      Image stripImage = null;
      int lastStrip = -1;
      int spriteIndex = 0;
      for (int k = 0; k < tileCount; k++) {
        int code = dis.readUnsignedShort();
        // A code splits into strip = code / 100 and a cell in that strip: the ones digit gives the
        // column, the tens digit the row, each 17 px. Example: code 237 uses image /bg2 with
        // source offset x 119, y 51.
        int strip = code / 100;
        int subX = 17 * ((code % 100) % 10);
        int subY = 17 * ((code % 100) / 10);
        // The strip image is reloaded only when the strip number changes, so codes grouped by
        // strip load each strip once; the old image is dropped and gc run first so both are not
        // held at once.
        if (strip != lastStrip) {
          lastStrip = strip;
          try {
            stripImage = null;
            System.gc();
            // A load failure leaves stripImage null, so tiles of that strip are skipped and their
            // page slot keeps whatever it held.
            stripImage = Image.createImage("/bg" + strip);
            System.gc();
          } catch (Exception e) {
          }
        }
        if (stripImage != null) {
          // The clip confines drawing to slot k, and shifting the strip left and up by the
          // sub-offset puts the chosen 17x17 cell inside it. Example: k = 18 is the slot at x 34,
          // y 17.
          g.setClip(k % 16 * 17, k / 16 * 17, 17, 17);
          g.drawImage(stripImage, (k % 16 * 17) - subX, (k / 16 * 17) - subY, 0);
        }
        System.gc();
      }
      dis.close();
      // Restores a full-page clip so later drawing on the page is not limited to the last tile
      // slot.
      g.setClip(0, 0, tilePage.getWidth(), tilePage.getHeight());
      System.gc();
      // TiledLayer tile indices are 1-based over the page in row order and a cell value of 0
      // leaves the cell empty, so grid value n shows page slot n - 1.
      background = new TiledLayer(cols, rows, tilePage, 17, 17);
      int cellIndex = 0;
      for (int y = 0; y < rows; y++) {
        for (int x = 0; x < cols; x++) {
          background.setCell(x, y, cells[cellIndex]);
          cellIndex++;
        }
      }
    } catch (Exception e) {
    }
    System.gc();
    return background;
  }

  // Raw values below 100 are whole seconds, larger ones tenths of a second above 100; result in ms
  private static int toMillis(int raw) {
    // Example: 5 yields 5000 ms, 125 yields 2500 ms and 100 yields 0.
    if (raw < 100)
      return raw * 1000;
    else
      return (raw - 100) * 100;
  }

  /**
   * Resets the sprite counter and clears the canvas level state before reading, so spriteIndex
   * restarts at 0 for this level. Returns null when the count byte is 0 or the first read fails.
   */
  public static final Sprite[] loadLevelObjects(DataInputStream dis, SpriteArchive arc, GameCanvas2 callback) {
    Sprite.resetCount();
    Sprite[] entities = null;
    GameCanvas2.clearLevel();
    Hashtable imagePool = new Hashtable();
    try {
      int entityCount = dis.readUnsignedByte();
      if (entityCount > 0) {
        entities = new Sprite[entityCount];
        for (int i = 0; i < entityCount; i++) {
          int type;
          // Each record is a type byte followed by fields laid out by type; an unknown type reads
          // nothing more, leaves a null slot, and the next byte is taken as the following record's
          // type.
          if ((type = dis.readUnsignedByte()) == 1 || type == 4) {
            // Types 1 and 4 carry a column, a row and a timer byte converted by toMillis; they use
            // archive images 0 and 5.
            int col = dis.readUnsignedByte();
            int row = dis.readUnsignedByte();
            int timer = dis.readUnsignedByte();
            if (type == 1)
              entities[i] = new TimedSprite(loadCachedImage(imagePool, arc, 0), col, row, toMillis(timer));
            else if (type == 4)
              entities[i] = new TimedShooter(loadCachedImage(imagePool, arc, 5), col, row, toMillis(timer));
          } else if (type == 2 || type == 3) {
            // Types 2 and 3 carry six bytes: anchor column and row, direction, step and a column
            // range, passed on unchanged.
            int anchorCol = dis.readUnsignedByte();
            int anchorRow = dis.readUnsignedByte();
            int direction = dis.readUnsignedByte();
            int step = dis.readUnsignedByte();
            int minCol = dis.readUnsignedByte();
            int maxCol = dis.readUnsignedByte();
            if (type == 2) {
              entities[i] = new SweepSprite(loadCachedImage(imagePool, arc, 26), anchorCol, anchorRow, direction, step, minCol, maxCol);
            } else if (type == 3) {
              entities[i] = new PingPongSprite(loadCachedImage(imagePool, arc, 10), anchorCol, anchorRow, direction, step, minCol, maxCol);
            }
          } else if (type == 5) {
            // Coins name their archive image with a two-byte id; every other type uses a fixed
            // key.
            int imageId = dis.readUnsignedShort();
            int col = dis.readUnsignedByte();
            int row = dis.readUnsignedByte();
            entities[i] = new Coin(loadCachedImage(imagePool, arc, imageId), col, row);
          } else if (type == 6) {
            // Type 6 has only a column and a delay byte; no row is stored.
            int col = dis.readUnsignedByte();
            int delay = dis.readUnsignedByte();
            entities[i] = new HoppingSprite(loadCachedImage(imagePool, arc, 24), col, delay);
          } else if (type == 7) {
            int col = dis.readUnsignedByte();
            int row = dis.readUnsignedByte();
            // Type 7 has a start byte choosing PulseSprite's initial state, then three timer bytes
            // converted by toMillis.
            int start = dis.readUnsignedByte();
            int waitRaw = dis.readUnsignedByte();
            int riseRaw = dis.readUnsignedByte();
            int fallRaw = dis.readUnsignedByte();
            entities[i] = new PulseSprite(loadCachedImage(imagePool, arc, 16), col, row, start, toMillis(waitRaw), toMillis(riseRaw), toMillis(fallRaw));
          }
        }
      }
    } catch (Exception e) {
    }
    // Clearing the pool drops only its references; the sprites keep the images they were given.
    imagePool.clear();
    System.gc();
    return entities;
  }

  /**
   * Loads the image for key from the archive on first request and returns the pooled one
   * afterwards; keys are stored as decimal strings.
   */
  private static Image loadCachedImage(Hashtable pool, SpriteArchive arc, int key) {
    Image img = null;
    if (!pool.containsKey("" + key)) {
      img = arc.getImage(key);
      pool.put("" + key, img);
    } else
      img = (Image) pool.get("" + key);
    return img;
  }
}
