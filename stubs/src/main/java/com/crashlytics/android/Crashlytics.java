// Stand-in for Crashlytics (com.crashlytics.android), whose servers cannot be reached here: a
// Fabric kit that reports no crash.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
