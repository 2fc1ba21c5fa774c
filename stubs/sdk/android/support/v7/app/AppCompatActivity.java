/* Stand-in for the support library's AppCompatActivity: a plain framework Activity. */
package android.support.v7.app;

import android.app.Activity;

/**
 * A plain Activity here, unlike the support library's AppCompatActivity, which extends
 * FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
