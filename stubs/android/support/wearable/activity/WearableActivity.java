// Stand-in for the wearable support library's WearableActivity, which no registry serves:
// a plain Activity; the watch's always-on (ambient) mode is not rebuilt.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
    public void setAmbientEnabled() {
    }
}
