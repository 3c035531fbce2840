/*
 * Robolectric tests of MainActivity's three news tabs, the simulator tab, the title-bar buttons
 * and DateUtil's date texts. Expected rows are not written into the tests: news and newsTitles
 * read the same getNews pages from the server that the app reads, and the tests compare them with
 * rowTexts of the lists. openTab clicks a tab and waits for its list to fill, and pull feeds touch
 * events that drag a list down. The error tests switch the server to failing or stalling before or
 * during a load, then check the error view and how the screen recovers.
 */
package com.briratec.glx;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briratec.glx.activity.ActionDetailsActivity;
import com.briratec.glx.activity.InformationDetailsActivity;
import com.briratec.glx.activity.MainActivity;
import com.briratec.glx.activity.SettingActivity;
import com.briratec.glx.activity.StrategyDetailsActivity;
import com.briratec.glx.util.DateUtil;
import com.briratec.glx.view.XListView;

import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTabsTest extends AppTestBase {

    /**
     * Fetches one page of ten stories of the given type and returns its data.dataList array. The
     * type is URL-encoded as UTF-8 because the type strings are not ASCII.
     */
    static JSONArray news(AppTestBase test, String type, int page) throws Exception {
        return JSON.parseObject(test.serverGet("/wiki/glx/getNews?pageSize=10&pageIndex=" + page
                + "&type=" + URLEncoder.encode(type, StandardCharsets.UTF_8))).getJSONObject("data").getJSONArray("dataList");
    }

    /**
     * Titles come back in server order, which is the order the lists are expected to show.
     */
    static List<String> newsTitles(AppTestBase test, String type, int page) throws Exception {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < news(test, type, page).size(); i++) {
            titles.add(news(test, type, page).getJSONObject(i).getString("title"));
        }
        return titles;
    }

    /**
     * Two waits are needed: the list view may not exist right after the click, and its adapter
     * fills only once the request returns. Ten entries include header and footer, so this wait
     * alone does not prove a full page.
     */
    private static ListView openTab(MainActivity main, int index, int listId) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        runUntil(() -> main.findViewById(listId) != null);
        final ListView list = (ListView) main.findViewById(listId);
        runUntil(() -> list.getAdapter().getCount() >= 10);
        return list;
    }

    @Test
    public void actionRowsShowCountdownsOrDatesAndTheAdSitsInRowSix() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ListView list = openTab(main, 0, R.id.xlv_action_list);
        // Thirteen entries include the ad row, so the dates are read only once the ad has been
        // inserted.
        runUntil(() -> list.getAdapter().getCount() == 13);
        List<String> dates = rowTexts(list, R.id.tv_item_strategy_date);
        JSONArray items = news(this, "活动", 1);
        for (int i = 0; i < items.size(); i++) {
            String start = items.getJSONObject(i).getString("start_time"), end = items.getJSONObject(i).getString("end_time");
            // The expected text for each story is a countdown to end_time when that is set, else a
            // countdown to start_time, else create_time formatted to the minute. When both times
            // are set, the end time wins.
            String expected = !end.isEmpty() ? "还有" + DateUtil.getIntervalUpdateTime(Long.parseLong(end)) + "结束"
                    : !start.isEmpty() ? "还有" + DateUtil.getIntervalUpdateTimes(Long.parseLong(start)) + "开始"
                    : DateUtil.getStrTime_ymd_hm(items.getJSONObject(i).getString("create_time"));
            assertEquals(expected, dates.get(i));
        }
        // Guards that the server data covers every branch: row 0 has an end time, row 2 only a
        // start time, row 3 neither.
        assertTrue(dates.get(0).endsWith("结束") && dates.get(2).endsWith("开始") && dates.get(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // 11 rows: ten stories and the ad (the list adds its header and footer).
        assertNotNull(list.getAdapter().getView(1 + 5, null, list).findViewById(R.id.iv_firstItem_information));
    }

    @Test
    public void strategyAndInformationMarkTheFirstThreeRowsNew() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // Pairs of tab index and list view id; types holds the matching news type for each pair.
        int[][] tabs = {{1, R.id.xlv_strategy_list}, {2, R.id.xlv_information_list}};
        String[] types = {"攻略", "资讯"};
        for (int t = 0; t < 2; t++) {
            ListView list = openTab(main, tabs[t][0], tabs[t][1]);
            assertEquals(newsTitles(this, types[t], 1), rowTexts(list, R.id.tv_item_strategy_content));
            for (int i = 0; i < 10; i++) {
                // Position 1 + i skips the header, so rows 0 to 9 map to adapter positions 1 to
                // 10. Only the first three rows may show the new mark.
                View mark = list.getAdapter().getView(1 + i, null, list).findViewById(R.id.iv_item_strategy_new);
                assertEquals("row " + i, i < 3 ? View.VISIBLE : View.GONE, mark.getVisibility());
            }
        }
    }

    @Test
    public void loadMoreAppendsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
        MainActivity main = launch(MainActivity.class);
        XListView list = (XListView) openTab(main, 1, R.id.xlv_strategy_list);
        // Clicking the footer asks for page 2. The list must then hold both pages in order, twenty
        // titles.
        list.getFooterView().performClick();
        runUntil(() -> rowTexts(list, R.id.tv_item_strategy_content).size() == 20);
        List<String> expected = newsTitles(this, "攻略", 1);
        expected.addAll(newsTitles(this, "攻略", 2));
        assertEquals(expected, rowTexts(list, R.id.tv_item_strategy_content));

        // A 400-pixel drag reloads the list. The reload replaces the twenty rows with page 1 alone
        // rather than adding to them.
        pull(list, 400);
        runUntil(() -> rowTexts(list, R.id.tv_item_strategy_content).size() == 10);
        assertEquals(newsTitles(this, "攻略", 1), rowTexts(list, R.id.tv_item_strategy_content));
    }

    /**
     * Simulates a drag: DOWN at y 100, MOVE events in 20-pixel steps, and UP at 100 + distance.
     * With distance 400 that gives MOVEs at 120, 140 and so on up to 500, then UP at 500. All
     * events share one timestamp, and x stays at 100.
     */
    static void pull(View list, int distance) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 100 + distance; y += 20) {
            list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
    }

    @Test
    public void aServerErrorShowsTheErrorViewAndRefreshRecovers() throws Exception {
        // Failing is switched on before launch, so the very first load fails and the error view
        // has to appear without any user action.
        server.setFailing(true);
        MainActivity main = launch(MainActivity.class);
        View error = main.findViewById(R.id.rl_error);
        runUntil(() -> error.getVisibility() == View.VISIBLE);

        // With the server working again, the refresh link must reload the first tab and hide the
        // error view.
        server.setFailing(false);
        main.findViewById(R.id.tv_error_refresh).performClick();
        ListView list = (ListView) main.findViewById(R.id.xlv_action_list);
        runUntil(() -> list.getAdapter().getCount() > 10);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(newsTitles(this, "活动", 1), rowTexts(list, R.id.tv_item_strategy_content));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainOnEachTab() throws Exception {
        MainActivity main = launch(MainActivity.class);
        int[][] tabs = {{0, R.id.xlv_action_list}, {1, R.id.xlv_strategy_list}, {2, R.id.xlv_information_list}};
        String[] types = {"活动", "攻略", "资讯"};
        for (int t = 0; t < tabs.length; t++) {
            XListView list = (XListView) openTab(main, tabs[t][0], tabs[t][1]);
            // The shared helper gets each tab's list together with that type's first two pages as
            // the expected titles.
            aFailedLoadMoreIsAskedForAgain(main, list, R.id.tv_item_strategy_content,
                    newsTitles(this, types[t], 1), newsTitles(this, types[t], 2));
        }
    }

    @Test
    public void aTimedOutRequestShowsTheErrorView() {
        // With stalling on, the test passes only if the app shows the error view by itself, as it
        // should after a timeout.
        server.setStalling(true);
        MainActivity main = launch(MainActivity.class);
        View error = main.findViewById(R.id.rl_error);
        runUntil(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aServerErrorAfterALoadShowsTheSavedFirstPage() throws Exception {
        MainActivity main = launch(MainActivity.class);
        XListView list = (XListView) openTab(main, 2, R.id.xlv_information_list);
        list.getFooterView().performClick();
        runUntil(() -> rowTexts(list, R.id.tv_item_strategy_content).size() == 20);

        // The first page is fetched before failing is switched on, so these titles come from a
        // working response.
        List<String> firstPage = newsTitles(this, "资讯", 1);
        server.setFailing(true);
        pull(list, 400);
        runUntil(() -> rowTexts(list, R.id.tv_item_strategy_content).size() == 10);
        // The failed reload falls back to the first page the list already had, and no error view
        // is shown.
        assertEquals(firstPage, rowTexts(list, R.id.tv_item_strategy_content));
        assertEquals(View.GONE, main.findViewById(R.id.rl_error).getVisibility());
    }

    @Test
    public void aRowOpensItsDetailsPageAtItsUrlAndBackClosesIt() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // Each row gives tab index, list id, news type, the expected details activity and the id
        // of its web view.
        Object[][] tabs = {
                {0, R.id.xlv_action_list, "活动", ActionDetailsActivity.class, R.id.wv_action_details},
                {1, R.id.xlv_strategy_list, "攻略", StrategyDetailsActivity.class, R.id.wv_strategy_details},
                {2, R.id.xlv_information_list, "资讯", InformationDetailsActivity.class, R.id.wv_information_details}};
        for (Object[] tab : tabs) {
            ListView list = openTab(main, (Integer) tab[0], (Integer) tab[1]);
            // The second story (index 1) is used. Its title and detail_url come from the same page
            // the list shows.
            String title = news(this, (String) tab[2], 1).getJSONObject(1).getString("title");
            String url = news(this, (String) tab[2], 1).getJSONObject(1).getString("detail_url");
            row(list, R.id.tv_item_strategy_content, title).findViewById(R.id.ll_item_strategy).performClick();
            // follow(main) yields the activity that the row click started, and its web view must
            // have loaded the story's detail_url.
            Activity details = follow(main);
            assertEquals(tab[3], details.getClass());
            assertEquals(url, shadowOf((WebView) details.findViewById((Integer) tab[4])).getLastLoadedUrl());
            // The left title-bar image must finish the details activity.
            details.findViewById(R.id.iv_title_bar_left).performClick();
            assertTrue(details.isFinishing());
        }
    }

    @Test
    public void analogCardTabShowsTheSimulatorPage() {
        MainActivity main = launch(MainActivity.class);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        runUntil(() -> main.findViewById(R.id.wv_analogCard) != null);
        // The fourth tab's web view must load constant.ANALOGCARDURL. The view is looked up only
        // after the tab switch has been processed.
        assertEquals(constant.ANALOGCARDURL, shadowOf((WebView) main.findViewById(R.id.wv_analogCard)).getLastLoadedUrl());
    }

    @Test
    public void titleButtonsOpenSettingsAndTheForum() {
        MainActivity main = launch(MainActivity.class);
        // The right button inside view_action_title starts SettingActivity. The intent is only
        // checked, not launched.
        main.findViewById(R.id.view_action_title).findViewById(R.id.btn_title_bar_right).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The left search-bar button opens the forum address in InformationDetailsActivity.
        main.findViewById(R.id.btn_title_search_left).performClick();
        Activity forum = follow(main);
        assertEquals(InformationDetailsActivity.class, forum.getClass());
        assertEquals("http://bbs.example", shadowOf((WebView) forum.findViewById(R.id.wv_information_details)).getLastLoadedUrl());
    }

    @Test
    public void dateTextsTellTheTimeLeftOrTheDay() {
        // DateUtil takes epoch seconds, hence the division. Each offset adds 30 seconds so the
        // moments that pass before the call cannot drop the result below the whole minute.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("2天3小时", DateUtil.getIntervalUpdateTimes(now + 2 * 86400 + 3 * 3600 + 30));
        assertEquals("5小时20分钟", DateUtil.getIntervalUpdateTime(now + 5 * 3600 + 20 * 60 + 30));
        // A time already past gives zero minutes rather than a negative interval.
        assertEquals("0分钟", DateUtil.getIntervalUpdateTime(now - 100));
        assertEquals("", DateUtil.getStrTime_ymd_hm(""));
        // An empty input gives an empty string. In the pattern, the day's last digit and the hour
        // are left open so the check holds in any default time zone; only the minutes are fixed.
        assertTrue(DateUtil.getStrTime_ymd_hm("1700000000").matches("2023-11-1\\d \\d\\d:13"));
    }
}
