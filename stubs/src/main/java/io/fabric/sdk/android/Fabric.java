// Stand-in for the Fabric SDK (io.fabric.sdk.android), whose servers cannot be reached here:
// starting it with its kits starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
