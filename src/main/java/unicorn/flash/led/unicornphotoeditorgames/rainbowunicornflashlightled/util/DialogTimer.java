/*
 * Shows a bottom sheet where the user edits the timer value kept in preferences under "timer".
 * Confirming saves non-empty text and asks FlashUtils to reset its countdown text. Both buttons
 * close the sheet, while touching outside does not, and neither does the back key. The
 * constructor's context must be an Activity, because it is cast to one for the dialog.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.R;

public class DialogTimer {

    private Preferences preferences;
    Context context;
    FlashUtils flashUtils;

    public DialogTimer(Context context) {
        this.context = context;
         preferences = Preferences.getInstance(context, "flashlightunicorn");

        // The constructor builds its own FlashUtils from the same context, so resetCountDownText
        // acts on that instance.
        flashUtils = new FlashUtils(context);
    }

    public void showDialogTime() {
        final BottomSheetDialog bottomDialogTimer = new BottomSheetDialog((Activity) context);
        bottomDialogTimer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomDialogTimer.setContentView(R.layout.dialog_timer);
        bottomDialogTimer.setCanceledOnTouchOutside(false);
        bottomDialogTimer.setCancelable(false);
        final EditText etTime = bottomDialogTimer.findViewById(R.id.etTime);
        // The field is prefilled with the stored value, so confirming without edits writes the
        // same value back.
        etTime.setText(preferences.getStringData("timer"));
        bottomDialogTimer.show();
        Button button = bottomDialogTimer.findViewById(R.id.btnconfirmaDialog);
        button.setText(context.getResources().getString(R.string.confirmar));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = etTime.getText().toString();
                // Empty text leaves the stored timer unchanged. The text is not checked to be a
                // number here.
                if (time.length() > 0) {
                    preferences.saveStringData("timer", time);
                    flashUtils.resetCountDownText();
                }
                // Dismissal happens whether or not anything was saved.
                bottomDialogTimer.dismiss();
            }
        });
        Button btncancelaDialog = bottomDialogTimer.findViewById(R.id.btncancelaDialog);
        btncancelaDialog.setText(context.getResources().getString(R.string.cancelar));
        btncancelaDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialogTimer.dismiss();
            }
        });
    }
}
