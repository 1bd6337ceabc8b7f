/*
 * Starts SchedulerEventService every time any broadcast reaches this receiver, whatever its
 * action.
 */
package com.belbezo.drivertaxinova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SchedulerEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent eventService = new Intent(ctx, SchedulerEventService.class);
        ctx.startService(eventService);
    }
}
