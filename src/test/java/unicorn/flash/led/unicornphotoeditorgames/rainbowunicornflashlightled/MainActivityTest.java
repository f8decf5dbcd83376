/*
 * Drives MainActivity through Robolectric: it starts the activity, clicks its buttons and drags
 * its wheel, then checks the torch, drawables, saved settings, started intents, dialogs and ad
 * requests. Each start() builds a fresh activity, and several tests start twice to see what the
 * first run saved. Work MainActivity schedules on the main looper is advanced with idle; the
 * countdown and SOS also use Timer threads, so those tests wait in real time with await and
 * Thread.sleep, and their limits are wall-clock bounds.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jetradarmobile.snowfall.SnowfallView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import me.toptas.fancyshowcase.FancyShowCaseView;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the layout is attached and
        // its click handlers are set.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int imageOf(ImageView view) {
        // Gives the resource id the drawable was created from, so assertions can name the image
        // without comparing bitmaps.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int countIntros(MainActivity activity) {
        // Counts only FancyShowCaseView children placed directly on the decor view, where the
        // intro overlay sits; nested ones are not counted.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int intros = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FancyShowCaseView) {
                intros++;
            }
        }
        return intros;
    }

    @Test
    public void startShowsDefaultsStartsShakeServiceAndIntroOnce() {
        MainActivity activity = start();

        // With nothing saved the timer defaults to 120 seconds, shown as HH:MM:SS: 120 gives
        // 00:02:00.
        assertEquals("00:02:00", ((TextView) activity.findViewById(R.id.tvCountdown)).getText().toString());
        assertEquals("120", stored().getString("timer", ""));
        assertEquals("si", stored().getString("screenactiva", ""));
        assertEquals("100", stored().getString("customspeed", ""));
        // flashUtils.milsconds is the strobe delay in milliseconds and must match the saved
        // customspeed of 100.
        assertEquals(100, ((FlashUtils) ReflectionHelpers.getField(activity, "flashUtils")).milsconds);
        // getNextStartedService pops the first recorded service start, so the shake service must
        // be the first service started.
        assertEquals(ShakeDetectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, countIntros(activity));

        // The next start finds the intro seen and applies the stored keep-screen-on.
        MainActivity again = start();
        // The second start finds the intro already seen, so no overlay is added; the window flag
        // reflects screenactiva "si" saved by the first start.
        assertEquals(0, countIntros(again));
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void torchButtonSwitchesTorchAndCountdownTurnsItOffAtZero() throws InterruptedException {
        MainActivity activity = start();
        ImageView btnstart = activity.findViewById(R.id.btnstart);

        // Two taps switch the torch on then off, and the button image follows: btnon while lit,
        // btnoff when dark.
        btnstart.performClick();
        assertTrue(torchOn());
        assertEquals(R.drawable.btnon, imageOf(btnstart));
        btnstart.performClick();
        assertFalse(torchOn());
        assertEquals(R.drawable.btnoff, imageOf(btnstart));

        // commit writes synchronously, so the next tap starts a one-second countdown.
        stored().edit().putString("timer", "1").commit();
        btnstart.performClick();
        assertTrue(torchOn());
        TextView tvCountdown = activity.findViewById(R.id.tvCountdown);
        // The countdown runs on a Timer thread, so await polls in real time, up to 4 s, for it to
        // switch the torch off.
        assertTrue(await(() -> !torchOn(), 4000));
        assertEquals(R.drawable.btnoff, imageOf(btnstart));
        // The label is left at 00:00:01 when the torch goes off, not at zero.
        assertEquals("00:00:01", tvCountdown.getText().toString());
    }

    @Test
    public void torchButtonWithParticlesThrowsStars() {
        stored().edit().putBoolean("particles", true).commit();
        MainActivity activity = start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();

        activity.findViewById(R.id.btnstart).performClick();

        // One tap with particles on adds 200 star views directly to the decor view.
        assertEquals(before + 200, decor.getChildCount());
        // The first new child sits at index before, since the stars are appended after the
        // existing children.
        int star = imageOf((ImageView) decor.getChildAt(before));
        assertTrue(star == R.drawable.star_yellow || star == R.drawable.star_red || star == R.drawable.star_blue);
    }

    @Test
    public void strobeTogglesEveryDelayAndSecondTapStopsWithTorchOff() {
        MainActivity activity = start();
        View btnStrobe = activity.findViewById(R.id.btnStrobe);

        // Strobe with the default 100 ms delay: idle(0) runs the first toggle, lighting the torch,
        // and each idle(100) runs one more, off then on.
        btnStrobe.performClick();
        idle(0);
        assertTrue(torchOn());
        idle(100);
        assertFalse(torchOn());
        idle(100);
        assertTrue(torchOn());

        btnStrobe.performClick();
        // Stopping while lit switches the torch off at once, and idle(500) shows no toggle is
        // still queued.
        assertFalse(torchOn());
        idle(500);
        assertFalse(torchOn());

        // Stopped in an off phase, it stays off.
        btnStrobe.performClick();
        // idle(100) runs the first toggle on and the second off, so the strobe is in its off phase
        // when the fourth tap stops it.
        idle(100);
        assertFalse(torchOn());
        btnStrobe.performClick();
        assertFalse(torchOn());
    }

    /**
     * A down then a move of the given pixels to the right 50 ms later, with no ACTION_UP; idle(0)
     * lets any main-looper work the move triggers run.
     */
    private static void drag(HorizontalWheelView wheel, float distance) {
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
        idle(0);
    }

    @Test
    public void draggingTheWheelSetsAndStoresTheStrobeDelay() {
        MainActivity activity = start();
        HorizontalWheelView wheel = activity.findViewById(R.id.horizontalWheelView);

        // A quarter of the wheel's width turns it far enough to raise the delay above the 100 ms
        // default.
        drag(wheel, wheel.getWidth() / 4f);

        int delay = Integer.parseInt(stored().getString("customspeed", ""));
        assertTrue(delay > 100);
        assertEquals(delay, ((FlashUtils) ReflectionHelpers.getField(activity, "flashUtils")).milsconds);
        // Turning the wheel also makes the device vibrate.
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());

        MainActivity again = start();
        // A new activity reads the saved delay back into its FlashUtils.
        assertEquals(delay, ((FlashUtils) ReflectionHelpers.getField(again, "flashUtils")).milsconds);
        // The wheel is back where it was left, so a small turn changes the delay a little.
        drag(again.findViewById(R.id.horizontalWheelView), wheel.getWidth() / 100f);
        int next = Integer.parseInt(stored().getString("customspeed", ""));
        // The upper bound of delay plus 100 holds only if the turn starts from the saved position;
        // starting from the default would give a different delay.
        assertTrue(next > delay && next < delay + 100);
    }

    @Test
    public void sosRunsShortThenLongPhaseAndSecondTapStopsWithTorchOff() throws InterruptedException {
        MainActivity activity = start();
        FlashUtils flashUtils = ReflectionHelpers.getField(activity, "flashUtils");
        View btnSos = activity.findViewById(R.id.btnSos);

        btnSos.performClick();
        // The first SOS toggle lights the torch within a second.
        assertTrue(await(() -> torchOn(), 1000));
        // Six short toggles 800 ms apart, then the long phase after a 1600 ms gap.
        assertTrue(await(() -> flashUtils.wave == 6, 6000));
        // After the sixth toggle the torch is off and the step length has been raised to 1600 ms
        // for the long phase.
        assertFalse(torchOn());
        assertEquals(1600, flashUtils.wavemlscnds);
        // The gap is timed on the main looper, so virtual time has to pass before the seventh
        // toggle can relight the torch.
        idle(1600);
        assertTrue(await(() -> flashUtils.wave == 7, 1000));
        assertTrue(torchOn());
        // A real second with no looper time passing leaves wave at 7.
        Thread.sleep(1000);
        idle(0);
        assertEquals(7, flashUtils.wave);

        // A second tap resets wave to 0 and forces the torch off; 1.7 s of real time later nothing
        // has turned it back on.
        btnSos.performClick();
        assertFalse(torchOn());
        assertEquals(0, flashUtils.wave);
        Thread.sleep(1700);
        idle(0);
        assertFalse(torchOn());
    }

    @Test
    public void sosStoppedBetweenPhasesDoesNotResume() throws InterruptedException {
        MainActivity activity = start();
        FlashUtils flashUtils = ReflectionHelpers.getField(activity, "flashUtils");
        View btnSos = activity.findViewById(R.id.btnSos);
        btnSos.performClick();
        assertTrue(await(() -> flashUtils.wave == 6, 6000));

        btnSos.performClick();
        // idle(1600) runs what was queued for the end of the gap, and it must find SOS stopped
        // rather than start the long phase.
        idle(1600);
        Thread.sleep(200);
        idle(0);

        assertFalse(torchOn());
        assertEquals(0, flashUtils.wave);
    }

    @Test
    public void timerDialogShowsTypedSecondsSavesAndConfirmUpdatesLabel() {
        MainActivity activity = start();
        activity.findViewById(R.id.tvCountdown).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText etTime = dialog.findViewById(R.id.etTime);
        TextView etTime2 = dialog.findViewById(R.id.etTime2);

        // 3725 s is 1 h 2 min 5 s, previewed as 01:02:05; each change is saved at once, before
        // confirm is pressed.
        etTime.setText("3725");
        assertEquals("01:02:05", etTime2.getText().toString());
        assertEquals("3725", stored().getString("timer", ""));
        // 90 s is 1 min 30 s, previewed as 00:01:30.
        etTime.setText("90");
        assertEquals("00:01:30", etTime2.getText().toString());

        // Confirm closes the dialog and copies the typed time to the main label.
        dialog.findViewById(R.id.btnconfirmaDialog).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals("00:01:30", ((TextView) activity.findViewById(R.id.tvCountdown)).getText().toString());
    }

    @Test
    public void timerDialogEmptyFieldGivesZeroAndCancelKeepsStoredTime() {
        MainActivity activity = start();
        activity.findViewById(R.id.tvCountdown).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText etTime = dialog.findViewById(R.id.etTime);

        etTime.setText("5");
        // Clearing the field saves "0" rather than an empty string, and the preview reads
        // 00:00:00.
        etTime.setText("");
        assertEquals("0", stored().getString("timer", ""));
        assertEquals("00:00:00", ((TextView) dialog.findViewById(R.id.etTime2)).getText().toString());
        dialog.findViewById(R.id.btnconfirmaDialog).performClick();
        idle(0);
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.tvCountdown)).getText().toString());

        activity.findViewById(R.id.tvCountdown).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.etTime)).setText("45");
        // Although typing saves each change at once, after cancel the saved timer reads "0", its
        // value from before this dialog opened.
        second.findViewById(R.id.btncancelaDialog).performClick();
        assertFalse(second.isShowing());
        assertEquals("0", stored().getString("timer", ""));
    }

    @Test
    public void moreAppsOpensEachStorePage() {
        MainActivity activity = start();
        // btnColor opens the more-apps sheet; each image in it starts a market: details intent for
        // one package.
        activity.findViewById(R.id.btnColor).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        sheet.findViewById(R.id.ivphoto).performClick();
        // getNextStartedActivity pops intents in order, so each check reads the intent of the
        // click just before it.
        assertEquals("market://details?id=com.best.editor.photo.unicorn.samplestudio.photounicorn", shadowOf(activity).getNextStartedActivity().getDataString());
        sheet.findViewById(R.id.ivsirenas).performClick();
        assertEquals("market://details?id=color.book.kids.paint.colorbookkidspaint.mermaid.secrets.sirena.libro.colorear.pintar.samplestudio", shadowOf(activity).getNextStartedActivity().getDataString());
        sheet.findViewById(R.id.ivmandala).performClick();
        assertEquals("market://details?id=coloring.mandalas.free.mandalas100.samplestudio2019", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsFallsBackToHttpsWithoutStoreApp() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.btnColor).performClick();
        // Installed after the sheet opens, so only the click meets a device with no store app; the
        // market: link finds no activity and the https store page is opened instead.
        installBrowserOnly();

        ShadowDialog.getLatestDialog().findViewById(R.id.ivphoto).performClick();

        assertEquals("https://play.google.com/store/apps/details?id=com.best.editor.photo.unicorn.samplestudio.photounicorn", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void batteryChangeShowsLevel() {
        MainActivity activity = start();

        // A battery broadcast with only EXTRA_LEVEL set; the level is shown with a percent sign,
        // 57 giving 57%.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        // Broadcast delivery is posted to the main looper, so idle(0) lets the receiver run.
        idle(0);

        assertEquals("57%", ((TextView) activity.findViewById(R.id.tvNivel)).getText().toString());
    }

    @Test
    public void consentDecidesWhetherAdsLoad() {
        // Starts a fresh activity under each consent status: UNKNOWN must load neither banner nor
        // interstitial, and every other status must load both.
        for (ConsentStatus status : ConsentStatus.values()) {
            ConsentInformation.getInstance(app).setConsentStatus(status);
            MainActivity activity = start();
            boolean ads = status != ConsentStatus.UNKNOWN;

            // The banner's request is read from the AdView's adRequest field, which stays null
            // when no load was made.
            AdRequest bannerRequest = ReflectionHelpers.getField(activity.findViewById(R.id.adView), "adRequest");
            InterstitialAd interstitialAd = ReflectionHelpers.getField(activity, "interstitialAd");
            assertEquals(status.name(), ads, bannerRequest != null);
            if (ads) {
                // Only a non-personalized request carries npa=1.
                Bundle extras = bannerRequest.getNetworkExtrasBundle(AdMobAdapter.class);
                assertEquals(status.name(), status == ConsentStatus.NON_PERSONALIZED ? "1" : null, extras == null ? null : extras.getString("npa"));
            }
            assertEquals(status.name(), ads, interstitialAd != null && interstitialAd.isLoaded());
            // Starting the activity must leave the consent status as set.
            assertEquals(status, ConsentInformation.getInstance(app).getConsentStatus());
        }
    }

    @Test
    public void settingsButtonReplacesMainScreen() {
        MainActivity activity = start();

        // The settings button starts SettingsActivity and finishes this one, replacing the main
        // screen rather than stacking on it.
        activity.findViewById(R.id.btnSettings).performClick();

        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeShowsSnowFromSetting() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SnowfallView snow = controller.get().findViewById(R.id.snowfallView);
        assertEquals(View.GONE, snow.getVisibility());

        stored().edit().putBoolean("snow", true).commit();
        // The snow setting changes between setup and pause/resume, and the same view turns
        // visible, so it is read on resume and not only on create.
        controller.pause().resume();

        assertEquals(View.VISIBLE, snow.getVisibility());
    }
}
