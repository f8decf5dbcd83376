/*
 * Checks that tapping the home-screen widget turns the torch on and shows the lit icon, and that a
 * second tap turns it off and brings back the unlit one. The WidgetHost shadow is what lets
 * updates addressed to the provider's ComponentName reach the widget created here, so the icon
 * checks can see them.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Config puts WidgetHost in place of the stock shadow for every test in this class.
 */
@Config(shadows = FlashlightWidgetTest.WidgetHost.class)
public class FlashlightWidgetTest extends AppTest {

    /**
     * Robolectric's widget host leaves out updates addressed to a provider; this applies them to
     * each of its widgets, as a launcher does.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the per-id overload the stock shadow does handle, passing all ids bound
            // to the provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void tappingWidgetTogglesTorchAndIcon() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(FlashlightWidgetProvider.class, R.layout.widgetlayout);
        View widget = shadowOf(manager).getViewFor(id);

        widget.findViewById(R.id.widgetBtn).performClick();
        // The click sends a broadcast; idle(0) runs the receiver on the main looper before the
        // torch is checked.
        idle(0);
        assertTrue(torchOn());
        // The view is fetched again after the update, so the check reads the views as last
        // applied, not the ones clicked.
        ImageView button = shadowOf(manager).getViewFor(id).findViewById(R.id.widgetBtn);
        assertEquals(R.drawable.widgetlit_on, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        idle(0);
        assertFalse(torchOn());
        button = shadowOf(manager).getViewFor(id).findViewById(R.id.widgetBtn);
        assertEquals(R.drawable.widgetlit, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
