package com.briratec.glx;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.briratec.glx.activity.ActivityManager;
import com.briratec.glx.download.DownloadBoarCast;
import com.briratec.glx.download.DownloadService;
import com.briratec.glx.view.XListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in a fresh app against the stand-in server, with the app's process-wide state
 * (which a real process would start without) cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void setUpApp() throws Exception {
        server = AppHost.server();
        server.reset();
        clearStatic(DownloadService.class, "downloadDao", null);
        ((Map<?, ?>) readStatic(DownloadService.class, "downloaders")).clear();
        ((List<?>) readField(ActivityManager.getActivityManager(), "activityList")).clear();
        ((List<?>) readField(DownloadBoarCast.getInstance(), "responseList"))
                .retainAll(Collections.singleton(RuntimeEnvironment.getApplication()));
        StatService.calls.clear();
        PushManager.working = false;
        PushManager.tags = null;
        PushManager.notificationBuilder = null;
    }

    protected static void runUntil(BooleanSupplier condition) {
        AppHost.runUntil(condition, 15000);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, launched as Android would. */
    protected static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the view with that id in each row the list's adapter gives, header rows left out. */
    protected static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row == null ? null : (TextView) row.findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Finds the row of the list whose view with that id shows the text. */
    protected static View row(ListView list, int textId, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView view = row == null ? null : (TextView) row.findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * A load-more that fails keeps the rows and shows the error view; the next load-more asks for
     * that page again. 刷新 over the listed rows then starts again from page 1.
     */
    protected void aFailedLoadMoreIsAskedForAgain(Activity activity, XListView list, int textId, List<String> page1, List<String> page2) {
        View error = activity.findViewById(R.id.rl_error);
        server.setFailing(true);
        list.getFooterView().performClick();
        runUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(page1, rowTexts(list, textId));
        server.setFailing(false);
        list.getFooterView().performClick();
        List<String> both = new ArrayList<String>(page1);
        both.addAll(page2);
        runUntil(() -> rowTexts(list, textId).equals(both));

        server.setFailing(true);
        list.getFooterView().performClick();
        runUntil(() -> error.getVisibility() == View.VISIBLE);
        server.setFailing(false);
        activity.findViewById(R.id.tv_error_refresh).performClick();
        // A touch on the list's last shown row before the answer is back.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, list.getHeight() - 1, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 100, list.getHeight() - 1, 0));
        runUntil(() -> rowTexts(list, textId).equals(page1));
    }

    /** Asks the stand-in server directly, as a reference for what the app shows. */
    protected String serverGet(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Object readStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void clearStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object readField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
