// Stand-in for the Facebook SDK's entry point: Facebook sign-in is a service that is not rebuilt
// here, so there is nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
