// Stand-in for the support library's item animator (the simple one); the list view stand-in plays no animations.
package androidx.recyclerview.widget;

public class a0 {
    /** Turns change animations on or off; the stand-in never animates, so the call changes nothing. */
    public void Y(boolean supportsChangeAnimations) {
    }
}
