// Stand-in for the support library's SimpleItemAnimator; the list view stand-in plays no animations.
package androidx.recyclerview.widget;

public class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    /** Turns change animations on or off; the stand-in never animates, so the call changes nothing. */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
    }
}
