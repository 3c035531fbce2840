/*
 * Robolectric tests of search: typing in the main screen's search field, the intent this starts,
 * and SearchResultActivity listing article or index results. found reads the same search pages
 * from the server that the app requests, and field takes one property out of each item, so
 * expected rows follow the server data. search switches tab, types a keyword and presses ENTER.
 * results launches the results activity directly with the search and type extras, and awaitRows
 * waits for a given number of rows.
 */
package com.briratec.glx;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briratec.glx.activity.IllustratedDetailsActivity;
import com.briratec.glx.activity.MainActivity;
import com.briratec.glx.activity.SearchResultActivity;
import com.briratec.glx.activity.StrategyDetailsActivity;
import com.briratec.glx.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /**
     * The path picks the search endpoint. The keyword is URL-encoded as UTF-8, and page selects a
     * page of ten results.
     */
    private JSONArray found(String path, String key, int page) throws Exception {
        return JSON.parseObject(serverGet(path + "?pageSize=10&pageIndex=" + page + "&key="
                + URLEncoder.encode(key, StandardCharsets.UTF_8))).getJSONObject("data").getJSONArray("dataList");
    }

    private List<String> field(JSONArray items, String name) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            values.add(items.getJSONObject(i).getString(name));
        }
        return values;
    }

    /** Types the keyword on that tab and presses ENTER; returns the intent it started, or null. */
    private static Intent search(MainActivity main, int tab, String keyword) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(tab).performClick();
        // Called with a condition that is already true, so it serves only to let the tab switch be
        // processed before the field is filled.
        runUntil(() -> true);
        EditText edit = (EditText) main.findViewById(R.id.edit_title_search);
        edit.setText(keyword);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The intent is only recorded here; callers launch it themselves when they need the
        // results screen.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Skips the main screen. In the tests below, type 0 gives the article search and type 3 the
     * index search.
     */
    private static SearchResultActivity results(String keyword, int type) {
        Intent intent = new Intent().putExtra("search", keyword).putExtra("type", type);
        return launch(SearchResultActivity.class, intent);
    }

    /**
     * Waits for exactly count row texts; a count of zero is met at once.
     */
    private static XListView awaitRows(Activity activity, int count, int textId) {
        XListView list = (XListView) activity.findViewById(R.id.xlv_search_list);
        runUntil(() -> rowTexts(list, textId).size() == count);
        return list;
    }

    @Test
    public void typingShowsTheCleanImageAndAnEmptyEnterToasts() {
        MainActivity main = launch(MainActivity.class);
        EditText edit = (EditText) main.findViewById(R.id.edit_title_search);
        View clean = main.findViewById(R.id.iv_title_clean);
        // Any text makes the clean image visible, and clicking it empties the field and hides the
        // image again.
        edit.setText("龙");
        assertEquals(View.VISIBLE, clean.getVisibility());
        clean.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, clean.getVisibility());

        // An empty keyword starts no activity and shows a toast instead.
        assertNull(search(main, 0, ""));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeywordOnTheNewsTabListsArticlesAndARowOpensIt() throws Exception {
        MainActivity main = launch(MainActivity.class);
        Intent intent = search(main, 2, "周年");
        // The search field is cleared once the search has started.
        assertEquals("", ((EditText) main.findViewById(R.id.edit_title_search)).getText().toString());
        // The recorded intent is launched by hand, so the results screen gets exactly the extras
        // the main screen set.
        SearchResultActivity results = (SearchResultActivity) launch(SearchResultActivity.class, intent);
        // The type label shows the article heading for a search from the news tab.
        assertEquals("文章数据", ((TextView) results.findViewById(R.id.tv_search_type)).getText().toString());
        JSONArray articles = found("/news/GetNewsByWiki", "周年", 1);
        XListView list = awaitRows(results, articles.size(), R.id.tv_item_strategy_content);
        assertEquals(field(articles, "title"), rowTexts(list, R.id.tv_item_strategy_content));

        row(list, R.id.tv_item_strategy_content, articles.getJSONObject(0).getString("title"))
                .findViewById(R.id.ll_item_strategy).performClick();
        Activity details = follow(results);
        assertEquals(StrategyDetailsActivity.class, details.getClass());
        assertEquals(articles.getJSONObject(0).getString("detail_url"),
                shadowOf((WebView) details.findViewById(R.id.wv_strategy_details)).getLastLoadedUrl());
        results.findViewById(R.id.iv_title_bar_left).performClick();
        assertTrue(results.isFinishing());
    }

    @Test
    public void aKeywordOnTheIndexTabListsCharactersAndARowOpensIt() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // A search from the index tab (tab 4) leads to character results, whose rows show names
        // rather than titles.
        SearchResultActivity results = (SearchResultActivity) launch(SearchResultActivity.class, search(main, 4, "龙"));
        assertEquals("图鉴数据", ((TextView) results.findViewById(R.id.tv_search_type)).getText().toString());
        JSONArray characters = found("/wiki/glx/list", "龙", 1);
        XListView list = awaitRows(results, characters.size(), R.id.tv_item_illustrated_name);
        assertEquals(field(characters, "name"), rowTexts(list, R.id.tv_item_illustrated_name));

        row(list, R.id.tv_item_illustrated_name, characters.getJSONObject(0).getString("name"))
                .findViewById(R.id.ll_item_illustrated).performClick();
        // A character row only starts IllustratedDetailsActivity; the intent is checked without
        // launching it.
        assertEquals(IllustratedDetailsActivity.class.getName(),
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndNoResultsShowsAHint() throws Exception {
        // A full first page of ten is awaited before the footer click asks for page 2.
        XListView list = awaitRows(results("动", 0), 10, R.id.tv_item_strategy_content);
        list.getFooterView().performClick();
        List<String> expected = field(found("/news/GetNewsByWiki", "动", 1), "title");
        expected.addAll(field(found("/news/GetNewsByWiki", "动", 2), "title"));
        // Waits until the list equals pages 1 and 2 in order, so a wrong order or a repeated page
        // keeps the wait going.
        runUntil(() -> rowTexts(list, R.id.tv_item_strategy_content).equals(expected));

        // A keyword with no matches leaves the list empty, and the footer hint must then report
        // that there are no results.
        XListView none = (XListView) results("无此关键字", 0).findViewById(R.id.xlv_search_list);
        TextView hint = (TextView) none.getFooterView().findViewById(R.id.xlistview_footer_hint_textview);
        runUntil(() -> "抱歉,暂无搜索结果".equals(hint.getText().toString()));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        SearchResultActivity results = results("动", 0);
        XListView list = awaitRows(results, 10, R.id.tv_item_strategy_content);
        aFailedLoadMoreIsAskedForAgain(results, list, R.id.tv_item_strategy_content,
                field(found("/news/GetNewsByWiki", "动", 1), "title"), field(found("/news/GetNewsByWiki", "动", 2), "title"));
    }

    @Test
    public void aServerErrorShowsTheErrorViewAndRefreshAsksAgain() throws Exception {
        server.setFailing(true);
        // Each pair gives the search type and the row text id that rows of that type use.
        int[][] types = {{0, R.id.tv_item_strategy_content}, {3, R.id.tv_item_illustrated_name}};
        for (int[] type : types) {
            // The index search uses a keyword that has character results, and the article search
            // one that has articles.
            SearchResultActivity results = results(type[0] == 3 ? "龙" : "周年", type[0]);
            View error = results.findViewById(R.id.rl_error);
            runUntil(() -> error.getVisibility() == View.VISIBLE);
            server.setFailing(false);
            // Refresh must request again and fill the list now that the server works.
            results.findViewById(R.id.tv_error_refresh).performClick();
            XListView list = (XListView) results.findViewById(R.id.xlv_search_list);
            runUntil(() -> rowTexts(list, type[1]).size() > 0);
            assertEquals(View.GONE, error.getVisibility());
            // Failing is set again so the next type also starts from an error.
            server.setFailing(true);
        }
    }
}
