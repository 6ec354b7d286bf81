/*
 * Base for the app's activities: on KitKat and later onCreate adds the layout-stable and
 * layout-fullscreen flags to the window's existing system UI flags, so content lays out behind the
 * system bars.
 */
package com.my.target.publisher.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
