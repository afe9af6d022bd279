/*
 * Re-creates the word-of-day alarm when this receiver fires, reading its setting from TLStorage
 * under "wod_notification".
 */
package com.dalravik.russiandictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalravik.russiandictionary.utility.TLStorage;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "BootComplete";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG,"Boot Completed...");
        TLStorage sto =  new TLStorage(context);
        String alarmTime = sto.getValueString("wod_notification");
        // An empty stored value falls back to "8"; the value must parse as an int or parseInt
        // throws, and the last argument passed is 0.
        alarmTime = alarmTime.isEmpty() ? "8" : alarmTime;

        WordOfDayAlarm.createAlarm(context,Integer.parseInt(alarmTime),0);

    }
}
