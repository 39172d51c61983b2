// Shared by the sign-in stand-ins: this device's account at a provider, an id made once and kept in the app's
// preferences, from which each stand-in derives its tokens.
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class LocalIdentity {
    private LocalIdentity() {
    }

    /** The provider's account id on this device, made at the first sign-in and kept. */
    public static String id(Context context, String provider) {
        SharedPreferences sp = context.getSharedPreferences(provider + "_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}
