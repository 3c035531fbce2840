// The start command's host: opens the app as a user does, with Robolectric as its Android, the
// stand-in server on loopback, and prints what the first screen shows. Run: see README.md.
package host;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.briratec.glx.R;
import com.briratec.glx.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies Android, so JUnit runs start() as a test method and no device is
 * needed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("Stand-in server at " + AppHost.server().baseUrl());
        // setup() takes the activity through create, start and resume, so its tabs and lists are
        // built before the wait below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.xlv_action_list);
        // AppHost.runUntil idles the main looper and delivers started services until the action
        // list's adapter holds more than three rows, and throws AssertionError after 10 seconds.
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 10000);

        StringBuilder tabs = new StringBuilder("Tabs:");
        TabWidget widget = (TabWidget) activity.findViewById(android.R.id.tabs);
        for (int i = 0; i < widget.getTabCount(); i++) {
            tabs.append(' ').append(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tv_item_main_tab_name)).getText());
        }
        System.out.println(tabs);
        // This label is the main_action string resource, not a value read back from the tab
        // widget.
        System.out.println("Open tab: " + activity.getString(R.string.main_action));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a new view for each position.
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.tv_item_strategy_content);
            TextView date = (TextView) row.findViewById(R.id.tv_item_strategy_date);
            // A row with a title view is printed as title plus date, one with
            // iv_firstItem_information as the banner, and any other row prints nothing.
            if (title != null) {
                System.out.println("  " + title.getText() + "  [" + date.getText() + "]");
            } else if (row.findViewById(R.id.iv_firstItem_information) != null) {
                System.out.println("  (ad banner)");
            }
        }
    }
}
