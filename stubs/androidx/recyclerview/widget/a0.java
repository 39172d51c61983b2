// Stand-in for the support library's item animator (the simple one); the list view stand-in plays no animations.
package androidx.recyclerview.widget;

public class a0 {
    boolean supportsChangeAnimations = true;

    /** Turns change animations on or off; the stand-in never animates, so only the flag is kept. */
    public void Y(boolean supportsChangeAnimations) {
        this.supportsChangeAnimations = supportsChangeAnimations;
    }
}
