/*
 * Runs a one-time guided tour over the main screen's controls with FancyShowCaseView. It builds
 * seven overlays, each focused on one view with its own text, and queues them so they appear one
 * after another. Each overlay has a unique showOnce id, so one already shown is skipped on later
 * calls. The context must be the Activity whose layout holds these views, because it is cast to
 * Activity to find them.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;

import com.github.shchurov.horizontalwheelview.HorizontalWheelView;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

public class ShowIntro {
    private ImageView btnstart, btnColor,ivfondomain,btnSos,btnStrobe;
    private HorizontalWheelView horizontalWheelView;
    private Context context;
    private ImageView bateria;
    private ImageView btnSettings;

    public ShowIntro(Context ctx){
        this.context = ctx;
    }

    public void verIntro() {
        // The unwrapped activity is used only for the colour-button title; all other lookups cast
        // the context directly.
        Activity activity = getActivity(this.context);

        // The direct cast throws ClassCastException unless the given context is itself an
        // Activity.
        btnstart = ((Activity) context).findViewById(R.id.btnstart);
        btnSos = ((Activity) context).findViewById(R.id.btnSos);
        btnStrobe = ((Activity) context).findViewById(R.id.btnStrobe);
        horizontalWheelView = ((Activity) context).findViewById(R.id.horizontalWheelView);
        bateria = ((Activity) context).findViewById(R.id.bateria);
        btnColor = ((Activity) context).findViewById(R.id.btnColor);
        btnSettings = ((Activity) context).findViewById(R.id.btnSettings);

        FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder((Activity)context)
                .title((context.getResources().getString(R.string.intro1)))
                .titleGravity(Gravity.TOP)
                .focusOn(btnstart)
                .focusBorderColor(Color.WHITE).focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("a")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbtnSos = new FancyShowCaseView.Builder((Activity)context)
                .title(context.getResources().getString(R.string.intro3))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(btnSos)
                .focusBorderColor(Color.WHITE).focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("b")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbtnStrobe = new FancyShowCaseView.Builder((Activity)context)
                .title(context.getResources().getString(R.string.intro4))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(btnStrobe)
                .focusBorderColor(Color.WHITE).focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("c")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fshorizontalWheelView = new FancyShowCaseView.Builder((Activity)context)
                .title(context.getResources().getString(R.string.intro5))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(horizontalWheelView)
                .focusBorderColor(Color.WHITE).focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("d")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbateria = new FancyShowCaseView.Builder((Activity)context)
                .title(context.getResources().getString(R.string.intro6))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(bateria)
                .focusBorderColor(Color.WHITE).focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("e")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbtnColor = new FancyShowCaseView.Builder((Activity)context)
                .title(activity.getResources().getString(R.string.intro7))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .focusOn(btnColor)
                .focusBorderColor(Color.WHITE).focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("f")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        FancyShowCaseView fsbtnSettings = new FancyShowCaseView.Builder((Activity)context)
                .title(context.getResources().getString(R.string.intro8))
                .titleGravity(Gravity.CENTER)
                .enableAutoTextPosition()
                .enableAutoTextPosition()
                .focusOn(btnSettings)
                .focusBorderColor(Color.WHITE).focusBorderSize(2)
                .focusCircleRadiusFactor(0.7)
                .showOnce("g")
                .backgroundColor(Color.parseColor("#E6000000"))
                .build();

        // Overlays are shown in the order added.
        FancyShowCaseQueue queue = new FancyShowCaseQueue()
                .add(fancyShowCaseView)
                .add(fsbtnSos)
                .add(fsbtnStrobe)
                .add(fshorizontalWheelView)
                .add(fsbateria)
                .add(fsbtnColor)
                .add(fsbtnSettings);
        // Shows the queued overlays one at a time in the order they were added, each after the
        // previous one closes.
        queue.show();


    }
    /**
     * Walks down the ContextWrapper chain until it reaches an Activity. For example, a theme
     * wrapper around an activity returns that activity through getBaseContext. A null context, or
     * a chain that ends in a non-wrapper, returns null.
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
