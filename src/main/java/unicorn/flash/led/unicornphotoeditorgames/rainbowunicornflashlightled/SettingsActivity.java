/*
 * Settings screen that loads saved values from the shared "flashlightunicorn" Preferences into its
 * controls and writes each change straight back. ShakeDetectService reads some of the same keys:
 * "shake" (threshold), "isdoubleshake" and "doubleshake" (window in milliseconds). It reads them
 * on every sensor event, so changes made here apply without restarting it. Ad setup depends on the
 * stored consent status. The keep-screen-on flag follows a checkbox and is cleared in onPause and
 * re-applied in onResume. Buttons open the store, return to MainActivity or ask for the camera
 * permission.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jetradarmobile.snowfall.SnowfallView;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class SettingsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Main shake-threshold bar; this activity is its listener, so progress changes arrive in
     * onProgressChanged below.
     */
    SeekBar seekBar;
    TextView textView,tvSecondsDoubleShake;
    private Button  btnback , btnrestaura,btncameraperm,btnrate;
    private Button  btnverengp;
    private CheckBox checkactive, checkScreen ,checkParticles,checkSnow,cb_doubleshake;
    private InterstitialAd interstitialAd;
    /**
     * Shared preference store; each checkbox and seek bar reads its starting state from here and
     * saves into it on every change.
     */
    Preferences preferences;

    private AdRequest adRequest;
    private AdsHelper adsHelper = new AdsHelper();
    private LinearLayout banner_container;
    SeekBar skbThreshold_doubleshake;
    private SnowfallView snowfallView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);

        textView = findViewById(R.id.tvThresholdValue);
        tvSecondsDoubleShake = findViewById(R.id.tvSecondsDoubleShake);
        preferences = Preferences.getInstance(getApplicationContext(), "flashlightunicorn");

        ConsentInformation consentInformation = ConsentInformation.getInstance(SettingsActivity.this);

        ConsentStatus consentStatus = consentInformation.getConsentStatus();


        // Consent status is matched by its enum name. Only these two statuses prepare ads through
        // the helper, so for any other status nothing is set up here; the service checkbox
        // listener checks interstitialAd for null before using it.
        if (consentStatus.toString().equals("NON_PERSONALIZED")) {


            adsHelper.adsNoPersonalizados(this);


        }
        if (consentStatus.toString().equals("PERSONALIZED")) {


            adsHelper.adsPersonalizados(this);
        }

        // Both are read after the consent branches, so they reflect whichever setup ran.
        interstitialAd = adsHelper.getInterstitialAd();

        adRequest = adsHelper.getAdRequest();

        seekBar = findViewById(R.id.skbThreshold);
        seekBar.setOnSeekBarChangeListener(this);

        skbThreshold_doubleshake = findViewById(R.id.skbThreshold_doubleshake);

        // The window is stored in milliseconds, but the bar counts tenths of a second. For 1500
        // stored: progress 1500/100 = 15 and label 1500/1000 = 1.5. Any value not above zero falls
        // back to 1200 ms (progress 12, label "1.2"), and that value is saved.
        double doubleshakenumber = preferences.getFloatData("doubleshake");

        if(doubleshakenumber > 0){
            // This runs before the bar's listener is attached, so restoring progress saves nothing
            // extra.
            skbThreshold_doubleshake.setProgress((int) (doubleshakenumber/100));
            tvSecondsDoubleShake.setText(""+doubleshakenumber/1000);
        }else{
            skbThreshold_doubleshake.setProgress(12);
            preferences.saveFloatData("doubleshake",1200);
            tvSecondsDoubleShake.setText("1.2");
        }

        skbThreshold_doubleshake.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress below 2 is raised to 2, so the saved window is never under 200 ms.
                // Progress 0 shows "0.2" and saves 200, even though the bar stays at 0.
                if(i<2){i = 2;}
                tvSecondsDoubleShake.setText(""+i/10.0);
                // Saved as i*100 milliseconds (progress 12 gives 1200), which the service uses as
                // the delay before a first shake expires.
                preferences.saveFloatData("doubleshake",i*100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        cb_doubleshake = findViewById(R.id.cb_doubleshake);
        // Chooses between the service's single-shake and double-shake detection; the service
        // checks this flag on each accelerometer reading.
        if(preferences.getBooleanData("isdoubleshake")){
            cb_doubleshake.setChecked(true);
        }else{
            cb_doubleshake.setChecked(false);
        }

        cb_doubleshake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferences.saveBooleanData("isdoubleshake", true);

                } else {
                    preferences.saveBooleanData("isdoubleshake", false);
                }
            }
        });


        // The threshold is stored as a string. The bar listener is already attached, so
        // setProgress also calls onProgressChanged, which sets the label and saves the value. The
        // default 8 matches the service's own fallback.
        String shakethreshold = preferences.getStringData("shake");
        if(shakethreshold.length()>0){
            seekBar.setProgress(Integer.parseInt(shakethreshold));
            preferences.saveStringData("shake",""+shakethreshold);
            textView.setText(shakethreshold);
        }else{
            seekBar.setProgress(8);
            preferences.saveStringData("shake",""+8);
            textView.setText("8");
        }

        checkactive = findViewById(R.id.checkactive);
        // Only the stored flag is restored and toggled; nothing in this class starts or stops the
        // service itself.
        if (preferences.getBooleanData("servicerunning")) {
            checkactive.setChecked(true);
        }else{
            checkactive.setChecked(false);
        }

        checkactive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle of this box shows the interstitial first, but only if one has
                // finished loading.
                if (interstitialAd != null && interstitialAd.isLoaded()) {

                    interstitialAd.show();
                }
                if (isChecked) {
                    preferences.saveBooleanData("servicerunning", true);

                } else {
                    preferences.saveBooleanData("servicerunning", false);
                }
            }
        });

        checkScreen = findViewById(R.id.checkScreen);
        // The listener is attached before the saved value is read, so setChecked(true) below also
        // runs it: it adds the flag and saves "si" again.
        checkScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingsActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    preferences.saveStringData("screenactiva","si");

                } else {
                    SettingsActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    preferences.saveStringData("screenactiva","no");
                }
            }
        });
        String yoscreen = preferences.getStringData("screenactiva");
        // Only the exact value "si" restores the checked state; an empty or any other value leaves
        // the box unchecked and the flag unset.
        if(yoscreen.equals("si")){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            checkScreen.setChecked(true);
        }

        snowfallView2 = findViewById(R.id.snowfallView2);
        checkSnow = findViewById(R.id.checkSnow);
        // The snowfall view's visibility always follows this flag, both at start-up and on each
        // toggle.
        if (preferences.getBooleanData("snow")) {
            checkSnow.setChecked(true);
            snowfallView2.setVisibility(View.VISIBLE);
        }else{
            snowfallView2.setVisibility(View.GONE);
        }
        checkSnow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferences.saveBooleanData("snow", true);
                    snowfallView2.setVisibility(View.VISIBLE);
                } else {
                    preferences.saveBooleanData("snow", false);
                    snowfallView2.setVisibility(View.GONE);
                }
            }
        });

        checkParticles = findViewById(R.id.checkParticles);
        // The particles setting is only stored here; this screen shows no effect for it.
        if (preferences.getBooleanData("particles")) {
            checkParticles.setChecked(true);
        }
        checkParticles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferences.saveBooleanData("particles", true);

                } else {
                    preferences.saveBooleanData("particles", false);
                }
            }
        });

        btnback = findViewById(R.id.btnback);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with the custom transition and finishes this screen, so back
                // does not return here.
                Intent myintent = new Intent(SettingsActivity.this, MainActivity.class);
                SettingsActivity.this.startActivity(myintent);
                SettingsActivity.this.overridePendingTransition(R.anim.in, R.anim.out);
                SettingsActivity.this.finish();
            }
        });








        btnverengp = findViewById(R.id.btnverengp);
        btnverengp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's URI first; if no app handles it, the same search opens as
                // a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                }
            }
        });

        btnrate = findViewById(R.id.btnrate);
        btnrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating page is built from this app's own package name, first as a store URI
                // and then as a web URL fallback.
                String appPackageName     = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        btncameraperm = findViewById(R.id.btncameraperm);
        btncameraperm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPerms();
            }
        });


        fullScreencall();

    }


    /**
     * Any change to the main bar, from the user or from setProgress, updates the label and saves
     * the raw integer as a string, for example 8 becomes "8".
     */
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        textView.setText(""+i);
        preferences.saveStringData("shake",""+i);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * onPause always clears keep-screen-on, so it is put back here from the checkbox state.
     * Immersive mode is requested again as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkScreen.isChecked()){
            SettingsActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else{
            SettingsActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        fullScreencall();


    }

    @Override
    public void onPause() {
        super.onPause();
        SettingsActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    public void fullScreencall() {
        // Between API 11 and 19 (both exclusive) only the navigation bar is hidden. From KitKat
        // on, sticky immersive mode is added so the bars come back only briefly after a swipe. API
        // 11 and below get no change.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.

            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    // Asks again until the camera permission is granted or denied for good
    private void cameraPerms() {

        // Each denial requests again while the system still offers the request. A new
        // RxPermissions instance is created on every attempt.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    // shouldShowRequestPermissionRationale turns false once the user blocks
                    // further requests, which ends the repeated asking.
                    if (!granted && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        cameraPerms();
                    }
                });
    }
}
