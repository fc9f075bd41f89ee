/*
 * Robolectric tests drive the launcher activity through its first-run consent dialog and its later
 * launches. Each test builds the activity with a chosen task-root flag, may press a button of the
 * latest alert dialog, and then inspects shadows. The checks cover which activity is started,
 * whether the launcher finishes, whether the process is killed, and what is stored under
 * "isFirstStart" in the "base" preferences.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MoeNativeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests read the stored consent state from the "base" file; contains() tells a key that was
     * never written apart from one written as false.
     */
    private final SharedPreferences base = context.getSharedPreferences("base", Context.MODE_PRIVATE);

    /** The manifest's launcher intent, which must name MoeNativeActivity. */
    private Intent launcherIntent() {
        // getLaunchIntentForPackage returns null when no launcher entry exists, so a wrong
        // manifest makes this helper fail.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MoeNativeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MoeNativeActivity launch(Intent intent, boolean taskRoot) {
        ActivityController<MoeNativeActivity> controller = Robolectric.buildActivity(MoeNativeActivity.class, intent);
        // The task-root flag is set before setup() runs create, start and resume, so the activity
        // already sees it during onCreate.
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        return controller.setup().get();
    }

    /** Clicks a button of the latest dialog; its listener runs once the main looper idles. */
    private AlertDialog click(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        // Callers get the dialog back so they can still check its dismissed state after the
        // listener has run.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void assertNothingStarted(MoeNativeActivity activity) {
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstLaunchRunsSetupAndShowsConsentDialog() {
        launch(launcherIntent(), true);

        // A log entry under each of the three tags shows that each setup call ran during onCreate,
        // before the dialog appeared.
        assertFalse(ShadowLog.getLogsForTag("SFclass").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("delaytoload").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("z").isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私协议", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("隐私政策发布日期∶2022年9月25日"));
        assertEquals("拒绝", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("同意", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Because the dialog is not cancelable, only its two buttons can close it; the back-press
        // test depends on this.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void acceptSavesConsentAndStartsPlayer() {
        MoeNativeActivity activity = launch(launcherIntent(), true);

        click(DialogInterface.BUTTON_POSITIVE);

        // The default of true means a missing key reads as a first start, so reading false here
        // proves that accepting wrote the key.
        assertFalse(base.getBoolean("isFirstStart", true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // resolveActivity returns a match only if the manifest declares the player activity, which
        // a real launch would need.
        assertNotNull(context.getPackageManager().resolveActivity(started, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refuseDismissesAndKillsProcessWithoutSaving() {
        MoeNativeActivity activity = launch(launcherIntent(), true);

        AlertDialog dialog = click(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // ShadowProcess only records the kill request, so the test process keeps running and can
        // make its assertions.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // contains() is used because a stored true would also read as a first start through
        // getBoolean.
        assertFalse(base.contains("isFirstStart"));
        assertNothingStarted(activity);
    }

    @Test
    public void backLeavesConsentDialogOpen() {
        MoeNativeActivity activity = launch(launcherIntent(), true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        dialog.onBackPressed();

        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(base.contains("isFirstStart"));
        assertNothingStarted(activity);
    }

    @Test
    public void laterLaunchStartsPlayerWithoutDialog() {
        // commit() writes synchronously, so the value is stored before onCreate reads it.
        base.edit().putBoolean("isFirstStart", false).commit();

        MoeNativeActivity activity = launch(launcherIntent(), true);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeScreenRelaunchOfRunningTaskFinishesAtOnce() {
        // A launcher intent on an activity that is not the task root is the case of tapping the
        // icon while the task already runs.
        MoeNativeActivity activity = launch(launcherIntent(), false);

        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNothingStarted(activity);
    }

    @Test
    public void nonRootStartWithoutActionGoesOnAsNormalStart() {
        // With the action cleared, the non-root activity is expected to go on past the early
        // finish and show the consent dialog.
        MoeNativeActivity activity = launch(launcherIntent().setAction(null), false);

        assertFalse(activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
