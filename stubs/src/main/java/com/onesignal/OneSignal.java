// Stand-in for the OneSignal push SDK (com.onesignal), whose push servers cannot be reached here:
// starting it registers nothing, so no notification ever arrives.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
        }
    }
}
