/*
 * Runs the main flashlight screen: onCreate loads shared preferences, sets up ads according to the
 * stored consent status, binds the buttons to FlashUtils actions, and turns rotations of the
 * horizontal wheel into a strobe delay in milliseconds. onResume re-reads preferences each time
 * the screen returns, writes defaults on first run, and starts ShakeDetectService. It also
 * registers a battery receiver that onPause unregisters. The wheel listener and onResume share the
 * "customspeed" key and flashUtils.milsconds, so a delay chosen by dragging is restored as the
 * same angle later.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jetradarmobile.snowfall.SnowfallView;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private SnowfallView snowfallView;
    private TextView tvNivel, tvlevelstrobe, tvCountdown, tvTempt, tvVoltaje;
    private HorizontalWheelView horizontalWheelView;
    /**
     * Strobe delay in milliseconds; onResume replaces the initial 10 with the stored "customspeed"
     * value, or with 100 when none is stored.
     */
    private int retardoStrobe = 10;
    private Preferences preferences;
    private AdsHelper adsHelper = new AdsHelper();
    private LinearLayout llInfobatery, banner_container;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private FlashUtils flashUtils;
    private DialogTimer dialogTimer;
    private RelativeLayout relLayMain;
    private ImageView ivfondomain, btnSettings, btnSos, btnStrobe, btnColor, btnstart;
    private ShowIntro showIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Preferences is a singleton, so only the first getInstance call's name takes effect;
        // later calls return the same instance whatever name they pass.
        preferences = Preferences.getInstance(this.getApplicationContext(), "flashlightunicorn");
        preferences.saveStringData("state", "off");
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        ConsentStatus consentStatus = consentInformation.getConsentStatus();
        // The consent status is compared by its enum name; any other status, such as UNKNOWN,
        // matches neither branch, so neither ads setup method runs before the interstitial and
        // request are read.
        if (consentStatus.toString().equals("NON_PERSONALIZED")) {
            adsHelper.adsNoPersonalizados(this);
        }
        if (consentStatus.toString().equals("PERSONALIZED")) {
            adsHelper.adsPersonalizados(this);
        }
        interstitialAd = adsHelper.getInterstitialAd();
        adRequest = adsHelper.getAdRequest();
        flashUtils = new FlashUtils(this);
        dialogTimer = new DialogTimer(this);
        snowfallView = findViewById(R.id.snowfallView);
        tvNivel = findViewById(R.id.tvNivel);
        llInfobatery = findViewById(R.id.llInfobatery);
        relLayMain = findViewById(R.id.relLayMain);
        tvCountdown = findViewById(R.id.tvCountdown);
        ivfondomain = findViewById(R.id.ivfondomain);
        btnColor = findViewById(R.id.btnColor);
        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogApps();
            }
        });
        tvCountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTimer.showDialogTime();
            }
        });
        btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                // Finishing removes this screen from the back stack, so returning from settings
                // builds a new MainActivity whose onResume re-reads the changed preferences.
                finish();
            }
        });
        btnstart = findViewById(R.id.btnstart);
        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any strobe or SOS first, so only the steady light is toggled.
                flashUtils.cancelStrobe();
                flashUtils.cancelSos();
                flashUtils.linternaOnOff();
                // getBooleanData returns false for a missing key, so particles stay off until the
                // setting is saved as true.
                if (preferences.getBooleanData("particles")) {
                    ParticleSystem particleSystem = null;
                    // nextInt(3) yields 0, 1 or 2 and each has a case, so particleSystem is always
                    // assigned before the setters below use it.
                    switch (new Random().nextInt((2 - 0) + 1) + 0) {
                        case 0:
                            particleSystem = new ParticleSystem(MainActivity.this, 200, R.drawable.star_yellow, 1200);
                            break;
                        case 1:
                            particleSystem = new ParticleSystem(MainActivity.this, 200, R.drawable.star_red, 1200);
                            break;
                        case 2:
                            particleSystem = new ParticleSystem(MainActivity.this, 200, R.drawable.star_blue, 1200);
                            break;
                    }
                    particleSystem.setScaleRange((float) 0.4, (float) 1.3);
                    particleSystem.setSpeedRange((float) 0.01, (float) 0.2);
                    particleSystem.setAcceleration((float) 0.0001, 90);
                    particleSystem.setRotationSpeedRange(90, 180);
                    particleSystem.setFadeOut(1500, new AccelerateInterpolator());
                    // Emits 200 particles from the tapped button; each fades over its last 1500 ms
                    // of a 1200 ms lifetime setting as passed above.
                    particleSystem.oneShot(view, 200);

                }


            }
        });
        horizontalWheelView = findViewById(R.id.horizontalWheelView);
        // The starting angle of 15 radians is replaced in onResume by the angle derived from the
        // stored delay.
        horizontalWheelView.setEndLock(true);
        horizontalWheelView.setRadiansAngle(15);
        horizontalWheelView.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(final double radians) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));

                        } else {
                            v.vibrate(40);
                        }
                        // El ángulo de la rueda define el retardo del estroboscopio en milisegundos.
                        int milli = (int) (radians * 1000);
                        if (milli == 0) {
                            flashUtils.milsconds = 0;
                            // The delay is stored as a string because onResume reads it back with
                            // getStringData and parses it with Integer.valueOf.
                            preferences.saveStringData("customspeed", "0");
                        } else {
                            flashUtils.milsconds = milli;
                            preferences.saveStringData("customspeed", milli + "");
                        }
                    }
                });
            }
        });
        btnStrobe = findViewById(R.id.btnStrobe);
        btnStrobe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flashUtils.strobeOnOff();
            }
        });
        btnSos = findViewById(R.id.btnSos);
        btnSos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flashUtils.sosOnOff();
            }
        });
    }

    /**
     * Shows the battery percentage from the "level" extra, or 0% when the extra is absent; it is
     * only registered between onResume and onPause.
     */
    public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            int level = intent.getIntExtra("level", 0);
            tvNivel.setText(level + "" + "%");
        }
    };

    /**
     * Shows a bottom sheet with three images, each opening a store page; every handler tries the
     * market: scheme first and falls back to the web page when no activity can handle it.
     */
    public void showDialogApps() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        // A transparent window background lets the layout's own shape show through.
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_apps);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setCancelable(false);
        // The later calls override the earlier ones, so the sheet ends up cancelable by back press
        // and by touches outside it.
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        ImageView ivphoto = bottomSheetDialog.findViewById(R.id.ivphoto);
        ivphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.best.editor.photo.unicorn.samplestudio.photounicorn")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.best.editor.photo.unicorn.samplestudio.photounicorn")));
                }

            }
        });
        ImageView ivsirenas = bottomSheetDialog.findViewById(R.id.ivsirenas);
        ivsirenas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=color.book.kids.paint.colorbookkidspaint.mermaid.secrets.sirena.libro.colorear.pintar.samplestudio")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=color.book.kids.paint.colorbookkidspaint.mermaid.secrets.sirena.libro.colorear.pintar.samplestudio")));
                }

            }
        });
        ImageView ivmandala = bottomSheetDialog.findViewById(R.id.ivmandala);
        ivmandala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=coloring.mandalas.free.mandalas100.samplestudio2019")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=coloring.mandalas.free.mandalas100.samplestudio2019")));
                }
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Snow is hidden unless the "snow" preference was saved as true, because a missing key
        // reads as false.
        if (preferences.getBooleanData("snow")) {
            snowfallView.setVisibility(View.VISIBLE);
            Log.e("RESUMESNOW", " SI");
        } else {
            snowfallView.setVisibility(View.GONE);
            Log.e("RESUMESNOW", " NO");
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once instead of waiting for the next change.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        try {
            // From Android O a service started from an app must be started as a foreground
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(MainActivity.this, new Intent(this, ShakeDetectService.class));
            } else {
                startService(new Intent(this, ShakeDetectService.class));
            }
            // getStringData returns an empty string for a missing key, so a length of 0 marks the
            // first run and stores a default timer of "120".
            if (preferences.getStringData("timer").length() == 0) {
                preferences.saveStringData("timer", "120");
                flashUtils.resetCountDownText();
            } else {
                flashUtils.resetCountDownText();
            }
            // On the first run only "si" is saved and the keep-screen-on flag is not added; it
            // applies from the next resume onward.
            String screenActiva = preferences.getStringData("screenactiva");
            if (screenActiva.length() > 0) {
                if (screenActiva.equals("si")) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                preferences.saveStringData("screenactiva", "si");
            }
            String tutovisto = preferences.getStringData("tutovisto");
            // The flag is saved before the intro is shown, so the intro appears once even if it is
            // interrupted.
            if (tutovisto.length() == 0) {
                preferences.saveStringData("tutovisto", "ok");
                showIntro = new ShowIntro(this);
                showIntro.verIntro();
            }
            // Default delay is 100 ms, with the wheel set to 0.1 radians.
            if (preferences.getStringData("customspeed").length() == 0) {
                preferences.saveStringData("customspeed", "100");
                retardoStrobe = 100;
                horizontalWheelView.setRadiansAngle(0.1);
                flashUtils.milsconds = 100;
            } else {
                // A stored value that is not an integer throws NumberFormatException, which the
                // surrounding catch absorbs, skipping the remaining steps of this block.
                retardoStrobe = Integer.valueOf(preferences.getStringData("customspeed"));
                // The wheel angle in radians is the delay divided by 1000, as a drag sets it. For
                // example, 250 ms gives 0.25 radians.
                horizontalWheelView.setRadiansAngle(retardoStrobe / 1000.0);
                // Keeps FlashUtils using the same delay that the wheel now shows.
                flashUtils.milsconds = retardoStrobe;
            }
            flashUtils.resetCountDownText();
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers the receiver once and
        // each pause removes it.
        unregisterReceiver(batteryInfoReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
