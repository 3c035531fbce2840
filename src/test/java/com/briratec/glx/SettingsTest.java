/*
 * Checks the settings screen, the slide switch and the push start of the main screen by launching
 * activities and sending them synthetic touches. Push state is read from PushManager's public
 * static fields and from PreferencesUtil's lock and bind flags. These values are static, so what
 * one step sets is still there for the next launch, and the last test relies on that. The push
 * toggle is checked twice, on the screen just touched and on a freshly launched SettingActivity,
 * to show that the choice outlives one activity. Changes to the bind flag are waited for with
 * runUntil instead of being asserted right after a touch.
 */
package com.briratec.glx;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.briratec.glx.activity.MainActivity;
import com.briratec.glx.activity.SettingActivity;
import com.briratec.glx.util.PreferencesUtil;
import com.briratec.glx.view.SlideSwitch;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    /**
     * Sends one touch at the given x, with y fixed at 10, down time and event time both now, and
     * meta state 0. A DOWN then UP at the same x with nothing between acts as a tap, which the
     * tests below rely on.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /**
     * Text of the label beside the push switch: the tests expect one fixed text while push is off
     * and another once it is on.
     */
    private static String pushText(SettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.tv_setting_push)).getText().toString();
    }

    @Test
    public void settingsShowTheManifestVersionAndBackCloses() {
        SettingActivity settings = launch(SettingActivity.class);
        assertEquals("当前版本 1.0", ((TextView) settings.findViewById(R.id.tv_setting_version)).getText().toString());
        // The left view of the title bar acts as back: clicking it must leave the activity
        // finishing.
        settings.findViewById(R.id.iv_title_bar_left).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void thePushSwitchTurnsPushOnAndOffAndReopensAsLeft() {
        SettingActivity settings = launch(SettingActivity.class);
        View slide = settings.findViewById(R.id.slideSwitch1);
        // A first launch shows the off text, so the tap below is what turns push on.
        assertEquals("关闭活动提醒推送", pushText(settings));

        // A tap at x=5, with no move between, flips the switch.
        touch(slide, MotionEvent.ACTION_DOWN, 5);
        touch(slide, MotionEvent.ACTION_UP, 5);
        assertEquals("接收活动推送提醒", pushText(settings));
        // Turning on must both start push work and clear the lock, which otherwise keeps
        // MainActivity from starting push (see the last test).
        assertTrue(PushManager.working);
        assertFalse(PreferencesUtil.getLock());
        // startWork is reported to the app by a broadcast, so the bind flag is polled with
        // runUntil rather than asserted straight after the tap.
        runUntil(PreferencesUtil::hasBind);
        // A new SettingActivity must open with the on text, so the choice is kept outside the
        // activity instance.
        assertEquals("接收活动推送提醒", pushText(launch(SettingActivity.class)));

        // Turning off is done on another fresh instance, which must open in the on state and be
        // tapped back off.
        SettingActivity again = launch(SettingActivity.class);
        touch(again.findViewById(R.id.slideSwitch1), MotionEvent.ACTION_DOWN, 5);
        touch(again.findViewById(R.id.slideSwitch1), MotionEvent.ACTION_UP, 5);
        assertEquals("关闭活动提醒推送", pushText(again));
        assertFalse(PushManager.working);
        // Turning off sets the lock again, which keeps later starts of MainActivity from calling
        // startWork.
        assertTrue(PreferencesUtil.getLock());
        runUntil(() -> !PreferencesUtil.hasBind());
        assertEquals("关闭活动提醒推送", pushText(launch(SettingActivity.class)));
    }

    @Test
    public void theSwitchFollowsASlidePastTheMiddleAndSetStatusTellsNoOne() {
        // Built directly and laid out 200 wide, so its middle is at x=100.
        SlideSwitch slide = new SlideSwitch(BaseApplication.getInstance());
        slide.layout(0, 0, 200, 40);
        List<Integer> told = new ArrayList<Integer>();
        // Collects each status the listener is told; the trace below shows 0 for off and 1 for on.
        slide.setOnSwitchChangedListener((obj, status) -> told.add(status));
        // Turns the switch on; the expected list has no entry for this call, so setStatus must not
        // call the listener.
        slide.setStatus(true);
        // A slide that ends on the near half leaves it as it is; one past the middle turns it.
        touch(slide, MotionEvent.ACTION_DOWN, 180);
        touch(slide, MotionEvent.ACTION_MOVE, 130);
        touch(slide, MotionEvent.ACTION_UP, 120);
        touch(slide, MotionEvent.ACTION_DOWN, 180);
        touch(slide, MotionEvent.ACTION_MOVE, 60);
        touch(slide, MotionEvent.ACTION_UP, 40);
        touch(slide, MotionEvent.ACTION_DOWN, 20);
        touch(slide, MotionEvent.ACTION_UP, 20);
        // Trace, starting on: the slide from 180 that ends at 120 stays right of 100 and changes
        // nothing. The slide from 180 to 40 ends left of the middle and turns it off (0). The tap
        // at 20 turns it on again (1).
        assertEquals(List.of(0, 1), told);
    }

    @Test
    public void aStartWithPushUnlockedStartsPushWithTheChannelsTagsAndItsNotificationStyle() {
        // The first start in this test must call startWork with the key, set one tag, and install
        // a custom notification layout whose ids and drawable are checked one by one.
        launch(MainActivity.class);
        assertTrue(PushManager.working);
        assertEquals("standin_api_key", PushManager.apiKey);
        assertEquals(List.of("glx_official"), PushManager.tags);
        assertEquals(R.layout.notification_push, PushManager.notificationBuilder.layoutId);
        assertEquals(R.id.iv_notification_icon, PushManager.notificationBuilder.iconId);
        assertEquals(R.id.tv_notification_title, PushManager.notificationBuilder.titleId);
        assertEquals(R.id.tv_notification_content, PushManager.notificationBuilder.textId);
        assertEquals(R.drawable.ic_glx_logo_push, PushManager.notificationBuilder.layoutDrawable);
        // Waits for the bind to be recorded, since the next launch depends on it.
        runUntil(PreferencesUtil::hasBind);

        // Bound, or locked by the switch: the next start leaves push alone.
        PushManager.working = false;
        // working is reset so that a second startWork would show up; with the bind recorded it
        // must stay false.
        launch(MainActivity.class);
        assertFalse(PushManager.working);
        // Bind cleared but lock set: tags are nulled as a marker, and if they stay null, setTags
        // was not called.
        PreferencesUtil.setBind(false);
        PreferencesUtil.setLock(true);
        PushManager.tags = null;
        launch(MainActivity.class);
        assertNull(PushManager.tags);
    }
}
