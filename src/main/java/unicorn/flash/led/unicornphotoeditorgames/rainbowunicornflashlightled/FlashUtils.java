/*
 * Drives the device torch and the patterns built on it: a plain on/off with an optional auto-off
 * countdown, a strobe and a repeating SOS. linternaOnOff is the single toggle the patterns go
 * through. It flips a static isFlashOn, so every instance, including the one DialogTimer creates,
 * shares the same torch state and camera. The countdown uses a java.util.Timer whose ticks update
 * tvCountdown on the UI thread, and strobe re-posts itself on a Handler. SOS chains three Timers
 * linked by Handler delays. cancelStrobe and cancelSos stop a pattern and force the torch off by
 * setting isFlashOn before one last toggle.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class FlashUtils{
    Context context;
    private ImageView btnStart;
    private TextView tvCountdown;
    /**
     * Static like isFlashOn and camManagerFlashUtils, so the open legacy camera and the torch flag
     * outlive any one instance.
     */
    private static Camera cameraFlashUtils;
    private static boolean isFlashOn;
    private static CameraManager camManagerFlashUtils;
    private Preferences preferences;
    private Timer timer;
    private int countTimer=0;
    private Handler haStrobe;
    private boolean isStrobing=false;
    /**
     * Strobe half-period. Each post toggles once, so 500 gives one on-off cycle per second.
     */
    public int milsconds=500;
    private boolean isSosing=false;
    /**
     * Counts SOS toggles: 0 to 5 are the first short group, 6 to 11 the long group, and 12 to 17
     * the last short group.
     */
    int wave=0;
    int wavemlscnds=800;
    private Timer sosTimer1,sosTimer2,sosTimer3;


    /**
     * The context must be an Activity with btnstart and tvCountdown in its layout. The Handler
     * binds to the looper of the thread running this constructor.
     */
    public FlashUtils(Context context){
        this.context=context;
        btnStart=((Activity)context).findViewById(R.id.btnstart);
        tvCountdown=((Activity)context).findViewById(R.id.tvCountdown);
        preferences=Preferences.getInstance(context, "flashlightunicorn");
        haStrobe = new Handler();

    }


    /**
     * Turning off cancels any countdown and, outside strobe and SOS, resets the label. Turning on
     * outside strobe and SOS starts a countdown from the saved "timer" seconds. View work goes
     * through runOnUiThread because the SOS timers call this from background Timer threads.
     */
    public  void linternaOnOff()
    {

        if(isFlashOn){
            ((Activity)context).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    btnStart.setImageResource(R.drawable.btnoff);
                }
            });

            if(timer!=null){

                timer.cancel();
            }
            // Strobe and SOS toggle constantly, so the label is left alone while they run.
            if(!(isSosing)&&!(isStrobing)) {
                resetCountDownText();
            }
        }else{
            ((Activity)context).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    btnStart.setImageResource(R.drawable.btnon);
                    if(!(isSosing)&&!(isStrobing)) {
                        timerCountDown(preferences.getStringData("timer"));
                    }

                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String cameraId = null;
            camManagerFlashUtils = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                if (camManagerFlashUtils != null) {
                    // With no break, the last back-facing camera with a flash wins. Unboxing a
                    // missing LENS_FACING or FLASH_INFO_AVAILABLE value throws
                    // NullPointerException, which the catch below handles.
                    for (String id : camManagerFlashUtils.getCameraIdList()) {
                        CameraCharacteristics cameraCharacteristics = camManagerFlashUtils.getCameraCharacteristics(id);
                        int lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                        if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                            cameraId = id;
                        }
                    }
                }

                if (isFlashOn) {
                    if (camManagerFlashUtils != null) {
                        if(cameraId!=null)
                            camManagerFlashUtils.setTorchMode(cameraId, false);
                        isFlashOn = false;
                    }
                } else {
                    // isFlashOn becomes true even when no torch camera was found, so the next call
                    // takes the off path.
                    if (camManagerFlashUtils != null&&cameraId!=null) {
                        camManagerFlashUtils.setTorchMode(cameraId, true);
                    }
                    isFlashOn = true;
                }
            } catch (CameraAccessException e) {
                Toast.makeText(context, context.getResources().getString(R.string.cameraperms),Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        } else {
            // Before API 23 the torch is lit through the legacy Camera, using torch flash mode
            // plus a running preview. The camera is released on the way off.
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
                // Camera.open throws while another app holds the camera.
                try {
                    cameraFlashUtils = Camera. open();
                } catch (RuntimeException e) {
                    cameraFlashUtils = null;
                }
                // Camera.open returns null when the device has no back-facing camera. Returning
                // here leaves isFlashOn false.
                if (cameraFlashUtils == null) {
                    Toast.makeText(context, "NO CAMERA DETECTED", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Camera.Parameters p = cameraFlashUtils.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    try {
                        cameraFlashUtils.setParameters(p);
                        cameraFlashUtils.startPreview();
                        isFlashOn = true;

                    } catch (Exception e) {
                        cameraFlashUtils.release();
                        cameraFlashUtils = null;
                        Toast.makeText( context, "NO FLASH", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * The first tick comes after one second, then one every second, each showing the remaining
     * time before decrementing it. With "3" the label reads 00:00:03, 00:00:02, 00:00:01 and
     * 00:00:00 on ticks one to four. The fourth tick drops the count below zero, cancels the timer
     * and toggles the torch off. The value must parse as an int.
     */
    private void timerCountDown(String timerValue){
        timer=new Timer();
        countTimer=Integer.valueOf(timerValue);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 3725 seconds is shown as 01:02:05.
                        final  String s_time=String.format("%02d:%02d:%02d", countTimer / 3600,(countTimer % 3600) / 60,countTimer % 60);
                        tvCountdown.setText(s_time);
                        countTimer--;
                        if(countTimer<0){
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
        },1000,1000);
    }

    /**
     * Stops SOS first so only one pattern runs. The posted runnable toggles and re-posts itself
     * every milsconds until cancelStrobe clears the Handler. A second call while strobing stops
     * it.
     */
    public void strobeOnOff(){
        cancelSos();
        if(!(isStrobing)){
            haStrobe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isStrobing=true;
                    linternaOnOff();
                    haStrobe.postDelayed(this, milsconds);
                }
            }, 0);
        }else{
            cancelStrobe();
        }
    }



    // SOS pattern: three short toggles pairs (800 ms), three long (1600 ms), three short again, then repeat
    public void sosOnOff(){
        // Stops strobe first. In phase one, sosTimer1 ticks every 800 ms starting at 0 and, on the
        // UI thread, toggles while wave goes from 0 to 5. At wave 6 it cancels itself and, after
        // wavemlscnds, starts sosTimer2.
        cancelStrobe();
        if(!(isSosing)){
    sosTimer1=new Timer();
            sosTimer1.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Set on the Timer thread at each phase-one tick, not when sosOnOff itself is
                // called.
                isSosing=true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
    if(wave<=5) {
    linternaOnOff();
    wave++;
    if(wave>5) {
        if(wave==6){
            // Once set, wavemlscnds stays 1600 for later cycles as well.
            wavemlscnds=1600;
        }
    sosTimer1.cancel();
    sosTimer1.purge();
    sosTimer1 = new Timer();
        ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                    // Posted inside runOnUiThread, to the main looper.
                    haStrobe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
        sosTimer2= new Timer();
        // Phase two runs every 1600 ms on the Timer thread and toggles while wave goes from 6 to
        // 11. At 12 it stops and, 1600 ms later through haStrobe, starts phase three.
        sosTimer2.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(wave<=11) {
                    linternaOnOff();
                    wave++;
                    if (wave > 11) {
                        sosTimer2.cancel();
                        sosTimer2.purge();
                        sosTimer2 = new Timer();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                haStrobe.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sosTimer3 = new Timer();
                                        // Phase three runs every 800 ms and toggles while wave
                                        // goes from 12 to 17. At 18 it resets wave and schedules a
                                        // restart 1600 ms later on the new sosTimer3.
                                        sosTimer3.scheduleAtFixedRate(new TimerTask() {
                                            @Override
                                            public void run() {
                                                if (wave <= 17) {
                                                    linternaOnOff();
                                                    wave++;
                                                    if(wave>17){
                                                        sosTimer3.cancel();
                                                        sosTimer3.purge();
                                                        sosTimer3= new Timer();
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                wave = 0;
                                                                sosTimer3.schedule(new TimerTask() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Cleared so the recursive sosOnOff call takes its
                                                                        // start branch instead of its cancel branch.
                                                                        isSosing=false;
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
},0,800);
            }else{
                cancelSos();
            }
        }

    /**
     * Removing every Handler message also drops any SOS phase start waiting on haStrobe. Setting
     * isFlashOn to true makes the final toggle switch off, whichever half-cycle the strobe stopped
     * in. Because isStrobing is already false, that toggle also resets the countdown label.
     */
    public void cancelStrobe(){
        if(isStrobing){
            haStrobe.removeCallbacksAndMessages(null);
            isStrobing=false;
            isFlashOn=true;
            linternaOnOff();
        }
    }


    /**
     * sosTimer3 is reassigned before the restart is scheduled on it, so cancelling it here also
     * drops a pending restart. Like cancelStrobe, it sets isFlashOn to true so the last toggle
     * turns the torch off.
     */
    public void cancelSos(){
        if(isSosing){
            wave = 0;
            isSosing=false;
            // Drops a pending start of the next phase, posted to haStrobe between phases.
            haStrobe.removeCallbacksAndMessages(null);
            if(sosTimer1!=null){
                sosTimer1.cancel();
                sosTimer1.purge();
            }
            if(sosTimer2!=null){
                sosTimer2.cancel();
                sosTimer2.purge();
            }
            if(sosTimer3!=null){
            sosTimer3.cancel();
            sosTimer3.purge();
            }
            isFlashOn=true;
            linternaOnOff();
        }
    }



   /**
    * Reads the saved seconds, which must parse as an int, and posts the HH:MM:SS text to the UI
    * thread, so it can be called from any thread.
    */
   public void resetCountDownText(){
        int segundosTimer=Integer.valueOf(preferences.getStringData("timer"));
       final String s_time=String.format("%02d:%02d:%02d", segundosTimer / 3600,(segundosTimer % 3600) / 60,segundosTimer % 60);
       ((Activity) context).runOnUiThread(new Runnable() {
           @Override
           public void run() {
               tvCountdown.setText(s_time);
           }
       });

   }
}
