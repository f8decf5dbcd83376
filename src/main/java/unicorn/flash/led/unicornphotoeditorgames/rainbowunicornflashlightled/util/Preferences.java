/*
 * Wraps one SharedPreferences file behind a single process-wide instance, with typed getters and
 * setters. Each setter writes through commit, so the value is on disk when it returns. Arrays are
 * stored as JSON array strings and parsed back into lists, and missing keys read as false, "", 0,
 * 0.0 or an empty list.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Preferences {

    private final SharedPreferences sharedPreferences;
    private static Preferences preferences;

    /**
     * Lazy singleton: the first call fixes the file name, and every later call returns that same
     * instance whatever name it passes.
     */
    public static Preferences getInstance(Context context, String name) {
        if (preferences == null) {
            preferences = new Preferences(context, name);
        }
        return preferences;
    }

    private Preferences(Context context, String name) {
        this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveBooleanData(String key, Boolean value) {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public Boolean getBooleanData(String key) {
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, false);
        }
        return false;
    }

    public void saveStringData(String key, String value) {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String getStringData(String key) {
        return sharedPreferences != null ? sharedPreferences.getString(key, "") : "";
    }

    /**
     * Stores the values as a JSON array string. An empty array stores null, which removes the key,
     * so reading it back yields an empty list.
     */
    public void saveStringArrayData(String key, String[] values) {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            jsonArray.put(values[i]);
        }
        if (values.length > 0) {
            edit.putString(key, jsonArray.toString());
        } else {
            edit.putString(key, null);
        }
        edit.commit();
    }

    public ArrayList<String> getStringArrayData(String key) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (sharedPreferences != null) {
            try {
                // Malformed JSON is caught and yields an empty list, and a missing key reads as "[]".
                JSONArray jsonArray = new JSONArray(sharedPreferences.getString(key, "[]"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    public void saveIntData(String key, int value) {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public int getIntData(String key) {
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Returns the stored float widened to double, so 0.1f reads back as about 0.10000000149.
     */
    public double getFloatData(String key) {
        if (sharedPreferences != null) {
            return sharedPreferences.getFloat(key, 0.0f);
        }
        return 0.0d;
    }

    public void saveFloatData(String key, float value) {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public void saveIntArrayData(String key, int[] values) throws JSONException {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            jsonArray.put(values[i]);
        }
        if (values.length > 0) {
            edit.putString(key, jsonArray.toString());
        } else {
            edit.putString(key, null);
        }
        edit.commit();
    }

    /**
     * An element that can't be read as an int throws a JSONException and ends the loop; the list
     * keeps the elements read before it.
     */
    public ArrayList<Integer> getIntArrayData(String key) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        if (sharedPreferences != null) {
            try {
                JSONArray jsonArray = new JSONArray(sharedPreferences.getString(key, "[]"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Removes every key in the file at once.
     */
    public void clearData() {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.clear();
        edit.commit();
    }
}
