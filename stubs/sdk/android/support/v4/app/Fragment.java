/* Stand-in for the support library's Fragment: only the type. Glide 3.7.0 (Glide.with overloads,
 * its support fragment) names it, so it must exist to compile and link; nothing here creates one. */
package android.support.v4.app;

public class Fragment {
}
