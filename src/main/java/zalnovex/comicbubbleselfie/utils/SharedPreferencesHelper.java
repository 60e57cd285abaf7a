/*
 * Keeps a use counter and a flag that hides the rate dialog in the given SharedPreferences,
 * writing synchronously with commit.
 */
package zalnovex.comicbubbleselfie.utils;

import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    SharedPreferences prefs;
    static int useCount;

    public SharedPreferencesHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public int getUseCount() {

        useCount = prefs.getInt("sUseCount", 0);

        return useCount;
    }

    public void setDontShowRateDialogAgain(boolean value) {

        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("dontshowratedialogagain", value);
        ed.commit();

    }

    /**
     * Increments the static in-memory count, which only getUseCount loads; without an earlier
     * getUseCount in the process the count starts from 0 and overwrites the stored value.
     */
    public void incrementUseCount() {

        useCount++;
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("sUseCount", useCount);
        ed.commit();
    }

    public boolean isDontShowRateDialogAgain() {
        return prefs.getBoolean("dontshowratedialogagain", false);
    }
}
