/* Stand-in for the Duoku (Baidu) game SDK, which is not served: its sign-in screen, left empty. */
package com.duoku.platform.ui;

import android.app.Activity;

public class DKContainerActivity extends Activity {
}
