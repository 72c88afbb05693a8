public final class CanvasSetup {
    /**
     * The game draws over the whole display, so the canvas leaves no room for titles or soft-key
     * labels.
     */
    public static void init(GameCanvas canvas) {
        canvas.setFullScreenMode(true);
    }
}
