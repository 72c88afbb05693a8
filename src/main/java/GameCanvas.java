/*
 * Runs a full-screen canvas that draws into a fixed 240×320 off-screen image and turns key presses
 * into state the game loop can poll. Drawing code writes through graphics, and presentFrame or
 * repaintNow then block until paint has copied the buffer to the display. keyPressed folds the
 * navigation keys and the digit keys into one actions bitmask and sets one flag per special key;
 * keyReleased clears all of it. waitForKey and pause poll in 10 ms steps, while loadImage and
 * nextRandom are shared helpers for loading images and drawing random numbers.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {
        
    /**
     * Each mask is a distinct single bit, so several can be OR-ed into actions at once and tested
     * with &.
     */
    public static int leftMask = 4;
    public static int rightMask = 32;
    public static int upMask = 2;
    public static int downMask = 64;
    public static int fireMask = 256;
    
    /**
     * A press sets only the matching flag to true and every other flag to false, so at most one of
     * these is true at a time.
     */
    public boolean softLeftDown;
    public boolean softRightDown;
    public boolean starDown;
    public boolean hashDown;
    public boolean oneDown;
    public boolean threeDown;
   
    
    public Image buffer;
    public Graphics graphics;
    
    public int screenWidth;
    public int screenHeight;
         
    public int softLeftKeyCode;
    public int softRightKeyCode;
    
    public int leftKeyCode;
    public int rightKeyCode;
    public int upKeyCode;
    public int downKeyCode;
    public int fireKeyCode;
    
    public int clearKeyCode;
    public int starKeyCode;
   
    /**
     * actions is the bitmask of held directions and fire; lastKey keeps the raw code of the latest
     * press.
     */
    public int actions;
    public int lastKey;
   
    public Random random;

    public GameCanvas() {
        CanvasSetup.init(this);
        actions = 0;
        lastKey = 0;
        // The logical screen is fixed at 240×320; getWidth and getHeight report these values
        // rather than the device size, and buffer is created at this size.
        screenWidth = 240;
        screenHeight = 320;
        softLeftKeyCode = -6;
        softRightKeyCode = -7;
        clearKeyCode = -8;
        starKeyCode = 42;
        leftKeyCode = -3;
        rightKeyCode = -4;
        upKeyCode = -1;
        downKeyCode = -2;
        fireKeyCode = -5;
        // The buffer must be created after the size fields are set, since it takes its size from
        // them.
        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        random = new Random(System.currentTimeMillis());
    }

    
    public final void refresh() {
            
        // The clip on the buffer's graphics is reset to the full screen between the two repaint
        // requests.
        repaint();
        graphics.setClip(0, 0, screenWidth, screenHeight);
       
        repaint();
    }

    /**
     * Returns the bits as they are without clearing them; only keyReleased resets actions.
     */
    public final int takeActions() {
      
        return actions;
    }

   
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        starDown = (keyCode == starKeyCode); 
        hashDown = (keyCode == 35);
        
        softLeftDown = (keyCode == softLeftKeyCode);
        softRightDown = (keyCode == softRightKeyCode);
        oneDown = (keyCode == 49); 
        threeDown = (keyCode == 51);
        
        try {
            // Bits are OR-ed, so two direction keys pressed one after the other leave both bits
            // set until a release.
            if (keyCode == leftKeyCode) {
                actions |= leftMask;
            }
            if (keyCode == rightKeyCode) {
                actions |= rightMask;
            }
            if (keyCode == upKeyCode) {
                actions |= upMask;
            }
            if (keyCode == downKeyCode) {
                actions |= downMask;
            }
            if (keyCode == fireKeyCode) {
                actions |= fireMask;
            }
        } catch (Exception e) {
        }
        
        // The digit keys 4, 6, 2, 8 and 5 (MIDP KEY_NUM codes 52, 54, 50, 56, 53) set the same
        // bits as left, right, up, down and fire.
        if (keyCode == 52) {
            actions |= leftMask;
        }
        if (keyCode == 54) {
            actions |= rightMask;
        }
        if (keyCode == 50) {
            actions |= upMask;
        }
        if (keyCode == 56) {
            actions |= downMask;
        }
        if (keyCode == 53) {
            actions |= fireMask;
        }
    }

    
    /**
     * Releasing any key clears every flag and every action bit, even if another key is still held.
     */
    public void keyReleased(int keyCode) {
        hashDown = false;
        starDown = false;
        softLeftDown = false;
        softRightDown = false;
        oneDown = false;
        threeDown = false;
        actions = 0;
    }

    
    public int getWidth() {
        return screenWidth;
    }

    
    public int getHeight() {
        return screenHeight;
    }


    
    public void showNotify() {
    }
   
    
    public void hideNotify() {
    }

    
    /**
     * The whole buffer is copied in one drawImage; the clip is reset first so a clip left on g
     * does not cut the frame.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(buffer, 0, 0, 0);
        
    }
        
     
    public final void repaintNow() {
      
        // serviceRepaints blocks until the pending paint has run, so the frame is shown before the
        // caller starts drawing the next one into buffer.
        repaint();
        serviceRepaints();
    }

    public final void presentFrame() {
       
        repaint();
        serviceRepaints();
    }

    /**
     * With up true it returns once any action bit is set; with up false it returns once none is
     * set. It polls every 10 ms and ignores interrupts.
     */
    public final void waitForKey(boolean up) {
        int keyStates;
        boolean ready = false;
        do {
            keyStates = takeActions();
            
            try {
                Thread.sleep(10);
            } catch (Throwable t) {
            }
               
            ready = (up && (keyStates != 0)) || (!up && (keyStates == 0));
        } while (!ready);
    }

 
    public static void pause() {
        try {           
            Thread.sleep(10);
        } catch (Throwable t) {
        }
    }
	
     /**
      * When loading fails, a blank 1×1 image is returned instead, so callers never receive null.
      */
     public static Image loadImage(String path) {
        Image image = null;
        try {
            
            image = Image.createImage(path);
        } catch (Throwable t) {
            image = Image.createImage(1, 1);
        }
        System.gc();
        return image;
    }
    
    /**
     * Returns 0..|bound| − 1; a zero bound throws ArithmeticException. Even for Integer.MIN_VALUE,
     * the remainder's magnitude is below |bound|, so negating it cannot overflow.
     */
    public final int nextRandom(int bound) {
        // Example: nextInt() gives -7 and bound is 5, so -7 % 5 is -2, which is returned as 2.
        int value = random.nextInt() % bound;
        return value < 0 ? -value : value;
              
    }
}
