/*
 * Tests the character index screens against the test server: the glx index in MainActivity's fifth
 * tab and the gwdz index hosted alone in a bare FragmentActivity. Each test compares the list's
 * rows with names fetched straight from the server for the same query, so the expected order comes
 * from the server and not from fixed data. Filter and sort dialogs are found by fragment tag, and
 * filter options are picked through each dialog's private popup, read by reflection. The
 * recreation test clears a static handlers field to act as a restored process would.
 */
package com.briratec.glx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briratec.glx.activity.IllustratedDetailsActivity;
import com.briratec.glx.activity.MainActivity;
import com.briratec.glx.fragment.IllustratedGlxFragment;
import com.briratec.glx.fragment.IllustratedGwdzFragment;
import com.briratec.glx.fragment.ScreenGlxDialogFragment;
import com.briratec.glx.fragment.ScreenGwdzDialogFragment;
import com.briratec.glx.fragment.SortDialogFragment;
import com.briratec.glx.model.IllustratedModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IllustratedTest extends AppTestBase {

    /** Page 1 of the characters the server lists for the query. */
    private JSONArray characters(String query) throws Exception {
        // Asks for page 1 with 10 rows per page. A non-empty query starts with & and adds filter,
        // sort or paging parameters.
        return JSON.parseObject(serverGet("/wiki/glx/list?pageSize=10&pageIndex=1" + query))
                .getJSONObject("data").getJSONArray("dataList");
    }

    /**
     * Returns the character names from that page in the server's order.
     */
    private List<String> names(String query) throws Exception {
        List<String> names = new ArrayList<String>();
        JSONArray list = characters(query);
        for (int i = 0; i < list.size(); i++) {
            names.add(list.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /** The option at that position of a filter's list, as the dialog shows it (led by 不限定). */
    private String option(String filter, int position) throws Exception {
        // Shifts by one because position 0 in the dialog is 不限定, so position 2 reads the filter's
        // element 1.
        return JSON.parseObject(serverGet("/wiki/glx/filter")).getJSONObject("data")
                .getJSONObject("dataList").getJSONArray(filter).getString(position - 1);
    }

    /**
     * Encodes filter values as UTF-8 for the query string.
     */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Clicks the fifth tab, then waits for the list view, the two page-1 answers and ten rows.
     */
    private static XListView openIllustrated(MainActivity main) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        runUntil(() -> main.findViewById(R.id.xlv_illustrated_list) != null);
        XListView list = (XListView) main.findViewById(R.id.xlv_illustrated_list);
        // The index asks for page 1 when it is made and again when its view is.
        runUntil(() -> ShadowLog.getLogsForTag("getIllustratedGlxList--->onSuccess ").size() >= 2);
        runUntil(() -> rowTexts(list, R.id.tv_item_illustrated_name).size() == 10);
        return list;
    }

    private static View dialog(FragmentActivity activity, String tag) {
        // Waits until the dialog fragment with that tag is added and has a view.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens a filter's list with its arrow and picks the option at that position. */
    private static void pick(FragmentActivity activity, String popupField, int arrowId, int position) throws Exception {
        DialogFragment screen = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("screen");
        ImageView arrow = (ImageView) screen.getView().findViewById(arrowId);
        arrow.performClick();
        assertEquals(R.drawable.ic_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        // The popup is a private field of the dialog, so it is read by reflection. The arrow shows
        // ic_arrow_up while the popup is open and ic_arrow_down after a pick.
        Field field = screen.getClass().getDeclaredField(popupField);
        field.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) field.get(screen);
        assertTrue(popup.isShowing());
        popup.performItemClick(position);
        assertEquals(R.drawable.ic_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    private static void awaitNames(ListView list, List<String> expected) {
        runUntil(() -> rowTexts(list, R.id.tv_item_illustrated_name).equals(expected));
    }

    @Test
    public void theIndexListsCharactersAndLoadsMore() throws Exception {
        MainActivity main = launch(MainActivity.class);
        XListView list = openIllustrated(main);
        JSONArray first = characters("");
        assertEquals(names(""), rowTexts(list, R.id.tv_item_illustrated_name));
        // Row texts put a label before the server's number, and the view with the maxatk id shows
        // maxmf.
        assertEquals("血量" + first.getJSONObject(0).getString("maxhp"), rowTexts(list, R.id.tv_item_illustrated_maxhp).get(0));
        assertEquals("魔法" + first.getJSONObject(0).getString("maxmf"), rowTexts(list, R.id.tv_item_illustrated_maxatk).get(0));
        // A footer tap loads page 2, which appends to give 20 rows.
        list.getFooterView().performClick();
        runUntil(() -> rowTexts(list, R.id.tv_item_illustrated_name).size() == 20);
    }

    @Test
    public void aFilterPickAsksAgainFromPageOneAndUnrestrictedClearsIt() throws Exception {
        MainActivity main = launch(MainActivity.class);
        XListView list = openIllustrated(main);
        main.findViewById(R.id.btn_illustrated_screen).performClick();
        View screen = dialog(main, "screen");
        // The option is read before the pick, so the expected text and query match dialog position
        // 2.
        String nature = option("nature", 2);
        pick(main, "mNatureListPopupWindow", R.id.iv_screen_glx_nature_arrow, 2);
        assertEquals(nature, ((EditText) screen.findViewById(R.id.edit_screen_glx_nature)).getText().toString());
        // Confirming asks again from page 1 with the nature filter applied.
        screen.findViewById(R.id.btn_screen_glx).performClick();
        awaitNames(list, names("&nature=" + encode(nature)));

        main.findViewById(R.id.btn_illustrated_screen).performClick();
        View again = dialog(main, "screen");
        // Reopening the dialog keeps the picked value.
        assertEquals(nature, ((EditText) again.findViewById(R.id.edit_screen_glx_nature)).getText().toString());
        // Position 0, 不限定, clears the filter, and the list goes back to the unfiltered page.
        pick(main, "mNatureListPopupWindow", R.id.iv_screen_glx_nature_arrow, 0);
        again.findViewById(R.id.btn_screen_glx).performClick();
        awaitNames(list, names(""));
    }

    @Test
    public void aFilterThatMatchesNothingEmptiesTheListWithAHint() throws Exception {
        MainActivity main = launch(MainActivity.class);
        XListView list = openIllustrated(main);
        main.findViewById(R.id.btn_illustrated_screen).performClick();
        View screen = dialog(main, "screen");
        ((EditText) screen.findViewById(R.id.edit_screen_glx_job)).setText("无此职业");
        screen.findViewById(R.id.btn_screen_glx).performClick();
        awaitNames(list, new ArrayList<String>());
        TextView hint = (TextView) list.getFooterView().findViewById(R.id.xlistview_footer_hint_textview);
        assertEquals("抱歉,暂无相关筛选结果.", hint.getText().toString());
    }

    @Test
    public void sortButtonsToggleHighAndLowAndOnlyOneSortApplies() throws Exception {
        MainActivity main = launch(MainActivity.class);
        XListView list = openIllustrated(main);
        // The third button sorts the glx index by rarity.
        String[] queries = {"&hp=1", "&hp=2", "&atk=1", "&rare_sort=1"};
        // hp is pressed twice: the first press asks for hp=1 and the second for hp=2. Pressing atk
        // then asks for atk=1 alone, so only the last sort is sent.
        int[] buttons = {R.id.btn_sort_hp, R.id.btn_sort_hp, R.id.btn_sort_atk, R.id.btn_sort_speed};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(R.id.btn_illustrated_sort).performClick();
            dialog(main, "sort").findViewById(buttons[i]).performClick();
            awaitNames(list, names(queries[i]));
            // Waits for the sort dialog to close, so the next dialog() call finds a new one.
            runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("sort") == null);
        }
        List<Integer> hp = new ArrayList<Integer>();
        // After another sort, hp starts again at hp=1, and the maxhp column must not increase down
        // the list.
        main.findViewById(R.id.btn_illustrated_sort).performClick();
        dialog(main, "sort").findViewById(R.id.btn_sort_hp).performClick();
        awaitNames(list, names("&hp=1"));
        for (String text : rowTexts(list, R.id.tv_item_illustrated_maxhp)) {
            // Drops the two-character label, so 血量350 becomes 350.
            hp.add(Integer.parseInt(text.substring(2)));
        }
        for (int i = 1; i < hp.size(); i++) {
            assertTrue(hp.get(i - 1) >= hp.get(i));
        }
    }

    @Test
    public void aRowOpensItsDetailsPage() throws Exception {
        MainActivity main = launch(MainActivity.class);
        XListView list = openIllustrated(main);
        // Takes the fourth row's id from the server.
        String id = characters("").getJSONObject(3).getString("id");
        row(list, R.id.tv_item_illustrated_name, names("").get(3)).findViewById(R.id.ll_item_illustrated).performClick();
        Activity details = follow(main);
        assertEquals(IllustratedDetailsActivity.class, details.getClass());
        // The details WebView must load the details url with that id appended.
        assertEquals(HttpRequestUtil.ILLUSTRATED_DETAILS_URL + id,
                shadowOf((WebView) details.findViewById(R.id.wv_illustrated_details)).getLastLoadedUrl());
    }

    @Test
    public void theGwdzIndexFiltersSortsShowsSpeedAndKeepsItsRowsPastTheLastPage() throws Exception {
        // Hosts the gwdz index alone, outside MainActivity.
        FragmentActivity host = host(new IllustratedGwdzFragment()).get();
        XListView list = (XListView) host.findViewById(R.id.xlv_illustrated_list);
        runUntil(() -> rowTexts(list, R.id.tv_item_illustrated_name).size() == 10);
        String speed = characters("").getJSONObject(0).getString("maxspd");
        // Speed is shown with 速度 in front and with km/h removed from the server's value.
        assertEquals("速度" + speed.replace("km/h", ""), rowTexts(list, R.id.tv_item_illustrated_maxspd).get(0));

        // Pages 2 and 3 append; page 4, past the last, comes back empty and keeps the rows.
        View hint = list.getFooterView().findViewById(R.id.xlistview_footer_hint_textview);
        for (int page = 2; page <= 4; page++) {
            list.getFooterView().performClick();
            // Right after a tap the footer is loading, which hides the hint; the hint shows again
            // when the load ends.
            assertEquals(View.INVISIBLE, hint.getVisibility());
            runUntil(() -> hint.getVisibility() == View.VISIBLE);
            // Rows after each page: 20, then 30, then still 30 for page 4.
            assertEquals(Math.min(30, page * 10), rowTexts(list, R.id.tv_item_illustrated_name).size());
        }

        host.findViewById(R.id.btn_illustrated_sort).performClick();
        dialog(host, "sort").findViewById(R.id.btn_sort_speed).performClick();
        // The speed sort sends speed=1.
        awaitNames(list, names("&speed=1"));

        host.findViewById(R.id.btn_illustrated_screen).performClick();
        View screen = dialog(host, "screen");
        String race = option("race", 1);
        // Race position 1 is the server's first race. The query keeps speed=1, so the sort must
        // survive the filter.
        pick(host, "mRaceListPopupWindow", R.id.iv_screen_race_arrow, 1);
        screen.findViewById(R.id.btn_screen).performClick();
        awaitNames(list, names("&speed=1&race=" + encode(race)));
    }

    private static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment at once, so its views can be found when host returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainInBothIndexes() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // Both indexes run the same shared check, with page 2 taken from the server.
        aFailedLoadMoreIsAskedForAgain(main, openIllustrated(main), R.id.tv_item_illustrated_name, names(""), names("&pageIndex=2"));

        FragmentActivity host = host(new IllustratedGwdzFragment()).get();
        XListView list = (XListView) host.findViewById(R.id.xlv_illustrated_list);
        runUntil(() -> rowTexts(list, R.id.tv_item_illustrated_name).size() == 10);
        aFailedLoadMoreIsAskedForAgain(host, list, R.id.tv_item_illustrated_name, names(""), names("&pageIndex=2"));
    }

    @Test
    public void theGlxIndexOpensOfflineWhenTheGwdzFiltersWereSaved() {
        // Runs the gwdz index first, so its filter list request succeeds before the server starts
        // failing.
        host(new IllustratedGwdzFragment());
        runUntil(() -> !ShadowLog.getLogsForTag("getScreenGwdzList--->onSuccess ").isEmpty());
        server.setFailing(true);
        // With the server failing, the glx filter request fails, yet the screen dialog must still
        // open.
        MainActivity main = launch(MainActivity.class);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        runUntil(() -> !ShadowLog.getLogsForTag("getScreenGlxList--->onFailure ").isEmpty());
        main.findViewById(R.id.btn_illustrated_screen).performClick();
        dialog(main, "screen");
    }

    @Test
    public void theMainScreenComesBackOnItsTabAndRestoredDialogsCloseWithoutCrashing() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        openIllustrated(main.get());
        // After recreation the tab host must come back on tab 4, and the index loads again.
        main.recreate();
        assertEquals(4, ((TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        openIllustrated(main.get());

        // In a new process a restored dialog has lost the handler that newInstance gave it.
        Object[][] dialogs = {
                {new IllustratedGlxFragment(), R.id.btn_illustrated_screen, "screen", ScreenGlxDialogFragment.class, R.id.btn_screen_glx},
                {new IllustratedGlxFragment(), R.id.btn_illustrated_sort, "sort", SortDialogFragment.class, R.id.btn_sort_hp},
                {new IllustratedGwdzFragment(), R.id.btn_illustrated_screen, "screen", ScreenGwdzDialogFragment.class, R.id.btn_screen}};
        // Each case opens a dialog, recreates its host, clears the dialog class's static handlers
        // and checks that the confirm button closes the dialog.
        for (Object[] d : dialogs) {
            ActivityController<FragmentActivity> host = host((Fragment) d[0]);
            host.get().findViewById((Integer) d[1]).performClick();
            dialog(host.get(), (String) d[2]);
            host.recreate();
            clearStatic((Class<?>) d[3], "handlers", null);
            dialog(host.get(), (String) d[2]).findViewById((Integer) d[4]).performClick();
            runUntil(() -> host.get().getSupportFragmentManager().findFragmentByTag((String) d[2]) == null);
        }
    }

    @Test
    public void aCharacterReadsBackFromAParcel() throws Exception {
        IllustratedModel model = JSON.parseObject(characters("").getString(0), IllustratedModel.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        Parcel parcel = Parcel.obtain();
        // Writes the Bundle and rewinds the parcel before reading it back with the model's class
        // loader. The JSON of the original and the copy must match.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(IllustratedModel.class.getClassLoader());
        assertEquals(JSON.toJSONString(model), JSON.toJSONString(read.getParcelable("model")));
    }
}
