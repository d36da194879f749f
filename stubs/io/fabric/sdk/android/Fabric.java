package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric (the crash-reporting service is not served): logs the kits it starts. */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
        return new Fabric();
    }
}
