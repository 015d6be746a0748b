// Stand-in for the Fabric SDK (io.fabric.sdk.android), whose servers cannot be reached here: what
// a Fabric add-on such as Crashlytics is.
package io.fabric.sdk.android;

public abstract class Kit {
}
