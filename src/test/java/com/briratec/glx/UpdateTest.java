/*
 * Checks the update check against the base's server, whose reported version code and failure mode
 * each test sets. A newer version is offered when MainActivity starts, downloaded with a progress
 * dialog and handed to the installer as a VIEW intent. An equal version only toasts when checked
 * from Settings, and a failed check toasts the failure. Dialogs, toasts and started activities are
 * read through Robolectric's shadows, and each asynchronous step is waited for with runUntil.
 */
package com.briratec.glx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.briratec.glx.activity.MainActivity;
import com.briratec.glx.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /** Presses Settings' 版本检测 and waits until its dialog has closed. */
    private static SettingActivity checkFromSettings() {
        SettingActivity settings = launch(SettingActivity.class);
        settings.findViewById(R.id.btn_setting_version).performClick();
        // The progress dialog is captured before waiting, because dialogs shown later would
        // replace it as the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("版本检测中...", shadowOf((AlertDialog) progress).getMessage().toString());
        // The check has finished once this dialog has closed; callers then read the toast it left.
        runUntil(() -> !progress.isShowing());
        return settings;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // A reported version code of 2 is what makes the start offer an update; the equal-version
        // test does not set it and gets no offer.
        server.setUpdateVersionCode(2);
        launch(MainActivity.class);
        // The offer arrives asynchronously after the start's own check.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0", shadowOf(offer).getTitle().toString());
        // Accepting the offer starts the download, whose progress dialog becomes the latest one.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();

        // The installer intent is started only when the download ends, so it is polled for.
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must match the server's bytes for glx_update.apk exactly, so a lost or
        // repeated chunk fails here.
        assertArrayEquals(server.fileBytes("/files/glx_update.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The progress dialog must end at full progress and be closed.
        assertEquals("100%", ((TextView) download.findViewById(R.id.progress_percent)).getText().toString());
        assertEquals("100 KB/100 KB", ((TextView) download.findViewById(R.id.progress_number)).getText().toString());
        assertFalse(download.isShowing());
    }

    @Test
    public void anEqualVersionToastsInSettingsAndSaysNothingAtStart() {
        // Start first: with an equal version it must show nothing, which the toast count of 1
        // below confirms.
        launch(MainActivity.class);
        checkFromSettings();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aFailedCheckToastsTheFailure() {
        // From here every request is answered with 503.
        server.setFailing(true);
        checkFromSettings();
        assertEquals("版本检测失败", ShadowToast.getTextOfLatestToast());
    }
}
