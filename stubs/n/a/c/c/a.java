// Stand-in for the support library's context-compat helper; h(context, id) is the context's drawable lookup.
package n.a.c.c;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a {
    public static Drawable h(Context context, int id) {
        return context.getDrawable(id);
    }
}
