// Host stand-in: lets TabHost.TabSpec run Android's own code under Robolectric (see PassThroughTabHost).
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
