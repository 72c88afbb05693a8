/*
 * A hazard that, after each interval ms of canvas time, turns toward the player by choosing sheet
 * row 0 or 1 and plays a short action, hurting the player on overlap as it ends. launch turns it
 * into a falling overlay sprite moved by Sprite.update.
 */
import javax.microedition.lcdui.Image;

public final class TimedSprite extends Sprite {
  public int frameTable[] = { 0, 0, 0, 1, 1, 2 };
  public long interval, lastTick;

  public TimedSprite(Image img, int col, int row, long interval) {
    super(img, col, row, 3, 2);
    super.frameOffsets = frameTable;
    this.interval = interval;
    this.lastTick = System.currentTimeMillis();
  }

  public final void update() {
    if (state == STATE_IDLE) {
      if (frameIndex > 0) {
        frameIndex++;
        // Frames 1 to 4 map through frameTable to columns 0, 0, 1, 1; the hit test runs on the
        // update that wraps to 0.
        if (frameIndex > 4) {
          frameIndex = 0;
          if (Collision.overlaps(super.posX, posY, frameWidth, frameHeight))
            GameCanvas2.hitPlayer(33, super.posX, frameWidth);
        }
      } else {
        if (GameCanvas2.currentTime - lastTick > interval) {
          lastTick = GameCanvas2.currentTime;
          frameIndex = 1;
          if ((Collision.playerX + 5) < (super.posX + (frameWidth / 2))) {
            stepMode = 1;
          } else {
            stepMode = 2;
          }
          rowIndex = stepMode == 1 ? 0 : 1;
        }
      }
    }
    super.update();
  }

  public final void launch() {
    state = STATE_FALLING;
    velocityY = -5;
    frameIndex = 5;
    overlay = true;
  }

  public final void advance(long delta) {
    lastTick += delta;
  }
}
