/*
 * Turns the system's close-system-dialogs broadcast into listener calls: startWatch registers one
 * receiver on the given context, and each broadcast's "reason" extra picks onHomePressed or
 * onHomeLongPressed, while any other reason is ignored. The receiver calls the listener with no
 * null check, so setOnHomePressedListener must come before a broadcast can arrive.
 */
package sk.daltenex.liekovka.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Sleduje stlacenie tlacidla Home: system to oznami zatvorenim systemovych dialogov s dovodom
 * "homekey", dlhe stlacenie (posledne aplikacie) s dovodom "recentapps"
 */
public class HomeWatcher
{
    private Context context;
    private OnHomePressedListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context)
    {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener)
    {
        this.listener = listener;
    }

    public void startWatch()
    {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch()
    {
        // Pairs with startWatch, because Android throws when asked to unregister a receiver that
        // is not registered.
        context.unregisterReceiver(receiver);
    }
}
