/*
 * Receives broadcasts without acting on any of them.
 */
package com.ixlerel.dev529041.app730842;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
