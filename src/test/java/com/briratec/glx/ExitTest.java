/*
 * Checks the app's exit and crash paths. Back on the main screen asks with a dialog; confirming
 * closes all open activities and sends download operation 106 to the service. An uncaught
 * exception is written to a log file and then passed on to the default handler that was set before
 * CrashHandler.init.
 */
package com.briratec.glx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.briratec.glx.activity.InformationDetailsActivity;
import com.briratec.glx.activity.MainActivity;
import com.briratec.glx.activity.SettingActivity;
import com.briratec.glx.util.CrashHandler;
import com.briratec.glx.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExitTest extends AppTestBase {

    @Test
    public void backAsksFirstAndYesClosesEveryScreenAndPausesDownloads() {
        MainActivity main = launch(MainActivity.class);
        // Three activities are open at once, so the exit must finish each of them and not just the
        // main one.
        Activity[] open = {main, launch(SettingActivity.class),
                launch(InformationDetailsActivity.class, new Intent().putExtra(InformationDetailsActivity.DETAIL_URL, "http://bbs.example"))};

        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        // The negative button must keep every screen open. Idling the main looper runs any posted
        // work before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : open) {
            assertFalse(activity.isFinishing());
        }

        main.onBackPressed();
        // The positive button must finish all three activities.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : open) {
            assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
        }
        List<Integer> operations = new ArrayList<Integer>();
        // Drains every service intent started so far; one of them must carry operation 106.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            operations.add(intent.getIntExtra("download_operation", 0));
        }
        assertTrue(operations.contains(106));
    }

    @Test
    public void anUncaughtExceptionIsLoggedToAFileAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<Throwable>();
        try {
            // The collector is installed before CrashHandler.init, so the crash handler has it to
            // pass the exception on to. The finally block restores the original handler for later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
            CrashHandler.getInstance().init(BaseApplication.getInstance());
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("crash for the log");
            });
            thread.start();
            // join returns only after the thread has died, and the uncaught handler runs before
            // that.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("crash for the log", handedOn.get(0).getMessage());
        File[] logs = new File(FileUtil.getLogPath(BaseApplication.getInstance())).listFiles();
        // There must be exactly one log file, holding the version, a device line and the exception
        // text.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("version=1.0 (1)") && log.contains("device=")
                && log.contains("IllegalStateException: crash for the log"));
    }
}
