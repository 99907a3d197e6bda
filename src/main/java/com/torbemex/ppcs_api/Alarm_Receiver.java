/*
 * Handles two broadcasts. One is the repeating "timer" alarm that DPS_Service arms around each
 * blocking receive; it calls DPS_API.DPS_DeInitialize once the last-alive value passes 40. The
 * other is boot completion, which starts DPS_Service.
 */
package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drarivan.WipnClientDPS.lgWipnDps;

public class Alarm_Receiver extends BroadcastReceiver {
    public void onReceive(final Context context, Intent intent) {
        Bundle b;
        b = intent.getExtras();
        if (b != null) {
            String msg = (String) b.get("msg");
            if (msg != null && msg.equals("timer")) {
                int[] n32LastAliveTime = new int[1];
                // DPS_GetLastAliveTime fills the one-element array; a nonzero return skips both
                // the log line and the threshold check.
                if (DPS_API.DPS_GetLastAliveTime(n32LastAliveTime) == 0) {
                    lgWipnDps.writeToFile(context, "Timer - LastAliveTime: " + n32LastAliveTime[0]);
                    if (n32LastAliveTime[0] > 40) {
                        DPS_API.DPS_DeInitialize();
                    }
                }
            }
        }
        // The action check runs even after the timer branch, but the alarm intent is built with no
        // action, so only a boot broadcast reaches startService.
        final String intentAction = intent.getAction();
        if (intentAction != null) {
            final String TAG = Alarm_Receiver.class.getSimpleName();
            Log.w(TAG, intentAction);
            if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
                lgWipnDps.writeToFile(context, "Timer - ACTION_BOOT_COMPLETED");
                context.startService(new Intent(context, DPS_Service.class));
            }
        }
    }
}
