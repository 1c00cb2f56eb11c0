/*
 * Records, in the private "showtips" preferences under the key "id" plus the number, whether a tip
 * id has been shown.
 */
package sdk.tips;

import android.content.Context;
import android.content.SharedPreferences;

public class TipsRecordStore {

    public Context context;

    public TipsRecordStore(Context context) {
        this.context = context;
    }


    /**
     * An id that has never been marked reads as false.
     */
    public boolean isDisplayed(int id) {
        SharedPreferences sp = context.getSharedPreferences("showtips", Context.MODE_PRIVATE);
        return sp.getBoolean("id" + id, false);
    }

    /**
     * apply() writes to disk in the background, but isDisplayed sees the new value at once.
     */
    public void markDisplayed(int id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("showtips", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("id" + id, true).apply();
    }
}
