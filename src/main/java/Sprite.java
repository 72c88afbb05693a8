/*
 * Base entity placed on a 17-pixel tile grid that draws one frame of an image sheet relative to
 * the canvas camera. Subclasses set frameOffsets, which maps frameIndex to a sheet column, while
 * rowIndex selects the sheet row. A launched sprite in STATE_FALLING drops under gravity until it
 * passes groundY and removes itself; the overlay flag decides whether drawNormal or drawOverlay
 * paints it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
  public static final int STATE_IDLE = 0, STATE_FALLING = 1, STATE_STATIC = 2;
  public int frameIndex, posX, posY, frameWidth, frameHeight, spriteIndex;
  public Image image;
  public int frameOffsets[];
  public boolean overlay = false;
  public static GameCanvas2 gameRef = null;
  public static int spriteCount = 0;
  public int state, rowCount, stepMode, velocityY, rowIndex;

  public Sprite(Image image, int col, int row, int frameCols, int frameRows) {
    this.image = image;
    frameWidth = image.getWidth() / frameCols;
    rowIndex = 0;
    rowCount = frameRows;
    frameHeight = image.getHeight() / frameRows;
    // The frame is centred horizontally in its tile and bottom-aligned to it. Example: a 12x30
    // frame at column 2, row 5 gets posX 34 + 2 = 36 and posY 85 + 17 - 30 = 72.
    posX = (col * 17) + ((17 - frameWidth) / 2);
    posY = (row * 17) + 17 - frameHeight;
    frameIndex = 0;
    state = STATE_IDLE;
    stepMode = 1;
    // spriteIndex records creation order since the last resetCount.
    spriteIndex = spriteCount;
    spriteCount++;
  }

  public static final void resetCount() {
    spriteCount = 0;
    gameRef = GameCanvas2.instance;
  }

  public final void release() {
    image = null;
  }

  public void update() {
    if (state == STATE_FALLING) {
      posY += velocityY;
      // Gravity adds 1 per update up to 20. The sprite is recycled once it is below groundY.
      if (velocityY < 20) velocityY++;
      if (posY > GameCanvas2.groundY)
        GameCanvas2.removeObject(this);
    }
  }

  public void launch() {
  }

  public final boolean contains(int px, int py) {
    // The comparisons are strict, so points on the frame edge are not inside.
    return posX < px && px < posX + frameWidth
      && posY < py && py < posY + frameHeight;
  }

  public void drawNormal(Graphics g) {
    if (overlay) return;
    if (posX + frameWidth - GameCanvas2.cameraX > 0 || posX - GameCanvas2.cameraX < GameCanvas2.viewWidth) {
      if (posY + frameHeight - GameCanvas2.cameraY > 0 || posY - GameCanvas2.cameraY < GameCanvas2.viewHeight) {
        g.setClip(posX - GameCanvas2.cameraX, posY - GameCanvas2.cameraY, frameWidth, frameHeight);
        // With two rows, rowIndex 1 shifts the sheet up by one full frame height; a one-row sheet
        // gets no shift.
        int offset = rowCount > 1 ? rowIndex * (frameHeight / (rowCount - 1)) : 0;
        // Shifting the sheet left by column times frameWidth under the clip leaves only the chosen
        // frame visible.
        g.drawImage(image,
          (posX - GameCanvas2.cameraX) - (frameOffsets[frameIndex] * frameWidth),
          (posY - GameCanvas2.cameraY) - offset, 0);
      }
    }
  }

  public void drawOverlay(Graphics g) {
    if (!overlay) return;
    if (posX + frameWidth - GameCanvas2.cameraX > 0 || posX - GameCanvas2.cameraX < GameCanvas2.viewWidth) {
      if (posY + frameHeight - GameCanvas2.cameraY > 0 || posY - GameCanvas2.cameraY < GameCanvas2.viewHeight) {
        g.setClip(posX - GameCanvas2.cameraX, posY - GameCanvas2.cameraY, frameWidth, frameHeight);
        int offset = rowCount > 1 ? rowIndex * (frameHeight / (rowCount - 1)) : 0;
        g.drawImage(image,
          (posX - GameCanvas2.cameraX) - (frameOffsets[frameIndex] * frameWidth),
          (posY - GameCanvas2.cameraY) - offset, 0);
      }
    }
  }

  public void advance(long delta) {
  }
}
