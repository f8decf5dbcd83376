/*
 * Base for the Robolectric tests. Before each test it clears static fields of the app's classes in
 * the root package and in the util, service and provider packages, sets consent back to UNKNOWN,
 * and installs camera "0" as a back camera with a flash and its torch off. Subclasses read the
 * torch through torchOn and saved settings through stored. They move time with idle for
 * main-looper work, or with await for work on Timer threads, which idle alone does not advance.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Resets the app's static state, which lives on between tests in one sandbox, and gives the device
 * a back camera with a flash.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    private CameraManager cameraManager;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each cleared field is one the app keeps in a static; left set, a lit torch or cached
        // preferences from an earlier test would carry into this one.
        ReflectionHelpers.setStaticField(Preferences.class, "preferences", null);
        ReflectionHelpers.setStaticField(FlashUtils.class, "isFlashOn", false);
        ReflectionHelpers.setStaticField(ShakeDetectService.class, "isLightOn", false);
        ReflectionHelpers.setStaticField(FlashlightWidgetReceiver.class, "isLightOn", false);
        ReflectionHelpers.setStaticField(unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util.Preferences.class, "preferences", null);
        ReflectionHelpers.setStaticField(unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util.FlashUtils.class, "isFlashOn", false);
        ReflectionHelpers.setStaticField(unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.service.ShakeDetectService.class, "isLightOn", false);
        ReflectionHelpers.setStaticField(unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.provider.FlashlightWidgetReceiver.class, "isLightOn", false);
        // MainActivityTest expects no ads to load under UNKNOWN, so each test starts without ads
        // unless it sets another status first.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        cameraManager = app.getSystemService(CameraManager.class);
        // "0" is the only camera, and torchOn and removeFlashCamera both address it by that id.
        shadowOf(cameraManager).addCamera("0", back);
        // Starts every test with the torch off, so a first toggle is expected to switch it on.
        cameraManager.setTorchMode("0", false);
    }

    protected boolean torchOn() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /**
     * Leaves the device with no camera that has a flash.
     */
    protected void removeFlashCamera() {
        shadowOf(cameraManager).removeCamera("0");
    }

    protected SharedPreferences stored() {
        // Mode 0 is MODE_PRIVATE; the name must match the file the app writes, since tests both
        // seed and read settings through it.
        return app.getSharedPreferences("flashlightunicorn", 0);
    }

    /**
     * Leaves the device with a browser for https links and no store app for market: ones.
     */
    protected void installBrowserOnly() throws Exception {
        // With checkActivities on, starting an intent no activity resolves throws, as on a device,
        // which is what lets a market: link fail and the app's https fallback run.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    protected static void idle(long millis) {
        // Runs main-looper tasks due within the given virtual time; Timer threads run on real time
        // and are not moved by this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits in real time, for the app's java.util.Timer threads, running the main looper meanwhile.
     */
    protected static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Deadline in nanoseconds: 4000 ms gives now plus 4_000_000_000.
        long end = System.nanoTime() + millis * 1_000_000;
        while (true) {
            // Idles before each check so that anything the Timer threads posted to the main looper
            // has run before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            // The sleep gives the real-time threads room to progress between checks.
            Thread.sleep(20);
        }
    }
}
