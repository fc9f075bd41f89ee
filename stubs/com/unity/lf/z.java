// Stand-in for outside set-up code whose work the project does not show; it only lets
// MoeNativeActivity.onCreate go on.
package com.unity.lf;

import android.content.Context;
import android.util.Log;

public class z {
    public static void r(Context context) {
        Log.i("z", "r");
    }
}
