/*
 * Drives the game download flow through the settings list and the main list against the test
 * server. The tests check button texts, the downloaded bytes, notifications, the install intent,
 * the download logs and the Range headers the server saw. Rows are looked up again through the
 * adapter each time, because row() builds a fresh view on every call, and runUntil waits for each
 * asynchronous change. Chunk delays slow the server enough for in-between button states to be
 * seen, and setting the delay back to 0 lets the rest finish quickly.
 */
package com.briratec.glx;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.glx.activity.MainActivity;
import com.briratec.glx.activity.SettingActivity;
import com.briratec.glx.download.DownloadData;
import com.briratec.glx.download.DownloadHelper;
import com.briratec.glx.download.DownloadService;
import com.briratec.glx.download.NetWorkReceiver;
import com.briratec.glx.model.GameModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.app.AppManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    private static final String GAME1 = "星舟拾光";

    /**
     * Waits until all three game rows are bound before returning the list.
     */
    private static ListView games(SettingActivity settings) {
        ListView list = (ListView) settings.findViewById(R.id.xlv_setting_list);
        runUntil(() -> rowTexts(list, R.id.tv_item_game_name).size() == 3);
        return list;
    }

    /**
     * Returns the download button inside the named game's row. It is a new view on each call, so
     * it shows the current state.
     */
    private static TextView button(ListView list, String game) {
        return (TextView) row(list, R.id.tv_item_game_name, game).findViewById(R.id.tv_item_game_download);
    }

    /**
     * Polls until the game's button shows that text, within runUntil's 15000 ms limit.
     */
    private static void awaitButton(ListView list, String game, String text) {
        runUntil(() -> text.equals(button(list, game).getText().toString()));
    }

    private String url(String file) {
        return server.baseUrl() + "/files/" + file;
    }

    /**
     * Builds the file path from the directory and name that the download DAO stores for that url.
     * The record must already exist.
     */
    private static File file(String url) {
        DownloadData data = DownloadService.getDownloadDao().getDownloadData(url);
        return new File(data.getFileDir(), data.getFileName());
    }

    /**
     * Sends an operation code to DownloadService through a startService intent carrying the
     * download_operation extra.
     */
    private static void operate(int operation) {
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, DownloadService.class).putExtra("download_operation", operation));
    }

    @Test
    public void aGameDownloadsToItsFileWithItsNotificationAndOffersTheInstall() throws Exception {
        // A 5 ms delay per chunk keeps the download running long enough to see 暂停 and the single
        // notification.
        server.setChunkDelayMillis(5);
        SettingActivity settings = launch(SettingActivity.class);
        ListView list = games(settings);
        assertEquals("下载", button(list, GAME1).getText().toString());
        button(list, GAME1).performClick();
        awaitButton(list, GAME1, "暂停");
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // There must be one notification while downloading and none once the download completes.
        runUntil(() -> shadowOf(notifications).size() == 1);

        awaitButton(list, GAME1, "安装");
        runUntil(() -> shadowOf(notifications).size() == 0);
        // The saved file must equal the server's bytes exactly.
        assertArrayEquals(server.fileBytes("/files/game1.apk"), Files.readAllBytes(file(url("game1.apk")).toPath()));
        // Completion starts an install intent for the saved file, typed as an Android package.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file(url("game1.apk")).getAbsolutePath(), install.getData().getPath());
        // There must be exactly one log, of type complete, carrying the game's subject id, its url
        // and the app fields.
        runUntil(() -> server.logs().size() == 1);
        Map<String, String> log = server.logs().get(0);
        assertEquals("complete", log.get("type"));
        assertEquals("101", log.get("res_subject_id"));
        assertEquals(url("game1.apk"), log.get("url"));
        assertEquals("1.1.0", log.get("app_version_name"));
        assertEquals("official", log.get("channel"));
        assertEquals("1", log.get("momo_version_code"));
    }

    @Test
    public void eachDownloadLogHandsItsConnectionBack() {
        // More logs than the client keeps connections for one server.
        for (int i = 0; i < 12; i++) {
            HttpRequestUtil.sendDownloadLog("device", "official", "101", url("game1.apk"), "1.1.0", "1", "click");
        }
        // All 12 sends must reach the server within runUntil's limit.
        runUntil(() -> server.logs().size() == 12);
    }

    @Test
    public void aPausedDownloadGoesOnFromTheBytesOnDisk() throws Exception {
        // A 20 ms delay per chunk leaves time to pause midway. Waiting for more than 20000 bytes
        // makes sure some data is on disk before the pause.
        server.setChunkDelayMillis(20);
        ListView list = games(launch(SettingActivity.class));
        button(list, GAME1).performClick();
        runUntil(() -> DownloadHelper.getFileDownloader(url("game1.apk")) != null
                && DownloadHelper.getFileDownloader(url("game1.apk")).getDownloadData().getDownLength() > 20000);
        button(list, GAME1).performClick();
        awaitButton(list, GAME1, "继续");
        // The partial file must be larger than empty and smaller than the full size, so the resume
        // has something to continue from.
        long kept = file(url("game1.apk")).length();
        assertTrue(kept > 0 && kept < server.fileBytes("/files/game1.apk").length);

        server.setChunkDelayMillis(0);
        button(list, GAME1).performClick();
        awaitButton(list, GAME1, "安装");
        // The first request carried no Range header, and the resume asked from the kept length.
        // For example, with 24576 bytes kept it sends bytes=24576-.
        assertEquals(List.of("", "bytes=" + kept + "-"), server.rangeHeaders());
        assertArrayEquals(server.fileBytes("/files/game1.apk"), Files.readAllBytes(file(url("game1.apk")).toPath()));
    }

    @Test
    public void pauseAllAndALostNetworkStopDownloadsAndTheNetworkBringsThemBack() {
        server.setChunkDelayMillis(20);
        ListView list = games(launch(SettingActivity.class));
        button(list, GAME1).performClick();
        awaitButton(list, GAME1, "暂停");
        // Operation 106, sent to the service, must move the running download to 继续.
        operate(106);
        awaitButton(list, GAME1, "继续");

        button(list, GAME1).performClick();
        awaitButton(list, GAME1, "暂停");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the receiver is called directly with a connectivity broadcast
        // and must pause the download.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new NetWorkReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitButton(list, GAME1, "继续");

        server.setChunkDelayMillis(0);
        // A connected Wi-Fi network and a second broadcast must resume the download to completion.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetWorkReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitButton(list, GAME1, "安装");
    }

    @Test
    public void theAdRowLogsAClickStartsItsGameOnceAndOpensSettings() {
        server.setChunkDelayMillis(20);
        MainActivity main = launch(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.xlv_action_list);
        // Waits for 13 adapter rows, with the item at position 6 loaded, before taking that row's
        // view.
        runUntil(() -> list.getAdapter().getCount() == 13 && list.getAdapter().getItem(1 + 5) != null);
        View ad = list.getAdapter().getView(1 + 5, null, list);

        // The first click opens SettingActivity, starts game4's downloader and sends one click log
        // for subject 104.
        ad.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        runUntil(() -> DownloadHelper.getFileDownloader(url("game4.apk")) != null && server.logs().size() == 1);
        assertEquals("click", server.logs().get(0).get("type"));
        assertEquals("104", server.logs().get(0).get("res_subject_id"));
        // A second click while the download runs must start no further service.
        ad.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // Once the downloader is gone, a third click starts an activity but still no service.
        runUntil(() -> DownloadHelper.getFileDownloader(url("game4.apk")) == null);
        server.setChunkDelayMillis(0);
        ad.performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void downloadedGamesComeFirstOnceAndInstalledGamesOpenOrUpdate() {
        GameModel game = new GameModel();
        game.setId("103");
        game.setName("霓虹赛道");
        game.setUrl(url("game3.apk"));
        // Saves a download record for game3 before the list opens.
        DownloadService.getDownloadDao().save(DownloadHelper.initDownloadData(game, 1));
        PackageInfo older = new PackageInfo();
        older.packageName = "com.example.game1";
        older.versionName = "1.0.9";
        PackageInfo current = new PackageInfo();
        current.packageName = "com.example.game2";
        current.versionName = "1.2.0";
        // game1 is installed at 1.0.9 and game2 at 1.2.0. initInstalledAppList is called after
        // both installs so the app reads them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(older);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(current);
        AppManager.initInstalledAppList(RuntimeEnvironment.getApplication());

        ListView list = games(launch(SettingActivity.class));
        // The game with a saved download is listed first. Its button must read 继续, 星舟拾光's 更新 and
        // 豆苗农园's 打开.
        assertEquals(List.of("霓虹赛道", "星舟拾光", "豆苗农园"), rowTexts(list, R.id.tv_item_game_name));
        assertEquals(List.of("继续", "更新", "打开"), rowTexts(list, R.id.tv_item_game_download));
    }
}
