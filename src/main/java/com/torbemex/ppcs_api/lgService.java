/*
 * Bound-only helper: onBind returns a new LocalBinder whose getService hands back this instance,
 * through which DPS_Service calls startForeground on it during CoverServiceConnection.
 */
package com.torbemex.ppcs_api;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class lgService extends Service {
    private static final String TAG = "lgService";

    public class LocalBinder extends Binder {
        public lgService getService() {
            return lgService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, " onBind()");
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " onDestroy()");
    }
}
