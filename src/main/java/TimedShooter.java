import javax.microedition.lcdui.Image;

public final class TimedShooter extends Sprite {
  public int[] frames = {0, 0, 0, 1, 1, 2};
  public long cooldownMs;
  public long lastShotTime;
  public long aimStart;

  public TimedShooter(Image sprite, int x, int y, long cooldown) {
    super(sprite, x, y, 3, 2);
    super.frameOffsets = this.frames;
    this.cooldownMs = cooldown;
    this.lastShotTime = System.currentTimeMillis();
  }

  /**
   * It fires only while the player is within one view width. frameIndex steps 1, 2 and 3, holds 3
   * for 200 ms, then goes to 4. Past 4 it resets to 0 and spawns a projectile using stepMode. A new cycle
   * waits cooldownMs after the last one started.
   */
  public final void update() {
    if (super.state == STATE_IDLE) {
      int dx = Collision.playerX - super.posX;
      if (dx < 0) {
        dx = -dx;
      }
      if (dx < GameCanvas2.viewWidth) {
        if (super.frameIndex > 0) {
          if (super.frameIndex == 3) {
            if (GameCanvas2.currentTime - this.aimStart > 200L) {
              super.frameIndex++;
            }
          } else {
            super.frameIndex++;
            if (super.frameIndex == 3) {
              this.aimStart = GameCanvas2.currentTime;
            }
          }
          if (super.frameIndex > 4) {
            super.frameIndex = 0;
            int shootY = super.posY + 10;
            int shootX = super.stepMode > 1 ? super.posX + super.frameWidth
                : super.posX;
            ProjectilePool.spawn(shootX, shootY, super.stepMode);
          }
        } else if (GameCanvas2.currentTime - this.lastShotTime > this.cooldownMs) {
          this.lastShotTime = GameCanvas2.currentTime;
          super.frameIndex = 1;
          if (Collision.playerX + 5 < super.posX + super.frameWidth / 2) {
            super.stepMode = 1;
          } else {
            super.stepMode = 2;
          }
          super.rowIndex = super.stepMode == 1 ? 0 : 1;
        }
      }
    }
    super.update();
  }

  public final void launch() {
    super.state = STATE_FALLING;
    super.velocityY = -5;
    super.frameIndex = 5;
    super.overlay = true;
  }

  /**
   * Pause time shifts whichever timer is running: the cooldown at frameIndex 0 or the aim hold at
   * frameIndex 3.
   */
  public final void advance(long elapsed) {
    if (super.frameIndex == 0) {
      this.lastShotTime += elapsed;
      return;
    }
    if (super.frameIndex == 3) {
      this.aimStart += elapsed;
    }
  }
}
