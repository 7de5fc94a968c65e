// Stand-in for the Flutter engine's activity.
package unnamed;

import android.app.Activity;

public class BaseActivity extends Activity {}
