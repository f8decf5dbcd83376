/*
 * Runs as an unbound service that listens to the accelerometer and toggles the torch when the
 * device is shaken hard enough. For each sensor event, standard gravity is subtracted from the
 * acceleration magnitude and the result is compared with a threshold read from the preference
 * "shake". Shakes within one second of the last accepted one are ignored. The torch toggling
 * follows the same two paths as the widget receiver: camera2 torch mode from API 23, otherwise a
 * legacy Camera held in a static field. The state lives in static fields, so it carries over
 * between service instances in the same process. The listener is registered in onCreate and
 * removed in onDestroy.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.R;
import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util.Preferences;

public class ShakeDetectService extends Service implements SensorEventListener {

    SensorManager sensorManager = null;
    Vibrator vibrator = null;
    private static Camera camera;
    private static boolean isLightOn = false;
    private static CameraManager camManager;
    private Preferences preferences;
    /**
     * Milliseconds that must pass after an accepted shake before another shake can toggle the
     * torch.
     */
    public static final int MIN_TIME_BETWEEN_SHAKES = 1000;

    /**
     * Time of the last accepted shake in milliseconds. It starts at 0, so the first shake always
     * passes the gap check.
     */
    private long lastShakeTime = 0;
    private Float shakeThreshold;

    private boolean isFlashlightOn = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("ENTRO: ", "SHAKEDETECTSERVICE");

        preferences = Preferences.getInstance(getApplicationContext(), "preferenciasflash");

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        try {
            // If the stored text doesn't parse as a float, the default 16 is used and also saved.
            // That way the parse in onSensorChanged later finds a valid number.
            shakeThreshold = Float.valueOf(preferences.getStringData("shake"));

            Log.e("FLASHC SHAKE ", "" + shakeThreshold);

        } catch (Exception ex) {
            Log.e("ShakeDetectService ex", ""+ex);
            shakeThreshold = 16f;
            preferences.saveStringData("shake", "16");
            ex.getMessage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            // Unregistering here stops onSensorChanged from firing after the service is gone.
            sensorManager.unregisterListener(this);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The preference is read and parsed on every event, so a changed threshold takes effect
        // without restarting the service.
        Float threshold = Float.valueOf(preferences.getStringData("shake"));
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // The gap check runs before any maths, and lastShakeTime moves only when a shake is
            // accepted. Weaker readings therefore never delay the next shake.
            if ((curTime - lastShakeTime) > MIN_TIME_BETWEEN_SHAKES) {

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Worked example: at rest the magnitude is about 9.81, so acc is about 0. A
                // reading of (0, 20, 15) has magnitude 25, giving acc ≈ 15.19, which is below the
                // default 16. A reading of (0, 20, 20) has magnitude ≈ 28.28, giving acc ≈ 18.48,
                // which toggles the torch.
                double acc = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)) - SensorManager.GRAVITY_EARTH;
                if (acc > threshold) { // detected shake
                    setTorch();
                    lastShakeTime = curTime;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Flips the torch between on and off, using isLightOn to pick the direction, and updates
     * isLightOn only on the paths that complete.
     */
    private void setTorch() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("ContentValues", "camera2 selected");
            String cameraId;
            camManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            try {
                String[] listCameras = camManager.getCameraIdList();
                cameraId = null;
                // A back camera with flash is remembered; a front camera with flash ends the search
                for (String camID : listCameras) {
                    CameraCharacteristics characteristics = camManager.getCameraCharacteristics(camID);
                    int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = camID;
                    } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = camID;
                        break;
                    }
                }

                // The torch mode call uses the freshly found id, while the on/off decision uses
                // only the static flag.
                if (isLightOn) {

                    if (camManager != null) {

                        // With no camera with a flash, cameraId stays null and only the state flips.
                        if (cameraId != null)
                            camManager.setTorchMode(cameraId, false);
                        isLightOn = false;
                    }
                } else {
                    if (cameraId != null)
                        camManager.setTorchMode(cameraId, true);
                    isLightOn = true;
                }

            } catch (CameraAccessException e) {
                // On CameraAccessException the flag is left unchanged, so the next shake attempts
                // the same direction again.
                Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.cameraperms), Toast.LENGTH_LONG).show();
                e.printStackTrace();
                Log.e("ERROR CAMERA2: ", "" + e);
            }
        } else {
            Log.d("ContentValues", "camera1 selected");

            // When the flag is on but no Camera is held, nothing is released and the flag stays
            // true.
            if (isLightOn) {

                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    isLightOn = false;
                }
            } else {

                // A RuntimeException from Camera.open is caught below with no message, leaving the
                // flag off so the next shake tries again.
                try{
                    camera = Camera.open();
                    if(camera == null){
                        Toast.makeText(getApplicationContext(), "NO CAMERA", Toast.LENGTH_SHORT).show();
                    }else{
                        Camera.Parameters param=camera.getParameters();
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                        try {
                            camera.setParameters(param);
                            camera.startPreview();
                            isLightOn = true;
                        }catch (Exception e){
                            // Releasing on failure frees the camera for the next attempt or for
                            // other apps.
                            camera.release();
                            camera = null;
                            Toast.makeText(getApplicationContext(), "NO FLASH", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (RuntimeException e){

                }

            }
        }
    }
}
