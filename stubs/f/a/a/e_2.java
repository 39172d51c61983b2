// Stand-in for the install-tracking SDK's static entry: n = start with a config, C = track an event; keeps
// each tracked event in memory.
package f.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e_2 {

    private static final List<h_2> EVENTS = Collections.synchronizedList(new ArrayList<h_2>());
    /** Starts the SDK; the stand-in sends nothing, so there is nothing to set up. */
    public static void n(g_2 config) {
    }

    public static void C(h_2 event) {
        EVENTS.add(event);
    }

    public static List<h_2> trackedEvents() {
        return EVENTS;
    }
}
