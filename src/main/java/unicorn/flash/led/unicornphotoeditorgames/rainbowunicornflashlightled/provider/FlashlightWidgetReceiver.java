/*
 * Toggles the device torch each time a broadcast reaches this receiver. Before touching the
 * camera, it redraws the home-screen widget button with the image for the state the toggle is
 * about to reach. The on/off flag and the camera handles are static, so they last only as long as
 * the process and are shared by every broadcast this receiver handles. On API 23 and above the
 * torch is driven through CameraManager.setTorchMode. Below that, the legacy Camera is opened, set
 * to torch flash mode and previewed, and it is kept in a static field so a later broadcast can
 * release it.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.provider;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.FlashlightWidgetProvider;
import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.R;

public class FlashlightWidgetReceiver extends BroadcastReceiver {

    /**
     * Legacy camera held open while the torch is on below API 23. It is null whenever that path
     * has the torch off.
     */
    private static Camera camera;
    /**
     * Torch state as this receiver last set it, starting false. It is a separate field from the
     * one in ShakeDetectService, so the two can disagree about whether the light is on.
     */
    private static boolean isLightOn = false;
    private static CameraManager camManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);

        // The image is chosen from the state before the toggle below: if the light is on now, it
        // is about to go off, so the off image is shown.
        if (isLightOn) {
            remoteViews.setImageViewResource(R.id.widgetBtn, R.drawable.btnoff);
        } else {
            remoteViews.setImageViewResource(R.id.widgetBtn, R.drawable.btnon);
        }
        // Every widget instance of FlashlightWidgetProvider gets the same RemoteViews.
        ComponentName thisWidget = new ComponentName(context, FlashlightWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, remoteViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("ContentValues", "camera2 selected");
            String cameraId;
            camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Example of the scan: for ids [A: back with flash, C: back with flash], C wins
                // because a later back match overwrites an earlier one. For [A: back with flash,
                // B: front with flash], B wins and the loop stops there.
                String[] listCameras = camManager.getCameraIdList();
                cameraId = null;
                // A back camera with flash is remembered; a front camera with flash ends the search
                for (String idCam : listCameras) {
                    CameraCharacteristics characteristics = camManager.getCameraCharacteristics(idCam);
                    int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = idCam;
                    } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = idCam;
                        break;
                    }
                }

                // The torch mode call uses the freshly found id, while the on/off decision uses
                // only the static flag.
                if (isLightOn) {
                    if (camManager != null) {

                        // With no camera with a flash, cameraId stays null and only the state flips.
                        if (cameraId != null)
                            camManager.setTorchMode(cameraId, false);
                        isLightOn = !isLightOn;
                    }
                } else {
                    if (cameraId != null)
                        camManager.setTorchMode(cameraId, true);
                    isLightOn = !isLightOn;
                }
            } catch (CameraAccessException e) {
                // On CameraAccessException the flag is left unchanged, so the next broadcast
                // attempts the same direction again.
                Toast.makeText(context, context.getResources().getString(R.string.cameraperms), Toast.LENGTH_LONG).show();
                e.printStackTrace();
                Log.e("ERROR CAMERA2: ", "" + e);
            }
        } else {
            Log.d("ContentValues", "camera1 selected");

            // When the flag is on but no Camera is held, nothing is released and the flag stays
            // true.
            if (isLightOn) {

                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    isLightOn = false;
                }
            } else {
                // Camera.open throws while another app holds the camera.
                try {
                    camera = Camera.open();
                } catch (RuntimeException e) {
                    camera = null;
                }
                if (camera == null) {
                    Toast.makeText(context, "NO CAMERA", Toast.LENGTH_SHORT).show();
                } else {
                    // Torch mode on the legacy API is set through the parameters and takes effect
                    // with the preview running. If either step throws, the camera is released and
                    // nulled so the next broadcast can try to open it again.
                    Camera.Parameters param = camera.getParameters();
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    try {
                        camera.setParameters(param);
                        camera.startPreview();
                        isLightOn = true;
                    } catch (Exception e) {
                        camera.release();
                        camera = null;
                        Toast.makeText(context, "NO FLASH", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }
}
