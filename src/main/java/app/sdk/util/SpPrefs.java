package app.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;

/**
 * Every call opens the preference file it is given by name. In the getters, "key" names the file
 * and "tag" names the entry.
 */
public class SpPrefs {

    public static SpPrefs instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SpPrefs getInstance() {
        if (instance == null) {
            instance = new SpPrefs();
        }
        return instance;
    }


    /**
     * A missing entry reads as 0.0f. An entry stored under another type makes SharedPreferences
     * throw ClassCastException; the same applies to every getter here.
     */
    public Float getFloat2(String key, String tag, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(tag, 0.0f);
    }

    public int getInt2(String key, String tag, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(tag, 0);
    }

    public Long getLong2(String key, String tag, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(tag, 0);
    }


    public String getString2(String key, String tag, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getString(tag, "");
    }

    public String getStringOrEmpty(String key, String tag, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getString(tag, "");
    }

    /**
     * Same lookup as getStringOrEmpty, but a missing entry reads as "0" instead of "".
     */
    public String getStringOrZero(String key, String tag, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getString(tag, "0");
    }

    public Map<String, Object> getAll2(String file_name, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        // Unchecked cast. The values can be String, Integer, Long, Float, Boolean or Set<String>.
        return (Map<String, Object>) sharedPreferences.getAll();
    }


    /**
     * Writes only String, Integer, Long, Float and Boolean. Any other type, or null, leaves the
     * file unchanged, although the editor is still applied.
     */
    public void putValue(String file_name, String key, Object object, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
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

        // apply() returns at once and writes to disk in the background; commit() blocks until the
        // write finishes.
        if (Build.VERSION.SDK_INT >= 16) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    public Boolean getBoolean2(String key, String tag, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(tag, false);
    }


    public void clearAll(String key, Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Removes every entry in the named file and writes synchronously.
        sharedPreferences.edit().clear().commit();
    }


}
