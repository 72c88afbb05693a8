/*
 * Holds the current level's moving platforms in static parallel arrays indexed by platform. load
 * reads them from a stream and must run before the other methods. clipAgainst trims the player's
 * vertical step against a platform and records which one was hit in hitIndex. updatePlatforms then
 * uses hitIndex to move the player along with that platform. clear drops all arrays and images.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlatformSet {
  public static boolean[] vertical;
  public static int[] xPos;
  public static int[] yPos;
  public static int[] minPos;
  public static int[] maxPos;
  public static int[] speeds;
  public static int width;
  public static int height;
  public static int count;
  public static int hitIndex;
  public static Image[] images;
  public static GameCanvas2 canvas;

  public PlatformSet(GameCanvas2 parent) {
    PlatformSet.canvas = parent;
  }

  public static final void clear() {
    count = 0;
    hitIndex = -1;
    vertical = null;
    xPos = null;
    yPos = null;
    minPos = null;
    maxPos = null;
    speeds = null;
    if (images != null && images.length > 0) {
      for (int i = 0; i < images.length; i++) {
        images[i] = null;
      }
    }
    images = null;
    System.gc();
  }

  /**
   * Record format: a count byte, then for each platform a sprite id (unsigned short) followed by
   * six bytes: x, y, min and max in 17-pixel tiles, a vertical flag (1 means vertical) and a
   * speed. Ids are cached as decimal strings, so a repeated id reuses the same Image.
   */
  public static final void load(DataInputStream in, SpriteArchive spriteDb) {
    clear();
    Hashtable imgCache = new Hashtable();
    try {
      count = in.readUnsignedByte();
      images = new Image[count];
      xPos = new int[count];
      yPos = new int[count];
      minPos = new int[count];
      maxPos = new int[count];
      vertical = new boolean[count];
      speeds = new int[count];
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          int spriteId = in.readUnsignedShort();
          if (imgCache.containsKey("" + spriteId)) {
            images[i] = (Image)imgCache.get("" + spriteId);
          } else {
            images[i] = spriteDb.getImage(spriteId);
            imgCache.put("" + spriteId, images[i]);
          }
          xPos[i] = 17 * in.readUnsignedByte();
          yPos[i] = 17 * in.readUnsignedByte();
          minPos[i] = 17 * in.readUnsignedByte();
          maxPos[i] = 17 * in.readUnsignedByte();
          vertical[i] = in.readUnsignedByte() == 1;
          speeds[i] = in.readUnsignedByte();
        }
        // All platforms share the first image's size for collision and culling. With count 0 these
        // keep their previous values.
        width = images[0].getWidth();
        height = images[0].getHeight();
      }
    } catch (Exception ex) { ; }
    imgCache.clear();
    System.gc();
  }

  /**
   * Returns velY, or the smaller distance to the top of the first platform that the step would
   * enter. For example, yPos 100, playerY 95 and velY 8 reach 103, inside the platform, so it
   * returns 5 and sets hitIndex. The x test is strict, so an edge lying exactly on a platform edge
   * does not count.
   */
  public static final int clipAgainst(int worldX, int playerY, int w, int velY) {
    hitIndex = -1;
    if (count < 1) {
      return velY;
    }
    for (int i = 0; i < count; i++) {
      boolean xOverlap = (worldX > xPos[i] && worldX < xPos[i] + width)
          || (worldX + w > xPos[i] && worldX + w < xPos[i] + width);
      if (!xOverlap || playerY + velY <= yPos[i]
          || playerY + velY >= yPos[i] + height) {
        continue;
      }
      int clipped = yPos[i] - playerY;
      if (clipped > velY) {
        clipped = velY;
      }
      hitIndex = i;
      return clipped;
    }
    return velY;
  }

  public static final void updatePlatforms() {
    if (count < 1) {
      return;
    }
    // Drops the carried platform once neither the player's left edge nor the edge 11 pixels to its
    // right lies strictly inside the platform's span.
    if (hitIndex > -1
        && !((Collision.playerX > xPos[hitIndex]
            && Collision.playerX < xPos[hitIndex] + width)
            || (Collision.playerX + 11 > xPos[hitIndex]
                && Collision.playerX + 11 < xPos[hitIndex] + width))) {
      hitIndex = -1;
    }
    // Keeps the link only while playerY + 24 lies between yPos - 1 and yPos + height - 2.
    if (hitIndex > -1
        && (Collision.playerY + 24 + 2 <= yPos[hitIndex]
            || Collision.playerY + 24 + 1 >= yPos[hitIndex] + height)) {
      hitIndex = -1;
    }
    for (int i = 0; i < count; i++) {
      if (vertical[i]) {
        // The step direction flips before moving whenever the step would leave [min, max]. For
        // example, x 50, speed 3 and max 51 becomes speed -3 and x 47.
        if (yPos[i] + speeds[i] < minPos[i] || yPos[i] + speeds[i] > maxPos[i]) {
          speeds[i] = -speeds[i];
        }
        yPos[i] += speeds[i];
        // The carried player moves by the same step, so they stay on the platform.
        if (hitIndex == i) {
          Collision.playerY += speeds[i];
        }
      } else {
        if (xPos[i] + speeds[i] < minPos[i] || xPos[i] + speeds[i] > maxPos[i]) {
          speeds[i] = -speeds[i];
        }
        xPos[i] += speeds[i];
        if (hitIndex == i) {
          Collision.playerX += speeds[i];
        }
      }
    }
  }

  public static final void drawPlatforms(Graphics g) {
    if (count < 1) {
      return;
    }
    for (int i = 0; i < count; i++) {
      int renderX = xPos[i] - GameCanvas2.cameraX;
      int renderY = yPos[i] - GameCanvas2.cameraY;
      boolean onScreenX = (renderX + width > 0) || (renderX < GameCanvas2.viewWidth);
      boolean onScreenY = (renderY + height > 0) || (renderY < GameCanvas2.viewHeight);
      if (!onScreenX || !onScreenY) {
        continue;
      }
      g.drawImage(images[i], renderX, renderY, Graphics.TOP | Graphics.LEFT);
    }
  }
}
