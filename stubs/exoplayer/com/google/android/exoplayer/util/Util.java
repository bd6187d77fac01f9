// Stand-in for ExoPlayer 1.x's Util, which no registry serves: only the member that the app reads.
package com.google.android.exoplayer.util;

import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;
}
