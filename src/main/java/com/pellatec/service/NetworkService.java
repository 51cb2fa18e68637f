/*
 * Broadcast receiver whose onReceive returns at once, leaving each delivered intent unhandled.
 */
package com.pellatec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
