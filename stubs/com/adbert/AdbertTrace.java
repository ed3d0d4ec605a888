// Stand-in for the Adbert ad tracking SDK: no network, the call is logged.
package com.adbert;

import android.content.Context;
import android.util.Log;

public class AdbertTrace {

    public static void send(Context context, String gameId, String applyId) {
        Log.i("AdbertTrace", "send " + gameId + " " + applyId);
    }
}
