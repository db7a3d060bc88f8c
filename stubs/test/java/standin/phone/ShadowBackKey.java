/* Part of the stand-in for the phone: a back press that no screen handles finishes the activity
 * the way Android does, through the activity's own finish() (Activity.onBackPressed ends in
 * finishAfterTransition(), which calls finish()). Robolectric's ShadowActivity marks the activity
 * finished without calling finish(), so an app's finish() override would not run. Everything else
 * is ShadowActivity. Used with @Config(shadows = {..., ShadowBackKey.class}). */
package standin.phone;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowBackKey extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finish();
    }
}
