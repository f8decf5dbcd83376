/*
 * Walks the user through the main screen's controls with a queue of highlighted tooltip steps.
 * verIntro looks up each control in the Activity's layout and builds one FancyShowCaseView per
 * control. Each step gets a title from string resources plus the same white border and dimmed
 * backdrop. The steps are then shown in queue order, one after another. Each step has its own
 * showOnce id from "a" to "h". getActivity unwraps a Context to the Activity inside it.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.shchurov.horizontalwheelview.HorizontalWheelView;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.R;

public class ShowIntro {

    private ImageView btnColor, btnStrobe, btnSettings, btnSos, btnstart, ivfondomain;
    private Context context;
    private LinearLayout timer;
    private HorizontalWheelView horizontalWheelView;

    /**
     * Stores only the context; views are looked up when verIntro runs, so the layout must be set
     * by then.
     */
    public ShowIntro(Context context) {
        this.context = context;
    }

    /**
     * context must itself be an Activity, because every lookup and builder casts it directly; only
     * the intro7 title goes through getActivity.
     */
    public void verIntro() {

        Activity activity = getActivity(context);
        btnstart = ((Activity) context).findViewById(R.id.btnstart);
        btnSos = ((Activity) context).findViewById(R.id.btnSos);
        btnStrobe = ((Activity) context).findViewById(R.id.btnStrobe);
        horizontalWheelView =  ((Activity) context).findViewById(R.id.horizontalWheelView);
        timer =  ((Activity) context).findViewById(R.id.timer);
        btnColor =  ((Activity) context).findViewById(R.id.btnColor);
        btnSettings =  ((Activity) context).findViewById(R.id.btnSettings);

        // First step, on the start button. The backdrop colour #E6000000 is black with alpha 0xE6,
        // which is 230 of 255.
        FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder((Activity) context)
                .title(context.getResources().getString(R.string.intro1))
                .titleGravity(Gravity.CENTER)
                .focusOn(btnstart)
                .focusBorderColor(Color.WHITE)
                .focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("a")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbtnSos = new FancyShowCaseView.Builder((Activity) context)
                .title(context.getResources().getString(R.string.intro3))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(btnSos)
                .focusBorderColor(Color.WHITE)
                .focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("b")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbtnStrobe = new FancyShowCaseView.Builder((Activity) context)
                .title(context.getResources().getString(R.string.intro4))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(btnStrobe)
                .focusBorderColor(Color.WHITE)
                .focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("c")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fshorizontalWheelView = new FancyShowCaseView.Builder((Activity) context)
                .title(context.getResources().getString(R.string.intro5))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(horizontalWheelView)
                .focusBorderColor(Color.WHITE)
                .focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("d")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsCounter = new FancyShowCaseView.Builder((Activity) context)
                .title(context.getResources().getString(R.string.intro6))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(timer)
                .focusBorderColor(Color.WHITE)
                .focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("e")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbtnColor = new FancyShowCaseView.Builder((Activity) context)
                .title(activity.getResources().getString(R.string.intro7))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(btnColor)
                .focusBorderColor(Color.WHITE)
                .focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("f")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbtnSettings = new FancyShowCaseView.Builder((Activity) context)
                .title(context.getResources().getString(R.string.intro8))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .enableAutoTextPosition()
                .focusOn(btnSettings)
                .focusBorderColor(Color.WHITE)
                .focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("g")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();


        // The closing step names no view to focus on and carries only the intro9 title.
        FancyShowCaseView fs_lastone = new FancyShowCaseView.Builder((Activity) context)
                .title(context.getResources().getString(R.string.intro9))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .enableAutoTextPosition()
                .showOnce("h")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        // The queue order differs from the build order: start, countdown, SOS, strobe, wheel,
        // settings, colour, and then the closing step.
        FancyShowCaseQueue mQueue = new FancyShowCaseQueue()
                .add(fancyShowCaseView)
                .add(fsCounter)
                .add(fsbtnSos)
                .add(fsbtnStrobe)
                .add(fshorizontalWheelView)
                .add(fsbtnSettings)
                .add(fsbtnColor)
                .add(fs_lastone);
        mQueue.show();

    }

    /**
     * Follows getBaseContext through ContextWrapper layers until it reaches an Activity. A
     * ContextThemeWrapper around an Activity returns that Activity. Null gives null, and so does a
     * chain ending in a context that is not a ContextWrapper, such as the application context's
     * base.
     */
    public Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }


}
