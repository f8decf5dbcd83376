package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Esta clase se encarga de guardar/obtener información del los sharedpreferences.
 */
public class Preferences {

    // Instancia de la clase.
    private static Preferences preferences;
    // Objeto SharedPreferences en el que se guarda/obtiene la información.
    private final SharedPreferences sharedPreferences;

    /**
     * Método el cual instancia la clase y retorna una instancia creada.
     *
     * @param context   Permite acceder a los recursos de la aplicación.
     * @param namePrefs Nombre con el que se quiere guardar la información en SharedPreferences.
     */
    public static Preferences getInstance(Context context, String namePrefs) {
        // The first call fixes the file name. Later calls get the same instance whatever name they
        // pass.
        if (preferences == null) {
            preferences = new Preferences(context, namePrefs);
        }
        return preferences;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private Preferences(Context context, String namePrefs) {
        // Obtiene un SharedPreferences con el nombre que envie el metodo.
        this.sharedPreferences = context.getSharedPreferences(namePrefs, Context.MODE_PRIVATE);
    }

    /**
     * Método para guardar una variable de tipo booleano en el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     * @param data    Dato a guardar.
     */
    public void saveBooleanData(String keyData, Boolean data) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean(keyData, data);
        // commit writes to disk synchronously and blocks the calling thread. Its boolean result is
        // ignored here, as in every save method of this class.
        editor.commit();
    }

    /**
     * Método el cual obtiene una variable de tipo booleano desde el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     */
    public Boolean getBooleanData(String keyData) {
        // A missing key reads as false.
        Boolean data = false;
        if (sharedPreferences != null) {
            data = sharedPreferences.getBoolean(keyData, false);
        }
        return data;
    }

    /**
     * Método para guardar una variable de texto en el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     * @param data    Dato a guardar.
     */
    public void saveStringData(String keyData, String data) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(keyData, data);
        editor.commit();
    }

    /**
     * Método el cual obtiene una variable de texto desde el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     */
    public String getStringData(String keyData) {
        // A missing key reads as "". MainActivity treats an empty string as "never set".
        String data = "";
        if (sharedPreferences != null) {
            data = sharedPreferences.getString(keyData, "");
        }
        return data;
    }

    /**
     * Método el cual guarda un arreglo de texto en el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     * @param data    Arreglo de texto a guardar.
     */
    public void saveStringArrayData(String keyData, String[] data) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        JSONArray jsonArray = new JSONArray();

        // Arrays are stored as a JSON string, for example {"a","b"} becomes ["a","b"].
        for (int i = 0; i < data.length; i++) {
            jsonArray.put(data[i]);
        }

        if (data.length > 0) {
            editor.putString(keyData, jsonArray.toString());
        } else {
            // Putting null removes the key, so reading it back gives an empty list through the
            // "[]" default.
            editor.putString(keyData, null);
        }

        editor.commit();
    }

    /**
     * Método el cual obtiene un arreglo de texto desde el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     */
    public ArrayList<String> getStringArrayData(String keyData) {
        ArrayList<String> data = new ArrayList<>();
        //parsear de Json a arrayList
        if (sharedPreferences != null) {
            try {
                // se cre un objetio Json con los datos de la variable.
                JSONArray jsonArray = new JSONArray(sharedPreferences.getString(keyData, "[]"));

                for (int i = 0; i < jsonArray.length(); i++) {
                    // se obtiene los datos de la variable.
                    data.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Método para guardar una variable de tipo float en el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     * @param data    Dato a guardar.
     */
    public void saveFloatData(String keyData, float data) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putFloat(keyData, data);
        editor.commit();
    }

    /**
     * Método para guardar una variable de tipo int en el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     * @param data    Dato a guardar.
     */
    public void saveIntData(String keyData, int data) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt(keyData, data);
        editor.commit();
    }

    /**
     * Método el cual obtiene una variable de tipo int desde el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     */
    public int getIntData(String keyData) {
        int data = 0;
        if (sharedPreferences != null) {
            data = sharedPreferences.getInt(keyData, 0);
        }
        return data;
    }

    /**
     * Método el cual obtiene una variable de tipo float desde el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     */
    public double getFloatData(String keyData) {
        // The float is widened to double on return.
        float data = 0;
        if (sharedPreferences != null) {
            data = sharedPreferences.getFloat(keyData, 0);
        }
        return data;
    }

    /**
     * Método el cual guarda un arreglo de enteros en el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     * @param data    Arreglo de enteros a guardar.
     */
    public void saveIntArrayData(String keyData, int[] data) throws JSONException {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < data.length; i++) {
            jsonArray.put(data[i]);
        }

        if (data.length > 0) {
            editor.putString(keyData, jsonArray.toString());
        } else {
            editor.putString(keyData, null);
        }

        editor.commit();
    }

    /**
     * Método el cual obtiene un arreglo de enteros desde el sharedpreferences.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     */
    public ArrayList<Integer> getIntArrayData(String keyData) {
        ArrayList<Integer> data = new ArrayList<>();
        //parsear de Json a arrayList
        if (sharedPreferences != null) {
            try {
                // se cre un objetio Json con los datos de la variable.
                JSONArray jsonArray = new JSONArray(sharedPreferences.getString(keyData, "[]"));

                for (int i = 0; i < jsonArray.length(); i++) {
                    // se obtiene los datos de la variable.
                    data.add(jsonArray.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Método que verifica si existe un dato guardado con ese key.
     *
     * @param keyData Nombre con el cual se guarda el dato en el sharedpreferences.
     */
    public boolean containsSp(String keyData) {
        // getAll copies the whole map just to test one key.
        if (sharedPreferences.getAll().containsKey(keyData)) {
            return true;
        } else return false;

    }

    /**
     * Método el cual borra todos los datos en el sharedpreferences.
     */
    public void clearData() {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        // Removes every key in this file, including the first-run markers that MainActivity checks
        // by empty value, so all of its defaults and the intro apply again.
        editor.clear();
        editor.commit();
    }

}
