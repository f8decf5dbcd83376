/*
 * Drives a device torch from one screen: a single toggle switches the light, its on/off button and
 * its animation, and the strobe and SOS modes call that same toggle on a schedule. On Android M
 * and later the torch is set through CameraManager. Older versions open the camera and run a
 * preview in torch flash mode. When the light goes on outside strobe or SOS, a countdown read from
 * the "timer" preference starts and switches the light off at zero. Strobe runs on a Handler and
 * SOS on chained Timers with Handler pauses; starting either mode first cancels the other, and
 * each cancel forces the light off.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Timer;
import java.util.TimerTask;

import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.R;

public class FlashUtils {

    /**
     * Pre-M camera, held open while the torch is on. Like the manager and isFlashOn it is static,
     * so every FlashUtils instance shares the same camera and torch state, including an instance
     * built for a new screen.
     */
    private static Camera cameraFlashUtils;
    private static CameraManager camManagerFlashUtils;
    Context context;
    /**
     * Seconds left on the countdown, shown and then decremented once a second on the UI thread.
     */
    private int countTimer = 0;
    /**
     * True from the moment a strobe runnable is posted until cancelStrobe; while it is true,
     * toggles neither start nor reset the countdown.
     */
    private boolean isStrobing = false;
    private ImageView btnStart;
    private Preferences preferences;
    private TextView tvCountdown;
    /**
     * Replaced each time a countdown starts, and cancelled whenever the light is switched off.
     */
    private Timer timer;
    /**
     * The torch state that every mode toggles. It changes only after the hardware call succeeds,
     * and the cancel methods force it to true so that their next toggle switches the light off.
     */
    private static boolean isFlashOn;
    /**
     * Bound to the looper of the thread that builds this object. It runs the strobe loop and the
     * pauses between SOS waves, and both cancel methods clear all of its callbacks.
     */
    private Handler haStrobe;
    /**
     * Strobe half-period in ms. It is read again at each repost, so a change takes effect from the
     * next toggle; at 500 the light is on for 500 ms, then off for 500 ms.
     */
    public int milsconds = 500;
    private Timer sosTimer;
    private Timer sosTimerWave2;
    private Timer sosTimerWave3;
    /**
     * Set by the first SOS tick rather than by sosOnOff itself, and cleared by cancelSos or just
     * before a round restarts.
     */
    private boolean isSosing = false;
    /**
     * SOS toggles done so far in the current round: 0 to 5 are short, 6 to 11 long, 12 to 17
     * short, and then it returns to 0.
     */
    int wave = 0;
    /**
     * Pause before the long pulses start: 800 at first, then set to 1600 when the first short
     * pulses end.
     */
    int wavemlscnds = 800;
    private LottieAnimationView effect;

    /**
     * The context must be an Activity whose layout holds btnstart, tvCountdown and effect, because
     * all three are looked up here. The Handler binds to the calling thread's looper, so building
     * this on the UI thread makes the strobe and SOS pauses run there.
     */
    public FlashUtils(Context context) {
        this.context = context;
        btnStart = ((Activity) context).findViewById(R.id.btnstart);
        tvCountdown = ((Activity) context).findViewById(R.id.tvCountdown);
        effect = ((Activity) context).findViewById(R.id.effect);
        effect.setVisibility(View.INVISIBLE);
        effect.cancelAnimation();
        preferences = Preferences.getInstance(context, "flashlightunicorn");
        haStrobe = new Handler();
    }


    /**
     * Picks the direction from isFlashOn. View updates are queued to the UI thread first, then the
     * hardware is switched on the calling thread. Turning off cancels the countdown and, outside
     * strobe and SOS, resets its text. Turning on starts a new countdown outside those modes, and
     * the mode flags are read only when the UI runnable runs.
     */
    public void linternaOnOff() {
        if (isFlashOn) {
            // SOS waves call this from timer threads, so views are touched only on the UI thread.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    effect.setVisibility(View.INVISIBLE);
                    effect.cancelAnimation();
                    btnStart.setImageResource(R.drawable.btnoff);
                }
            });
            if (timer != null)
                timer.cancel();
            if (!isSosing && !isStrobing)
                resetCountDownText();
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    effect.setVisibility(View.VISIBLE);
                    effect.playAnimation();
                    btnStart.setImageResource(R.drawable.btnon);
                    if (!isSosing && !isStrobing) {
                        timerCountDown(preferences.getStringData("timer"));
                    }
                }
            });
        }
        // Torch mode through CameraManager needs API 23; older devices take the Camera branch
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            camManagerFlashUtils = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraId = null;
                String[] camerasList = camManagerFlashUtils.getCameraIdList();
                // A back camera with flash is remembered, but a front camera with flash wins and ends the search
                for (String id : camerasList) {
                    CameraCharacteristics characteristics = camManagerFlashUtils.getCameraCharacteristics(id);
                    int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = id;
                    } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = id;
                        break;
                    }
                }

                // isFlashOn changes only after setTorchMode returns, so a CameraAccessException
                // leaves the flag as it was. With no camera with a flash, cameraId stays null and
                // only the flag flips.
                if (isFlashOn) {
                    if (camManagerFlashUtils != null) {
                        if (cameraId != null)
                            camManagerFlashUtils.setTorchMode(cameraId, false);
                        isFlashOn = false;
                    }
                } else {
                    if (cameraId != null)
                        camManagerFlashUtils.setTorchMode(cameraId, true);
                    isFlashOn = true;
                }
            } catch (CameraAccessException e) {
                Toast.makeText(context, context.getResources().getString(R.string.cameraperms), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            if (isFlashOn) {
                if (cameraFlashUtils != null) {
                    cameraFlashUtils.stopPreview();
                    cameraFlashUtils.release();
                    cameraFlashUtils = null;
                    isFlashOn = false;
                } else {
                    // A forced off with no camera open: the torch is already off.
                    isFlashOn = false;
                }
            } else {
                // Pre-M path: the torch is a flash mode on an open camera with a running preview,
                // and the camera stays open until the torch is switched off. Camera.open throws
                // while another app holds the camera.
                try {
                    cameraFlashUtils = Camera.open();
                } catch (RuntimeException e) {
                    cameraFlashUtils = null;
                }
                if (cameraFlashUtils != null) {
                    Camera.Parameters parameters = cameraFlashUtils.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    // If the device rejects torch mode or the preview fails to start, the camera
                    // is released so the next toggle opens it afresh, and isFlashOn stays false.
                    try {
                        cameraFlashUtils.setParameters(parameters);
                        cameraFlashUtils.startPreview();
                        isFlashOn = true;
                    } catch (Exception e) {
                        cameraFlashUtils.release();
                        cameraFlashUtils = null;
                        Toast.makeText(context, "NO FLASH", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "NO CAMERA DETECTED", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }


    /**
     * Counts down from time, which must parse as a whole number of seconds. The first tick comes
     * one second after the call and shows the full value. With "3" the ticks show 00:00:03,
     * 00:00:02, 00:00:01 and 00:00:00, and the fourth tick, four seconds in, drops countTimer to
     * -1 and switches the light off.
     */
    private void timerCountDown(String time) {
        timer = new Timer();
        countTimer = Integer.valueOf(time);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hours, minutes and seconds: 3725 gives 3725/3600 = 1, 125/60 = 2 and
                        // 3725%60 = 5, so 01:02:05.
                        String s_time = String.format("%02d:%02d:%02d", countTimer / 3600, countTimer % 3600 / 60, countTimer % 60);
                        tvCountdown.setText(s_time);
                        countTimer--;
                        if (countTimer < 0) {
                            // The light is on while the countdown runs, so this toggle switches it
                            // off; the text then goes back to the full stored time.
                            timer.cancel();
                            linternaOnOff();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetCountDownText();
                                }
                            });
                        }
                    }
                });
            }
        }, 1000, 1000);
    }


    /**
     * Starts or stops strobing after stopping any SOS. The posted runnable toggles the light and
     * reposts itself milsconds later, so each on or off phase lasts milsconds.
     */
    public void strobeOnOff() {
        cancelSos();
        if (!isStrobing) {
            // The flag is set when the runnable is posted, so a cancel before the first toggle,
            // one milsconds later, removes it.
            isStrobing = true;
            haStrobe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    linternaOnOff();
                    haStrobe.postDelayed(this, milsconds);
                }
            }, milsconds);
        } else {
            cancelStrobe();
        }

    }

    // Flashes three short, three long and three short pulses, then starts over
    public void sosOnOff() {

        // Strobe is stopped first so that two schedules never toggle the same light at once.
        cancelStrobe();

        if (!isSosing) {
            // The first wave runs on a Timer thread but hops to the UI thread on each tick. Ticks
            // at 0, 800, ..., 4000 ms give six toggles, which make three short pulses, and an even
            // count leaves the light as it started.
            sosTimer = new Timer();
            sosTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    isSosing = true;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (wave <= 5) {
                                linternaOnOff();
                                wave++;
                                // wave reaches 6 right after the sixth toggle, so the timer stops
                                // and the pause becomes 1600 ms at the same moment.
                                if (wave > 5) {
                                    if (wave == 6) {
                                        wavemlscnds = 1600;
                                    }
                                    sosTimer.cancel();
                                    sosTimer.purge();
                                    sosTimer = new Timer();
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted to haStrobe, so cancelSos drops it.
                                            haStrobe.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Second wave: six toggles 1600 ms apart give three
                                                    // long pulses. These ticks call the toggle directly
                                                    // on the Timer thread.
                                                    sosTimerWave2 = new Timer();
                                                    sosTimerWave2.scheduleAtFixedRate(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            if (wave <= 11) {
                                                                linternaOnOff();
                                                                wave++;
                                                                if (wave > 11) {
                                                                    sosTimerWave2.cancel();
                                                                    sosTimerWave2.purge();
                                                                    sosTimerWave2 = new Timer();
                                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Waits 1600 ms after the last long pulse before the
                                                                            // final short pulses begin.
                                                                            haStrobe.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // The third wave mirrors the first: six toggles 800
                                                                                    // ms apart, taking wave from 12 to 17.
                                                                                    sosTimerWave3 = new Timer();
                                                                                    sosTimerWave3.scheduleAtFixedRate(new TimerTask() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (wave <= 17) {
                                                                                                linternaOnOff();
                                                                                                wave++;
                                                                                                if (wave > 17) {
                                                                                                    sosTimerWave3.cancel();
                                                                                                    sosTimerWave3.purge();
                                                                                                    sosTimerWave3 = new Timer();
                                                                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                                                                        @Override
                                                                                                        public void run() {
                                                                                                            // wave is cleared before the restart so that the
                                                                                                            // next round begins with short pulses again.
                                                                                                            wave = 0;
                                                                                                            // On sosTimerWave3, so cancelSos cancels it.
                                                                                                            sosTimerWave3.schedule(new TimerTask() {
                                                                                                                @Override
                                                                                                                public void run() {
                                                                                                                   // Cleared first because sosOnOff starts a round only
                                                                                                                   // while isSosing is false. Counting the pauses, a
                                                                                                                   // full round from start to restart takes about 4000
                                                                                                                   // + 1600 + 8000 + 1600 + 4000 + 1600 = 20800 ms.
                                                                                                                   isSosing = false;
                                                                                                                    sosOnOff();
                                                                                                                }
                                                                                                            }, 1600);
                                                                                                        }
                                                                                                    });
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }, 0, 800);
                                                                                }
                                                                            }, 1600);
                                                                        }
                                                                    });

                                                                }
                                                            }
                                                        }
                                                    }, 0, 1600);
                                                }
                                            }, wavemlscnds);
                                        }
                                    });

                                }
                            }
                        }
                    });
                }
            }, 0, 800);
        } else {
            cancelSos();
        }
    }

    /**
     * Acts only while strobing. It clears every callback on haStrobe, then sets isFlashOn to true
     * so the toggle ends with the light off, whatever phase the strobe stopped in.
     */
    public void cancelStrobe() {
        if (isStrobing) {
            haStrobe.removeCallbacksAndMessages(null);
            isStrobing = false;
            isFlashOn = true;
            linternaOnOff();
        }
    }

    /**
     * Acts only once the first SOS tick has set isSosing. It stops all three wave timers and, like
     * cancelStrobe, forces the light off through the toggle.
     */
    public void cancelSos() {
        if (isSosing) {
            wave = 0;
            isSosing = false;
            // Drops a pending start of the next wave, posted to haStrobe between waves.
            haStrobe.removeCallbacksAndMessages(null);
            if (sosTimer != null) {
                sosTimer.cancel();
                sosTimer.purge();
            }
            if (sosTimerWave2 != null) {
                sosTimerWave2.cancel();
                sosTimerWave2.purge();
            }
            if (sosTimerWave3 != null) {
                sosTimerWave3.cancel();
                sosTimerWave3.purge();

            }
            isFlashOn = true;
            linternaOnOff();
        }
    }

    /**
     * Shows the full stored countdown in the same HH:MM:SS form; the stored value must parse as an
     * integer. The text is set through runOnUiThread, so it is applied on the UI thread whichever
     * thread calls this.
     */
    public void resetCountDownText() {
        int time = Integer.valueOf(preferences.getStringData("timer"));
        final String s_time = String.format("%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvCountdown.setText(s_time);
            }
        });
    }


}
