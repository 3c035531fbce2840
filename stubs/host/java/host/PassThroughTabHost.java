// Host stand-in: lets FragmentTabHost run Android's own TabHost code under Robolectric, whose
// default TabHost shadow would keep the tab indicators out of the TabWidget.
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
