// Stand-in for the legacy C2DM push library's receiver base: push registration and message
// broadcasts are only logged (there is no push service here).
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class C2DMBaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("C2DM", "push broadcast " + intent.getAction() + " " + intent.getExtras());
    }
}
