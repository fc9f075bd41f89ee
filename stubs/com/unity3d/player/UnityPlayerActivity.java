// Stand-in for the Unity engine's player activity, which is not rebuilt here: a plain Activity
// that MoeNativeActivity opens after consent.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
