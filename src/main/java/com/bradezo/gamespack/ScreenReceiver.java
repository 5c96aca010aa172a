/*
 * Static flag set by screen-off and cleared by screen-on broadcasts; other actions leave it
 * unchanged, and it reads false until the first screen-off arrives.
 */
package com.bradezo.gamespack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps whether the screen was last turned off. */
public class ScreenReceiver extends BroadcastReceiver {
    public static boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOff = true;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOff = false;
        }
    }
}
