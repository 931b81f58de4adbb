// Stand-in for AppCompat's AppCompatActivity: its archive needs Android's Gradle plugin to merge
// its resources, which is not served here, so it is a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
