/*
 * Reads and writes single typed values in private SharedPreferences files named by each caller.
 * Each getter returns the stored value or a fixed default, putValue picks the editor method from
 * the value's runtime type, and clearAll empties a whole file. The shared instance holds no state
 * of its own.
 */
package app.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;

/**
 * Every call opens the preference file it is given by name.
 */
public class SpPrefs {

    /**
     * Created lazily; getInstance is synchronized so two first calls cannot create two instances.
     */
    public static SpPrefs instance;

    public static synchronized SpPrefs getInstance() {
        if (instance == null) {
            instance = new SpPrefs();
        }
        return instance;
    }


    public Float getFloat(String fileName, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key gives 0.0f; a key stored under another type makes SharedPreferences throw
        // ClassCastException, and this holds for every getter here.
        return sharedPreferences.getFloat(key, 0.0f);
    }

    public int getInt(String fileName, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public Long getLong(String fileName, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }


    public String getString(String fileName, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Same result as getStringOrEmpty: a missing key gives "".
        return sharedPreferences.getString(key, "");
    }

    public String getStringOrEmpty(String fileName, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public String getStringOrZero(String fileName, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Defaults to the text "0" for callers that parse the value as a number.
        return sharedPreferences.getString(key, "0");
    }

    public Map<String, Object> getAll(String fileName, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The unchecked cast relies on getAll's values being the stored String, Integer, Long,
        // Float, Boolean or string-set objects.
        return (Map<String, Object>) sharedPreferences.getAll();
    }


    public void putValue(String fileName, String key, Object object, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Only String, Integer, Long, Float and Boolean are stored; any other type, such as a
        // Double or null, writes nothing, though the edit is still applied.
        if (object instanceof String) {
            String value = (String) object;
            edit.putString(key, value);
        } else if (object instanceof Integer) {
            Integer value = (Integer) object;
            edit.putInt(key, value);
        } else if (object instanceof Long) {
            Long value = (Long) object;
            edit.putLong(key, value);
        } else if (object instanceof Float) {
            Float value = (Float) object;
            edit.putFloat(key, value);
        } else if (object instanceof Boolean) {
            Boolean value = (Boolean) object;
            edit.putBoolean(key, value);
        }

        // apply updates memory at once and writes to disk in the background, while commit writes
        // synchronously on older API levels.
        if (Build.VERSION.SDK_INT >= 16) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    public Boolean getBoolean(String fileName, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }


    public void clearAll(String fileName, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // commit clears the file synchronously, so it is already empty on disk when the call
        // returns.
        sharedPreferences.edit().clear().commit();
    }


}
