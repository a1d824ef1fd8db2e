/*
 * Writes the player's on/off switch as the boolean "enabled" in its own private preference file.
 */
package lib.app.media;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved settings; {@link #setEnabled} switches the player's own handling on or off and is kept
 * across runs.
 */
public class PlayerSettings {

    private final SharedPreferences prefs;

    public PlayerSettings(Context context) {
        prefs = context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
    }

    public static PlayerSettings get(Context context) {
        // Each call builds a new wrapper, but all of them open the same file, so no instance has
        // to be kept.
        return new PlayerSettings(context);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }
}
