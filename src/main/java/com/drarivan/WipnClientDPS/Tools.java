package com.drarivan.WipnClientDPS;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Reads the application's manifest meta-data (DPS_SERVER, DPS_PORT, DPS_KEY) for lgWipnDps and
 * DPS_Service.
 */
public class Tools {
    private static final String TAG = "Tools";

    private static Bundle getMetaData(Context context) {
        if (context == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaData: " + e);
            return null;
        }
    }

    /** The value as text (aapt stores a numeric value as a number), or null when it is missing. */
    public static String getStringMetaData(Context context, String name) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(name);
        return value == null ? null : String.valueOf(value);
    }

    /** The value as a number, or 0 when it is missing or not a number. */
    public static int getIntMetaData(Context context, String name) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(name);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "getIntMetaData " + name + ": " + value);
            }
        }
        return 0;
    }
}
