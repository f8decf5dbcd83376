/*
 * Opens SettingsActivity with Robolectric and checks that each control saves its choice, restores
 * it on the next open and has its effect: window flags, the snow preview, the interstitial, store
 * intents and camera permission prompts. open() builds a fresh activity through setup each time,
 * so a second open shows what the first saved. Permission answers go through answer, which hands
 * the activity a result intent shaped like the one the system's permission screen returns, since
 * the shadow records requests but does not answer them.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SettingsActivityTest extends AppTest {

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Answers the pending permission request as the system's permission screen does.
     */
    private static void answer(SettingsActivity activity, ShadowActivity.PermissionsRequest request, int result) {
        // Names and results are parallel arrays, one result per requested permission; only CAMERA
        // is requested here, so one entry. dispatchRequestPermissionsResult is Activity's
        // non-public entry point that unpacks this intent and calls onRequestPermissionsResult.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void backOpensMainScreenWithTransition() {
        SettingsActivity activity = open();

        activity.findViewById(R.id.btnback).performClick();

        // Back starts MainActivity with the in and out animations and finishes settings, swapping
        // screens rather than returning down the stack.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shakeThresholdFollowsBarAndIsRestored() {
        SettingsActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.skbThreshold);
        // With nothing saved the shake threshold starts at 8, and opening the screen already
        // writes "8" under shake.
        assertEquals(8, bar.getProgress());
        assertEquals("8", text(activity, R.id.tvThresholdValue));
        assertEquals("8", stored().getString("shake", ""));

        // setProgress fires the change listener, which updates the label and saves the value as a
        // string.
        bar.setProgress(15);
        assertEquals("15", text(activity, R.id.tvThresholdValue));
        assertEquals("15", stored().getString("shake", ""));

        // A second open restores the bar from the saved value.
        assertEquals(15, ((SeekBar) open().findViewById(R.id.skbThreshold)).getProgress());
    }

    @Test
    public void doubleShakeWindowIsSavedInMillisecondsNeverUnderTwoTenths() {
        SettingsActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.skbThreshold_doubleshake);
        // The double-shake bar counts tenths of a second: the default 12 shows 1.2 and saves 1200
        // ms as a float.
        assertEquals(12, bar.getProgress());
        assertEquals("1.2", text(activity, R.id.tvSecondsDoubleShake));
        assertEquals(1200f, stored().getFloat("doubleshake", 0), 0);

        // Progress 1 would be 0.1 s, but label and saved value are both raised to 0.2 s, that is
        // 200 ms.
        bar.setProgress(1);
        assertEquals("0.2", text(activity, R.id.tvSecondsDoubleShake));
        assertEquals(200f, stored().getFloat("doubleshake", 0), 0);
        // Progress 15 gives 1.5 s, saved as 1500 ms.
        bar.setProgress(15);
        assertEquals("1.5", text(activity, R.id.tvSecondsDoubleShake));
        assertEquals(1500f, stored().getFloat("doubleshake", 0), 0);

        // The checkbox state and the last bar position are both restored on the next open.
        activity.findViewById(R.id.cb_doubleshake).performClick();
        assertTrue(stored().getBoolean("isdoubleshake", false));
        SettingsActivity again = open();
        assertEquals(15, ((SeekBar) again.findViewById(R.id.skbThreshold_doubleshake)).getProgress());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_doubleshake)).isChecked());
    }

    @Test
    public void activeIsSavedAndShowsLoadedInterstitial() {
        // A status other than UNKNOWN lets the activity load its interstitial when it opens.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        SettingsActivity activity = open();
        InterstitialAd interstitialAd = ReflectionHelpers.getField(activity, "interstitialAd");
        assertTrue(interstitialAd.isLoaded());

        // Ticking active saves servicerunning as true and shows the interstitial, after which
        // isLoaded reads false.
        activity.findViewById(R.id.checkactive).performClick();

        assertTrue(stored().getBoolean("servicerunning", false));
        assertFalse(interstitialAd.isLoaded());
    }

    @Test
    public void keepScreenOnSetsWindowFlagAndSavesChoice() {
        SettingsActivity activity = open();
        View checkScreen = activity.findViewById(R.id.checkScreen);

        // Each click flips the keep-screen-on flag on this window and saves "si" or "no", the
        // value MainActivity applies when it starts.
        checkScreen.performClick();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("si", stored().getString("screenactiva", ""));

        checkScreen.performClick();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("no", stored().getString("screenactiva", ""));
    }

    @Test
    public void snowAndParticlesAreSaved() {
        SettingsActivity activity = open();
        View snow = activity.findViewById(R.id.snowfallView2);
        assertEquals(View.GONE, snow.getVisibility());

        // The checkbox shows or hides a snow preview here and saves the snow flag MainActivity
        // reads on resume.
        activity.findViewById(R.id.checkSnow).performClick();
        assertEquals(View.VISIBLE, snow.getVisibility());
        assertTrue(stored().getBoolean("snow", false));
        activity.findViewById(R.id.checkSnow).performClick();
        assertEquals(View.GONE, snow.getVisibility());
        assertFalse(stored().getBoolean("snow", true));

        // Ticking particles saves the flag that makes the main torch button throw stars.
        activity.findViewById(R.id.checkParticles).performClick();
        assertTrue(stored().getBoolean("particles", false));
    }

    @Test
    public void storeButtonsOpenStoreOrHttpsPages() throws Exception {
        SettingsActivity activity = open();
        // Without checkActivities the shadow records any start, so the market: intents are seen as
        // started.
        activity.findViewById(R.id.btnverengp).performClick();
        assertEquals("market://search?q=pub:Sample+Studio", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnrate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // With only a browser installed the market: starts find no activity, and each button opens
        // the same page on https.
        installBrowserOnly();
        activity.findViewById(R.id.btnverengp).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnrate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cameraPermissionIsAskedAgainWhileDeniedButNotOnceDeniedForGood() {
        SettingsActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        // The first tap requests CAMERA.
        activity.findViewById(R.id.btncameraperm).performClick();
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, first.requestedPermissions[0]);

        // After a plain denial the system offers the request again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // The denial arrives while the rationale flag is true, so the activity requests again,
        // giving a new request object.
        answer(activity, first, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        assertNotEquals(first, second);
        assertEquals(Manifest.permission.CAMERA, second.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, no further request follows, so the last one is still second.
        answer(activity, second, PackageManager.PERMISSION_GRANTED);
        assertEquals(second, shadow.getLastRequestedPermission());

        // Denied for good, every request is answered at once, so none is made again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.findViewById(R.id.btncameraperm).performClick();
        ShadowActivity.PermissionsRequest third = shadow.getLastRequestedPermission();
        // The rationale flag is false at this denial, so the activity does not ask again and third
        // stays last.
        answer(activity, third, PackageManager.PERMISSION_DENIED);
        assertEquals(third, shadow.getLastRequestedPermission());
    }
}
