// Stand-in for the maps library's initializer: there is no map service to set up here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void initialize(Context context) {
    }
}
