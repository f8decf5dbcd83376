package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

public class ShakeDetectServiceTest extends AppTest {
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private ShakeDetectService startService() {
        sensorManager = app.getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        return Robolectric.buildService(ShakeDetectService.class).create().startCommand(0, 1).get();
    }

    /**
     * An accelerometer reading whose strength beyond gravity is the given force.
     */
    private void shake(float force) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + force})
                .setTimestamp(System.nanoTime())
                .build());
    }

    @Test
    public void shakeOverThresholdTogglesTorchAtMostOnceASecond() throws InterruptedException {
        startService();
        assertEquals("8", stored().getString("shake", ""));

        shake(9);
        assertTrue(torchOn());
        shake(9);
        assertTrue(torchOn());
        Thread.sleep(1050);
        shake(7);
        assertTrue(torchOn());
        shake(9);
        assertFalse(torchOn());
    }

    @Test
    public void doubleShakeTogglesOnlyOnSecondShakeInsideWindow() throws InterruptedException {
        stored().edit().putString("shake", "8").putBoolean("isdoubleshake", true).putFloat("doubleshake", 1200).commit();
        startService();

        shake(9);
        shake(9);
        assertFalse(torchOn());
        Thread.sleep(250);
        shake(9);
        assertTrue(torchOn());

        shake(9);
        Thread.sleep(250);
        idle(1200);
        shake(9);
        assertTrue(torchOn());
        Thread.sleep(250);
        shake(9);
        assertFalse(torchOn());
    }

    @Test
    public void thresholdThatIsNotANumberFallsBackToEight() {
        stored().edit().putString("shake", "strong").commit();
        startService();

        assertEquals("8", stored().getString("shake", ""));
        shake(9);
        assertTrue(torchOn());
    }

    @Test
    public void notificationCancelActionStopsService() throws Exception {
        ShakeDetectService service = startService();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        notification.actions[0].actionIntent.send();
        idle(0);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
