/*
 * Background service that watches the accelerometer and switches the back camera's torch on or off
 * when a shake is strong enough. Shake strength is the reading's magnitude minus standard gravity,
 * compared with the "shake" threshold from Preferences. Either one shake toggles the torch, with a
 * one-second cooldown, or two shakes must land within the "doubleshake" window. On Android O and
 * later it runs in the foreground with a low-importance notification. That notification's action
 * sends a broadcast back to the service, which stops it and kills the app process. The torch state
 * lives in static fields shared by every instance.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class ShakeDetectService extends Service implements SensorEventListener {
    SensorManager sensorManager=null;
    Vibrator vibrator=null;
    private long lastShakeTime = 0;
    private long lastDoubleShakeTime = 0;
    private boolean isShaked = false;
    /**
     * Set in onCreate, including the fallback; onSensorChanged reads the threshold from
     * Preferences again on each event, so changes from settings apply immediately.
     */
    private Float shakeThreshold;
    private Preferences preferences;
    /**
     * Cooldown in milliseconds after a single-shake toggle, during which further readings are
     * ignored.
     */
    public static final int MIN_TIME_BETWEEN_SHAKES = 1000;
    /**
     * Tracks whether this code last turned the torch on; setTorch uses it to decide which way to
     * switch.
     */
    private static boolean isLightOn = false;
   private static CameraManager camManager;
    private static Camera camera;
   private static final String NOTIFICATION_CHANNEL_ID_DEFAULT = "SuperBright";
    /**
     * Runs the delayed reset that ends a pending double-shake window.
     */
    Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = Preferences.getInstance(getApplicationContext(), "flashlightunicorn");
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        if(sensorManager != null)
        {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        try {
            // An empty or non-numeric stored value makes Float.valueOf throw; the catch falls back
            // to 8 and saves "8", so settings shows the same value.
            shakeThreshold = Float.valueOf(preferences.getStringData("shake"));
        }catch(Exception e)
        {
            shakeThreshold = 8.0f;
            preferences.saveStringData("shake","8");
            e.getMessage();
        }

        // The intent action reuses the channel id string and matches the filter registered below,
        // so tapping the notification or its action reaches myReceiver.
        Intent iStopSelf = new Intent(NOTIFICATION_CHANNEL_ID_DEFAULT);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 4 each time
        // the service is created.
        PendingIntent piStopSelf = PendingIntent.getBroadcast(this, 4, iStopSelf, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_DEFAULT)
                .setOngoing(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .addAction(R.drawable.ic_launcher_foreground, getString(R.string.cancelar), piStopSelf);

        notificationBuilder.setContentIntent(piStopSelf);

        // The channel and the startForeground call happen only on Android O and later; on older
        // versions the notification is built but never posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_DEFAULT, NOTIFICATION_CHANNEL_ID_DEFAULT, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_ID_DEFAULT);
            notificationChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel);

            startForeground(1, notificationBuilder.build());

        }

        registerReceiver(myReceiver, new IntentFilter(NOTIFICATION_CHANNEL_ID_DEFAULT));


    }

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

                stopForegroundService();



        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sensorManager != null)
            sensorManager.unregisterListener(this);
        unregisterReceiver(myReceiver);
    }

    /**
     * Stops the service and removes its notification, then ends the whole app process, including
     * any open activity.
     */
    private void stopForegroundService() {

        stopSelf();
        stopForeground(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // This local copy hides the field. Re-reading here lets a threshold changed on the
        // settings screen take effect on the next reading.
        Float shakeThreshold = Float.valueOf(preferences.getStringData("shake"));

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            if(preferences.getBooleanData("isdoubleshake")){

                long curTime = System.currentTimeMillis();

                // Readings closer than 200 ms to the last counted shake are skipped, so one
                // physical jolt is not counted twice.
                if ((curTime - lastShakeTime) > 200) {

                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    // At rest the magnitude is close to gravity, so the result is near 0. A
                    // reading of (0, 0, 20) gives 20 - 9.81 = 10.19, which passes a threshold of
                    // 8.
                    double acceleration = Math.sqrt(Math.pow(x, 2)
                            + Math.pow(y, 2)
                            + Math.pow(z, 2))  - SensorManager.GRAVITY_EARTH;

                    if (acceleration > shakeThreshold) {

                        // The first shake opens a window of "doubleshake" milliseconds, after
                        // which the posted runnable clears isShaked. With 1200 ms: shakes at t=0
                        // and t=500 toggle the torch. A second shake at t=1300 comes after the
                        // reset and starts a new window instead.
                        if(!isShaked){
                            lastShakeTime = curTime;
                            isShaked = true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isShaked = false;
                                }
                            },(long) preferences.getFloatData("doubleshake"));
                        }else{

                            // The second shake toggles the torch, resets both flags and removes
                            // the pending reset, so an old runnable cannot clear a window opened
                            // later.
                            setTorch();
                            lastShakeTime = 0;
                            isShaked = false;
                            if(handler!=null)
                                handler.removeCallbacksAndMessages(null);
                        }



                    }
                }

            }else{

                long curTime = System.currentTimeMillis();

                // In single-shake mode lastShakeTime changes only when the torch toggles, so
                // readings are ignored for one second after each toggle.
                if ((curTime - lastShakeTime) > MIN_TIME_BETWEEN_SHAKES) {

                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    double acceleration = Math.sqrt(Math.pow(x, 2)
                            + Math.pow(y, 2)
                            + Math.pow(z, 2))  - SensorManager.GRAVITY_EARTH;

                    if (acceleration > shakeThreshold) {


                        setTorch();
                        lastShakeTime = curTime;

                    }
                }

            }


        }
    }

    /**
     * Toggles the torch according to isLightOn. Below Android M it uses the legacy Camera API with
     * torch flash mode and a running preview. From M on it uses CameraManager.setTorchMode on a
     * back-facing camera that has a flash.
     */
    private void setTorch(){
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                if(isLightOn) {
                    // The camera object is kept open while the torch is lit and released only when
                    // turning it off.
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        isLightOn = false;
                    }
                }
                else{
                    // Camera.open() returns null when there is no back camera, and throws a
                    // RuntimeException when the camera cannot be opened. That exception is caught
                    // silently below and isLightOn stays false.
                    try {  camera = Camera.open();
                        if (camera == null) {
                            Toast.makeText(getApplicationContext(), "NO CAMERA", Toast.LENGTH_SHORT).show();
                        } else {
                            Camera.Parameters p = camera.getParameters();
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            try {
                                camera.setParameters(p);
                                camera.startPreview();
                                isLightOn = true;
                            } catch(Exception e) {
                                camera.release();
                                camera = null;
                                Toast.makeText(getApplicationContext(), "NO FLASH", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (RuntimeException exception){
                    }
                }


        } else {
            String cameraId = null;
            camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                if (camManager != null) {
                    // When several back cameras report a flash, the last one listed is used.
                    for (final String id : camManager.getCameraIdList()) {
                        final CameraCharacteristics characteristics = camManager.getCameraCharacteristics(id);
                        // characteristics.get returns a boxed value; if it were null, unboxing
                        // would throw the NullPointerException caught below.
                        final int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                            cameraId = id;
                        }
                    }
                }
                if (isLightOn) {
                    if (camManager != null) {
                        if (cameraId != null) camManager.setTorchMode(cameraId, false);
                        isLightOn = false;
                    }
                } else {
                    if (camManager != null && cameraId != null) {
                        camManager.setTorchMode(cameraId, true);
                    }
                    isLightOn = true;

                }
            }catch (CameraAccessException e) {
                // A camera access failure shows the camera-permission message.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cameraperms), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
