/**
 * One page of a TransitionScreen. A page that does not override enter or exit appears and leaves
 * at once.
 */
public abstract class Transition {

    public Transition(TransitionScreen owner) {
    }

    public void release() {
    }

    public void enter() {
    }

    public void exit() {
    }

    public abstract void drawStatic();
}
