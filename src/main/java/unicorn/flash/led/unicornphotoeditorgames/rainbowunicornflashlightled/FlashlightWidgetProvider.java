/*
 * Gives each placed flashlight widget a button whose tap broadcasts to FlashlightWidgetReceiver,
 * which does the toggling, so this provider only wires the click. One PendingIntent, built once
 * per update, serves every widget id passed in.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget. Its button sends a broadcast to FlashlightWidgetReceiver, which toggles the
 * torch and the widget's icon.
 */
public class FlashlightWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, FlashlightWidgetReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every update reuse one broadcast
        // PendingIntent rather than stacking new ones; FLAG_IMMUTABLE keeps holders from filling
        // in the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (int appWidgetId : appWidgetIds) {
            // A fresh RemoteViews for each id, since updateAppWidget replaces that widget's whole
            // layout with it.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
            views.setOnClickPendingIntent(R.id.widgetBtn, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
