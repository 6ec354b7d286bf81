/*
 * Launches the sign-in activity with native graphics and waits until its window has been laid out.
 * It then saves a screenshot to target/screen.png and prints the name of the activity it reached.
 */
package com.my.target.publisher;

import android.app.Activity;

import com.my.target.publisher.activities.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: App, then the launcher activity against the stand-in API server,
 * and saves the screen it reaches as target/screen.png. Run it with
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StartApp {

    @Test
    public void start() throws Exception {
        // The activity is launched the same way as in the other tests.
        Activity screen = Host.launch(AuthActivity.class);
        // A width of zero means layout has not happened, and the screenshot would be blank.
        Host.waitFor("the screen to lay out", () -> screen.getWindow().getDecorView().getWidth() > 0);
        // The path is relative to the directory the tests run in.
        Host.screenshot(screen, "target/screen.png");
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; saved target/screen.png");
    }
}
