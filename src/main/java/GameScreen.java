/*
 * Provides a fixed 128x160 full-screen canvas that tracks keys itself. keyPressed records the last
 * code and one-shot flags and ORs direction and fire bits into keyStates, and keyReleased clears
 * them all. getKeyStates returns that mask in place of the platform's. Helpers wait on that mask,
 * sleep, load images with a blank fallback and draw bounded random numbers.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {

	public Graphics graphics;
	public int keyStates = 0;
    public boolean starPressed;
    public boolean hashPressed;
    public boolean softLeftPressed;
    public boolean softRightPressed;
    public boolean key1Pressed;
    public boolean key3Pressed;
	public int lastKey = 0;
	public Random random;
	public int width = 128;
	public int height = 160;
	public int keySoftLeft = -6;
	public int keySoftRight = -7;
	public int keyClear = -8;
	public int keyStar = 42;
	public int keyLeft = -3;
	public int keyRight = -4;
	public int keyUp = -1;
	public int keyDown = -2;
	public int keyFire = -5;


	public GameScreen() {
		super(false);
		random = new Random(System.currentTimeMillis());
	}

	public final void initScreen() {
        ((Canvas) this).setFullScreenMode(true);
		try {
			Thread.sleep(500L);
		} catch (Throwable e) {
		}

		graphics = getGraphics();
		this.repaint();
		// The graphics field stays null until this method runs, so initScreen must come before any
		// drawing through it.
		graphics.setClip(0, 0, width, height);
		this.repaint();
	}

	public int getKeyStates() {

        int states;
		states = keyStates;
		return states;
	}


	public void keyPressed(int keyCode) {
        this.lastKey = keyCode;
  	  	starPressed = keyCode == 42;
  	  	this.hashPressed = keyCode == 35;
  	  	softLeftPressed = keyCode == keySoftLeft;
  	  	softRightPressed = keyCode == keySoftRight;
  	  	key1Pressed = keyCode == 49;
  	  	key3Pressed = keyCode == 51;


		try {
			// The bits match GameCanvas LEFT_PRESSED 4, RIGHT_PRESSED 32, UP_PRESSED 2,
			// DOWN_PRESSED 64 and FIRE_PRESSED 256, so callers can test the mask with those
			// constants.
			if (keyCode ==  keyLeft)
				this.keyStates |=  4;
			if (keyCode ==  keyRight)
				this.keyStates |=  32;
			if (keyCode ==  keyUp)
				this.keyStates |=  2;
			if (keyCode ==  keyDown)
				this.keyStates |=  64;
			if (keyCode ==  keyFire)
				this.keyStates |= 256;
		} catch (Exception e) {
		}

		// Digit keys 4, 6, 2, 8 and 5 (codes 52, 54, 50, 56, 53) set the same bits as left, right,
		// up, down and fire, so either the arrows or the number pad can steer.
		if (keyCode ==  52) {
			this.keyStates |=  4;
		}

		if (keyCode ==  54) {
			this.keyStates |=  32;
		}

		if (keyCode ==  50) {
			this.keyStates |=  2;
		}

		if (keyCode ==  56) {
			this.keyStates |=  64;
		}

		if (keyCode ==  53) {
			this.keyStates |=  256;
		}

	}

	public void keyReleased(int keyCode) {
  	  	this.hashPressed = false;
  	  	starPressed = false;
  	  	softLeftPressed = false;
        softRightPressed = false;
        key1Pressed = false;
        key3Pressed = false;
		// Releasing any key clears the whole mask, so if two keys are held, letting go of one
		// drops both.
		keyStates = 0;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void showNotify() {
	}

	public void hideNotify() {
	}

	// waits until a key is held (untilPressed) or all keys are released
	public final void waitKeys(boolean untilPressed) {
		boolean done = false;

		do {
			int states = this.getKeyStates();
			try {
				Thread.sleep(10L);
			} catch (Throwable e) {
			}

			// The mask is read before the 10 ms sleep, so the loop returns one sleep after the
			// condition was seen.
			if((untilPressed && states != 0) || (!untilPressed && states == 0)) {
				done = true;
			}
		} while(!done);
	}

	public static void pause() {
		try {
			Thread.sleep(10L);
		} catch (Throwable e) {
		}
	}

	public static Image loadImage(String resource) {
		Image image = null;

        try {
           image = Image.createImage(resource);
        } catch (Throwable e) {
			// A missing or unreadable resource yields a 1x1 blank image instead of null.
			image = Image.createImage(1, 1);
		}

		System.gc();
		return image;

	}

	public final int randomInt(int bound) {
		int value;
		// Folds the signed remainder to a non-negative value in 0..bound-1. For example, a
		// remainder of -2 with bound 5 is returned as 2. A bound of 0 throws ArithmeticException.
		if ((value = random.nextInt() % bound) < 0) {
			value = -value;
		}

		return value;
	}
}
