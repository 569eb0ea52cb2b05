/* Stand-in for the Duoku (Baidu) game SDK, which is not served: its payment screen, left empty. */
package com.duoku.platform.ui;

import android.app.Activity;

public class DKPaycenterActivity extends Activity {
}
