/*
 * Supplies empty load, update, draw and timing hooks that subclasses such as Stage override; each
 * construction stores GameCanvas2.instance in the static game field.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class GameObject {
  public static GameCanvas2 game = null;

  public GameObject() {
    game = GameCanvas2.instance;
  }

  public void load(DataInputStream dis) {
  }

  public void release() {
  }

  public void update() {
  }

  public void draw(Graphics g) {
  }

  public void drawOverlay(Graphics g) {
  }

  public void drawHud(Graphics g) {
  }

  public void advance(long delta) {
  }
}
