/*
 * Manages a fixed pool of 20 projectiles in static parallel arrays, where state 0 marks a free
 * slot. The constructor must run first: it allocates the arrays and reads the sheet size. spawn
 * fills the first free slot. updateProjectiles moves each live shot sideways and frees it when it
 * is blocked, leaves the x range from 0 to viewWidth, or hits the player. drawProjectiles draws
 * one half-height frame per shot. After releaseAll the arrays are null until the constructor runs
 * again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProjectilePool {
  public static Image projectileImage;
  public static int projectileWidth;
  public static int projectileHalfHeight;
  public static GameCanvas2 canvas;
  public static int[] projX;
  public static int[] projY;
  public static int[] projState;
  public static int[] projDirection;
  public static int[] projSpeed;
  public static int[] projFrame;

  public ProjectilePool(GameCanvas2 parent) {
    ProjectilePool.canvas = parent;
    ProjectilePool.projectileImage = GameCanvas2.projectileSheet;
    ProjectilePool.projectileWidth = projectileImage.getWidth();
    // The sheet holds two frames stacked vertically, so each frame is half the image's height.
    ProjectilePool.projectileHalfHeight = projectileImage.getHeight() / 2;
    ProjectilePool.projX = new int[20];
    ProjectilePool.projY = new int[20];
    ProjectilePool.projState = new int[20];
    ProjectilePool.projDirection = new int[20];
    ProjectilePool.projSpeed = new int[20];
    ProjectilePool.projFrame = new int[20];
    deactivateAll();
  }

  public static final void releaseAll() {
    ProjectilePool.projState = null;
    ProjectilePool.projFrame = null;
    ProjectilePool.projSpeed = null;
    ProjectilePool.projX = null;
    ProjectilePool.projY = null;
    ProjectilePool.projDirection = null;
    ProjectilePool.projectileImage = null;
    ProjectilePool.canvas = null;
    System.gc();
  }

  public static final void deactivateAll() {
    for (int i = 0; i < 20; i++) {
      projState[i] = 0;
    }
  }

  public static final void updateProjectiles() {
    int screenW = GameCanvas2.viewWidth;
    for (int i = 0; i < 20; i++) {
      if (projState[i] == 0) {
        continue;
      }
      // Blocking is checked before moving, using the direction spawn stored: 2 for state 1, 1
      // otherwise.
      boolean blocked = Hitbox.blocked(projX[i], projY[i], projectileWidth,
          projDirection[i]);
      boolean inBounds = projX[i] + projectileWidth >= 0 && projX[i] <= screenW;
      if (!blocked && inBounds) {
        projX[i] += projSpeed[i];
        if (Collision.overlaps(projX[i], projY[i], projectileWidth,
            projectileHalfHeight)) {
          // A shot that hits the player is freed in the same update, so it deals damage only once.
          GameCanvas2.hitPlayer(33, projX[i], projectileWidth);
          projState[i] = 0;
        }
      } else {
        projState[i] = 0;
      }
    }
  }

  /**
   * State 1 moves the shot left 8 pixels per update using frame 0, and shifts x left by the shot's
   * width so its right edge starts at x. Any other state moves it right using frame 1. If all 20
   * slots are busy, the request is silently dropped.
   */
  public static final void spawn(int x, int y, int state) {
    for (int i = 0; i < 20; i++) {
      if (projState[i] == 0) {
        projX[i] = x;
        projY[i] = y;
        projState[i] = state;
        projDirection[i] = state == 1 ? 2 : 1;
        projSpeed[i] = state == 1 ? -8 : 8;
        projFrame[i] = state == 1 ? 0 : 1;
        if (state == 1) {
          ProjectilePool.projX[i] -= projectileWidth;
        }
        return;
      }
    }
  }

  public static void drawProjectiles(Graphics g) {
    int camX = GameCanvas2.cameraX;
    int camY = GameCanvas2.cameraY;
    int viewW = GameCanvas2.viewWidth;
    int viewH = GameCanvas2.viewHeight;
    for (int i = 0; i < 20; i++) {
      if (projState[i] == 0) {
        continue;
      }
      boolean onScreenX = (projX[i] + projectileWidth - camX) > 0
          || (projX[i] - camX) < viewW;
      boolean onScreenY = (projY[i] + projectileHalfHeight - camY) > 0
          || (projY[i] - camY) < viewH;
      if (!onScreenX || !onScreenY) {
        continue;
      }
      // The clip limits drawing to one frame. For frame 1 the image is drawn one half-height
      // higher, so its lower half falls inside the clip.
      g.setClip(projX[i] - camX, projY[i] - camY,
          projectileWidth, projectileHalfHeight);
      g.drawImage(projectileImage, projX[i] - camX,
          projY[i] - camY - projectileHalfHeight * projFrame[i],
          Graphics.TOP | Graphics.LEFT);
    }
  }
}
