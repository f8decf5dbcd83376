/*
 * Exercises AdsHelper, FlashUtils, Preferences, ShakeDetectService and FlashlightWidgetReceiver
 * from the util, service and provider packages against a real MainActivity. screenWithEffect
 * builds the activity and then adds a LottieAnimationView with id effect to its main layout before
 * any FlashUtils is made. The tests cover non-personalized ads through a wrapped context, empty
 * preference lists, a device with no flash camera, and the SOS sequence up to its long pulses.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.provider.FlashlightWidgetReceiver;
import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.service.ShakeDetectService;
import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util.AdsHelper;
import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util.FlashUtils;
import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util.Preferences;

/**
 * The classes of another version in util/, service/ and provider/, on the main screen with the
 * animation view that util's FlashUtils looks up as well.
 */
public class OtherVersionTest extends AppTest {

    private MainActivity screenWithEffect() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Added after setup, so the view is in place before FlashUtils is built on this activity.
        LottieAnimationView effect = new LottieAnimationView(activity);
        effect.setId(R.id.effect);
        ((ViewGroup) activity.findViewById(R.id.relLayMain)).addView(effect);
        return activity;
    }

    private static int wave(FlashUtils flashUtils) {
        // Reads the SOS step counter wave by reflection.
        return ReflectionHelpers.getField(flashUtils, "wave");
    }

    @Test
    public void adsHelperAsksForNonPersonalizedAdsThroughAWrappedActivity() {
        MainActivity activity = screenWithEffect();

        // A ContextWrapper is not itself an Activity; the helper must still reach the activity's
        // adView through it.
        new AdsHelper().adsNoPersonalizados(new ContextWrapper(activity));

        AdRequest bannerRequest = ReflectionHelpers.getField(activity.findViewById(R.id.adView), "adRequest");
        assertEquals("1", bannerRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void listsOfAbsentKeysReadAsEmpty() throws JSONException {
        Preferences preferences = Preferences.getInstance(app, "flashlightunicorn");
        // A key never written reads as an empty list, not null or an exception.
        assertTrue(preferences.getStringArrayData("never").isEmpty());

        // An empty int array saved and read back also gives an empty list.
        preferences.saveIntArrayData("cleared", new int[0]);
        assertTrue(preferences.getIntArrayData("cleared").isEmpty());
    }

    @Test
    public void torchWithoutFlashCameraCrashesNothing() {
        MainActivity activity = screenWithEffect();
        // Camera "0" is removed after the screen is built, so the activity starts normally and
        // only the later calls meet a device with no flash.
        removeFlashCamera();

        // A torch toggle, a widget broadcast and a shake event each reach the torch code; the test
        // passes only if none of them throws.
        new FlashUtils(activity).linternaOnOff();
        new FlashlightWidgetReceiver().onReceive(app, new Intent());
        Robolectric.buildService(ShakeDetectService.class).create().get().onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + 20})
                .setTimestamp(System.nanoTime())
                .build());
    }

    @Test
    public void sosReachesItsLongPulsesAndStopsForGoodInAPause() throws InterruptedException {
        FlashUtils flashUtils = new FlashUtils(screenWithEffect());

        flashUtils.sosOnOff();
        assertTrue(await(() -> wave(flashUtils) == 6, 6000));
        // Stopped during the 1600 ms gap: after the looper time and a real pause the torch is off
        // and wave is back at 0.
        flashUtils.sosOnOff();
        idle(1600);
        Thread.sleep(200);
        idle(0);
        assertFalse(torchOn());
        assertEquals(0, wave(flashUtils));

        // The long pulses toggle the torch from a timer's thread.
        flashUtils.sosOnOff();
        assertTrue(await(() -> wave(flashUtils) == 6, 6000));
        idle(1600);
        // Two long pulses take wave from 6 to 8 within 2.5 s, leaving the torch off.
        assertTrue(await(() -> wave(flashUtils) == 8, 2500));
        assertFalse(torchOn());
        // Stops SOS, ending its timer's toggling before the test returns.
        flashUtils.sosOnOff();
    }
}
