/*
 * Toggles the camera torch each time the widget's broadcast arrives, and redraws the widget
 * button. State lives in static fields, so it carries across broadcasts only while the process
 * stays alive, and it is separate from the flag FlashUtils keeps. From API 23 it switches torch
 * mode through CameraManager. Below that it holds the legacy Camera open with a running preview in
 * torch mode.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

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

public class FlashlightWidgetReceiver extends BroadcastReceiver {

    /**
     * Whether this receiver last turned the torch on. It starts false in each new process.
     */
    private static boolean isLightOn;
    private static Camera camera;
    private static CameraManager camManager;
    @Override
    public void onReceive(Context context, Intent intent) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);

        // The image is picked from the state before the toggle below, so the widget is updated
        // before the torch actually changes.
        if(isLightOn){
            views.setImageViewResource(R.id.widgetBtn, R.drawable.widgetlit);
        }else{
            views.setImageViewResource(R.id.widgetBtn, R.drawable.widgetlit_on);
        }

        ComponentName thisWidget = new ComponentName(context, FlashlightWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(thisWidget, views);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            Log.d("ContentValues", "camera2 selected");
            String cameraId = null;
            camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraList = camManager.getCameraIdList();
                // A back camera with a flash is recorded but the loop goes on, while a front
                // camera with a flash ends the loop at once and wins. With ids "0" back-with-flash
                // and "1" front-with-flash, cameraId ends as "1". With only back cameras, the last
                // one wins.
                for (String id : cameraList) {
                    CameraCharacteristics cam_attributes = camManager.getCameraCharacteristics(id);
                    int lensFacing = cam_attributes.get(CameraCharacteristics.LENS_FACING);

                    if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && cam_attributes.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = id;

                    }else{
                        if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT && cam_attributes.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)){
                            cameraId=id;
                            break;
                        }
                    }
                }
                if(isLightOn){
                    if(camManager!=null){
                        if(cameraId!=null)
                            camManager.setTorchMode(cameraId,false);
                        isLightOn=false;
                    }

                }else{
                    // isLightOn turns true even without a usable camera id, so the next broadcast
                    // takes the off path.
                    if(cameraId!=null)
                        camManager.setTorchMode(cameraId,true);
                    isLightOn=true;

                }


            } catch (CameraAccessException e) {
                // An access error leaves isLightOn unchanged.
                Toast.makeText(context,context.getResources().getString(R.string.cameraperms),Toast.LENGTH_LONG).show();
                e.printStackTrace();
                Log.e("ERROR CAMERA2: ",""+e);

            }
        } else {
            Log.d("ContentValues", "camera1 selected");
            if(isLightOn){
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    isLightOn=false;

                }

            }else{
                // On these API levels the torch stays lit only while the preview runs.
                // Camera.open throws while another app holds the camera.
                try {
                    camera = Camera.open();
                } catch (RuntimeException e) {
                    camera = null;
                }
                // Camera.open returns null when there is no back-facing camera, and the torch
                // state is left off.
                if (camera == null) {
                    Toast.makeText(context, "NO CAMERA", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Camera.Parameters p = camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    try {
                        camera.setParameters(p);
                        camera.startPreview();
                        isLightOn=true;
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
