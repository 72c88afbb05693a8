/**
 * Shows one line of text centred on the background. Only drawStatic and release are overridden.
 */
public final class CenteredSpriteTransition extends Transition {
   
    public int[] text;

    public TextRenderer font;

    public int offsetX;
    public int offsetY;

    public CenteredSpriteTransition(TransitionScreen owner, TextRenderer font, int[] text) {
        super(owner);
        this.font = font;
        this.text = text;
        // Centring is computed once, from the line's width and the font height.
        offsetX = (TransitionScreen.canvas.screenWidth
                - this.font.width(this.text)) / 2;
        offsetY = (TransitionScreen.canvas.screenHeight
                - this.font.height) / 2;
    }
    
    public final void drawStatic() {
        TransitionScreen.canvas.graphics.drawImage(TransitionScreen.background, 0, 0, 0);
        font.draw(TransitionScreen.canvas.graphics, offsetX, offsetY, 0, text);
    }

    public final void release() {
        super.release();
        
        text = null;
        font = null;
    }
}
