/* Stand-in for the support library's FragmentActivity: only the type. Glide 3.7.0 (Glide.with
 * overloads, its instanceof check on the context) names it, so it must exist to compile and link;
 * no screen here is one, so Glide takes its framework Activity path. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
