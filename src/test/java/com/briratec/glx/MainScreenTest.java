/*
 * Robolectric tests of the main screen and of application start-up. The first launches
 * MainActivity and waits for the first tab's list to fill. It then compares the five tab labels
 * and the row titles with the first news page that NewsTabsTest.newsTitles reads from the same
 * server the app uses. The second checks the state application start leaves behind: stored channel
 * and language, an initialised image loader, the clean flag, a download directory and a started
 * DownloadService.
 */
package com.briratec.glx;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.briratec.glx.activity.MainActivity;
import com.briratec.glx.download.DownloadService;
import com.briratec.glx.util.FileUtil;
import com.briratec.glx.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsFiveTabsAndTheFirstTabsRowsFromTheServer() throws Exception {
        MainActivity main = launch(MainActivity.class);
        final ListView list = (ListView) main.findViewById(R.id.xlv_action_list);
        // More than ten adapter entries means the first page of stories has arrived, since the
        // header and footer count as entries too.
        runUntil(() -> list.getAdapter().getCount() > 10);

        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each label is read from the name TextView inside that tab's indicator view, in tab
            // order.
            labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_item_main_tab_name)).getText().toString());
        }
        assertEquals(List.of("活动", "攻略", "资讯", "模拟卡", "图鉴"), labels);
        assertEquals(NewsTabsTest.newsTitles(this, "活动", 1), rowTexts(list, R.id.tv_item_strategy_content));
    }

    @Test
    public void applicationStartSetsUpPreferencesFoldersImagesAndTheDownloadService() {
        BaseApplication app = BaseApplication.getInstance();
        assertEquals("official", PreferencesUtil.getChannel());
        assertEquals(java.util.Locale.getDefault().toString(), PreferencesUtil.getLanguage());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(PreferencesUtil.getClean());
        assertTrue(new File(FileUtil.getDownloadPath(app)).isDirectory());
        // getNextStartedService hands back the earliest service start not yet consumed, so
        // DownloadService must be the first service the application starts.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
    }
}
