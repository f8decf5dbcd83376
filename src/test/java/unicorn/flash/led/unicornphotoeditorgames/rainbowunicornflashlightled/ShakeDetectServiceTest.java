/*
 * Runs the shake service under Robolectric against a shadow accelerometer and checks the torch
 * through stored() and torchOn(). Shakes above the stored threshold toggle the torch at most once
 * a second. With double shake on, the torch toggles only on the second shake of a window. A
 * threshold that is not a number falls back to 8. Destroying the service stops the toggling, and
 * the notification's cancel action stops the service and the process. addAccelerometer runs before
 * each test and registers the sensor. shake sends readings only to the listeners the manager holds
 * at that moment, so each test starts the service before shaking.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

public class ShakeDetectServiceTest extends AppTest {
    private SensorManager sensorManager;
    private Sensor accelerometer;

    @Before
    public void addAccelerometer() {
        sensorManager = app.getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager holds no accelerometer until one is added here.
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    private static <T extends Service> ServiceController<T> startService(Class<T> service) {
        // create then startCommand, with flags 0 and start id 1, runs onCreate and then
        // onStartCommand, in the order a started service gets them.
        return Robolectric.buildService(service).create().startCommand(0, 1);
    }

    /**
     * An accelerometer reading whose strength beyond gravity is the given force.
     */
    private void shake(float force) {
        // z is gravity plus force, so force 9 gives 0, 0, 9.81 + 9, a strength of 9 beyond
        // gravity; the event is delivered at once to the registered listeners.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + force})
                .setTimestamp(System.nanoTime())
                .build());
    }

    @Test
    public void shakeOverThresholdTogglesTorchAtMostOnceASecond() throws InterruptedException {
        startService(ShakeDetectService.class);
        // With nothing stored, starting the service saves the threshold as the string 8.
        assertEquals("8", stored().getString("shake", ""));

        shake(9);
        assertTrue(torchOn());
        // This shake comes within a second of the one that turned the torch on, so the torch stays
        // on.
        shake(9);
        assertTrue(torchOn());
        Thread.sleep(1050);
        // More than a second later, force 7 is under the threshold of 8 and changes nothing, while
        // the force 9 after it turns the torch off.
        shake(7);
        assertTrue(torchOn());
        shake(9);
        assertFalse(torchOn());
    }

    @Test
    public void doubleShakeTogglesOnlyOnSecondShakeInsideWindow() throws InterruptedException {
        // The double-shake window is stored as a float, 1200, while the threshold stays the string
        // 8.
        stored().edit().putString("shake", "8").putBoolean("isdoubleshake", true).putFloat("doubleshake", 1200).commit();
        startService(ShakeDetectService.class);

        shake(9);
        shake(9);
        // Two shakes at the same instant leave the torch off; one more 250 ms later turns it on.
        assertFalse(torchOn());
        Thread.sleep(250);
        shake(9);
        assertTrue(torchOn());

        shake(9);
        Thread.sleep(250);
        idle(1200);
        // After idle(1200) this shake only opens a new window, and the one 250 ms after it turns
        // the torch off.
        shake(9);
        assertTrue(torchOn());
        Thread.sleep(250);
        shake(9);
        assertFalse(torchOn());
    }

    @Test
    public void thresholdThatIsNotANumberFallsBackToEight() {
        // The unparsable value is replaced by 8 in storage, so force 9 still turns the torch on.
        stored().edit().putString("shake", "strong").commit();
        startService(ShakeDetectService.class);

        assertEquals("8", stored().getString("shake", ""));
        shake(9);
        assertTrue(torchOn());
    }

    @Test
    public void notificationCancelActionStopsService() throws Exception {
        ShakeDetectService service = startService(ShakeDetectService.class).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        notification.actions[0].actionIntent.send();
        // Idling delivers the sent PendingIntent to the service.
        idle(0);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void destroyedServiceNoLongerTogglesTorch() {
        startService(ShakeDetectService.class).destroy();
        // A second class of the same name in the service package is created and destroyed too, and
        // neither may toggle the torch afterwards.
        startService(unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.service.ShakeDetectService.class).destroy();

        shake(20);

        assertFalse(torchOn());
    }
}
