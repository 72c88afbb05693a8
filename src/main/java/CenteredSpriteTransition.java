/**
 * Shows one sprite row centred on the background. Only drawStatic and release are overridden.
 */
public final class CenteredSpriteTransition extends Transition {
   
    public int[] pixels;

    public TextRenderer sprite;

    public int offsetX;
    public int offsetY;

    public CenteredSpriteTransition(TransitionScreen owner, TextRenderer sprite, int[] pixels) {
        super(owner);
        this.sprite = sprite;
        this.pixels = pixels;
        // Centring is computed once, from the row's sprite width and the sprite height.
        offsetX = (TransitionScreen.canvas.screenWidth
                - this.sprite.width(this.pixels)) / 2;
        offsetY = (TransitionScreen.canvas.screenHeight
                - this.sprite.height) / 2;
    }
    
    public final void drawStatic() {
        TransitionScreen.canvas.graphics.drawImage(TransitionScreen.background, 0, 0, 0);
        sprite.draw(TransitionScreen.canvas.graphics, offsetX, offsetY, 0, pixels);
    }

    public final void release() {
        super.release();
        
        pixels = null;
        sprite = null;
    }
}
