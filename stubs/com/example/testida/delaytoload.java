// Stand-in for outside start-up code whose work the project does not show; it only lets
// MoeNativeActivity.onCreate go on.
package com.example.testida;

import android.util.Log;

public class delaytoload {
    public static void startup(boolean enabled) {
        Log.i("delaytoload", "startup " + enabled);
    }
}
