/*
 * Shows a modal dialog where the user enters the countdown length in seconds, stored as text under
 * the "timer" key of the "flashlightunicorn" preferences. Every edit is written through at once
 * and shown as HH:MM:SS. Confirm keeps the value and refreshes the main countdown label through a
 * FlashUtils bound to the same Activity. Cancel writes back the value that was read when the
 * dialog opened.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


public class DialogTimer {
    Context context;
    FlashUtils flashUtils;
    private Preferences preferences;

    /**
     * The context must be an Activity holding the btnstart and tvCountdown views, because
     * FlashUtils casts it and looks them up.
     */
    public DialogTimer(Context context){
        this.context=context;
        preferences=Preferences.getInstance(context, "flashlightunicorn");
        flashUtils= new FlashUtils(context);
    }

    public void showDialogTime(){
        final Dialog bottomDialogTimer = new Dialog((Activity) context);
        bottomDialogTimer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomDialogTimer.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        bottomDialogTimer.setContentView(R.layout.dialog_timer);
        bottomDialogTimer.setCanceledOnTouchOutside(false);
        // Back-key and outside-tap dismissal are blocked, so the dialog closes only through
        // Confirm or Cancel, and Cancel's restore cannot be bypassed that way.
        bottomDialogTimer.setCancelable(false);



        // Cancel puts this value back.
        final String timerAnterior = preferences.getStringData("timer");
        final TextView etTime2 = bottomDialogTimer.findViewById(R.id.etTime2);
        final EditText etTime = bottomDialogTimer.findViewById(R.id.etTime);
        etTime.addTextChangedListener(new TextChangedListener<EditText>(etTime) {
            @Override
            public void onTextChanged(EditText target, Editable s) {
                if(etTime.getText().toString().length()==0) {
                    preferences.saveStringData("timer", "0");
                    etTime2.setText(formatSeconds(0));
                }else {
                    // Each edit is saved at once; Cancel restores the value from before.
                    preferences.saveStringData("timer", etTime.getText().toString());

                    // The stored text is parsed as an int, so it must hold a whole number within
                    // int range.
                    int segundos = Integer.parseInt(preferences.getStringData("timer"));
                    etTime2.setText(formatSeconds(segundos));
                }
            }
        });


        bottomDialogTimer.show();

        Button confirma = bottomDialogTimer.findViewById(R.id.btnconfirmaDialog);
        confirma.setText(context.getResources().getString(R.string.confirmar));
        confirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Writes the field's text again so the saved value matches what is shown. Empty
                // text is stored as "0".
                String get_timer_value=etTime.getText().toString();
                if(get_timer_value.length()>0){
                    preferences.saveStringData("timer",get_timer_value);
                    flashUtils.resetCountDownText();
                }else{
                    preferences.saveStringData("timer","0");
                    flashUtils.resetCountDownText();
                }

                bottomDialogTimer.dismiss();
            }
        });

        Button cancela = bottomDialogTimer.findViewById(R.id.btncancelaDialog);
        cancela.setText(context.getResources().getString(R.string.cancelar));
        cancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.saveStringData("timer", timerAnterior);
                bottomDialogTimer.dismiss();
            }
        });



    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits. For
     * 3725, hours is 1 and 125 seconds remain, giving 2 minutes and 5 seconds, so the result is
     * "01:02:05". Hours of 100 or more print with three or more digits.
     */
    public static String formatSeconds(int timeInSeconds)
    {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String formattedTime = "";
        if (hours < 10)
            formattedTime += "0";
        formattedTime += hours + ":";

        if (minutes < 10)
            formattedTime += "0";
        formattedTime += minutes + ":";

        if (seconds < 10)
            formattedTime += "0";
        formattedTime += seconds ;

        return formattedTime;
    }

}
