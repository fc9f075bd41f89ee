// Stand-in for outside set-up code whose work the project does not show; it only lets
// MoeNativeActivity.onCreate go on. It does not open, unpack or decode the named file.
package com.file;

import android.content.Context;
import android.util.Log;

public class SFclass {
    public static void init(Context context, String fileName, int mode) {
        Log.i("SFclass", "init " + fileName + " " + mode);
    }
}
