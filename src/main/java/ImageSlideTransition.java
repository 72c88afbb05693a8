/*
 * Shows one image centred on the shared background. enter drops it in from above the screen and
 * eases it to rest at the centre, exit lets it fall off the bottom with growing speed, and
 * drawStatic redraws it at rest between the two.
 */
import javax.microedition.lcdui.Image;

public final class ImageSlideTransition extends Transition {

   
    public Image image;

    public ImageSlideTransition(TransitionScreen owner, Image image) {
        super(owner);
        this.image = image;
    }

  
    public final void release() {
        super.release();
        image = null;
    }

    
    public final void enter() {

        // x and y2 are the centred top-left corner; y2 is the resting place that the loop must
        // reach.
        int x = (TransitionScreen.canvas.screenWidth - image.getWidth()) / 2;
        int y2 = (TransitionScreen.canvas.screenHeight - image.getHeight()) / 2;

        // The image starts just above the top edge, moving down at the top speed of 9 px per
        // frame.
        int y = -image.getHeight();
        int vel = 9;
        do {
            TransitionScreen.canvas.graphics.setClip(0, 0,
                    TransitionScreen.canvas.screenWidth, TransitionScreen.canvas.screenHeight);
            TransitionScreen.canvas.graphics.drawImage(TransitionScreen.background, 0, 0, 0);
            // Velocity changes by at most 1 per frame and stays within -9..9; it shrinks while the
            // remaining distance is below the current speed and grows while it is above, so the
            // image brakes near the centre.
            if (y2 - y < vel) {
                if (vel > -9) {
                    vel--;
                }
            } else if (y2 - y > vel) {
                if (vel < 9) {
                    vel++;
                }
            }
            if (vel != 0) {
                y += vel;
            }
            TransitionScreen.canvas.graphics.drawImage(image, x, y, 0);
            TransitionScreen.canvas.presentFrame();
            GameCanvas.pause();
        } while (y2 != y || vel != 0);
    }

   
    public final void exit() {
        int x = (TransitionScreen.canvas.screenWidth - image.getWidth()) / 2;
        int y = (TransitionScreen.canvas.screenHeight - image.getHeight()) / 2;
        // The image starts at rest and gains 1 px per frame up to 9; the loop ends once its top
        // edge reaches the screen height, so it is fully off screen.
        int vel = 0;
        do {
            TransitionScreen.canvas.graphics.setClip(0, 0, TransitionScreen.canvas.screenWidth,
                    TransitionScreen.canvas.screenHeight);
            TransitionScreen.canvas.graphics.drawImage(TransitionScreen.background, 0, 0, 0);

            if (vel < 9) {
                vel++;
            }
            y += vel;

            TransitionScreen.canvas.graphics.drawImage(image, x, y, 0);
            TransitionScreen.canvas.presentFrame();
            GameCanvas.pause();
        } while (y < TransitionScreen.canvas.screenHeight);
    }

   
    public final void drawStatic() {
        TransitionScreen.canvas.graphics.drawImage(TransitionScreen.background, 0, 0, 0);
        TransitionScreen.canvas.graphics.drawImage(image,
                (TransitionScreen.canvas.screenWidth - image.getWidth()) / 2, (TransitionScreen.canvas.screenHeight - image.getHeight()) / 2, 0);
    }
}
