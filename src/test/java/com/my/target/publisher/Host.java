/*
 * Test helpers that drive the app under Robolectric against a local API server. server starts that
 * server lazily and sets publisher.api.base to its URL, so every helper that launches the app
 * calls it first. launch, signIn and next follow the activities the app starts through the shadow
 * application. waitFor and settle advance the main looper and also sleep, so background network
 * threads can post their results. All state is static and lasts for the whole test process.
 */
package com.my.target.publisher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.my.target.publisher.activities.AuthActivity;
import com.my.target.publisher.activities.LaunchActivity;
import com.my.target.publisher.activities.MainActivity;
import com.my.target.publisher.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host side of the app's tests: the stand-in API server, the main looper and the activities
 * the app starts.
 */
public final class Host {

    private static ApiServer server;
    /**
     * The temporary copy the server reads; tests may rewrite it to change what the API returns.
     */
    private static Path data;

    private Host() {
    }

    /**
     * Starts the stand-in API server once per test process, on a copy of its data file that a
     * test may change, and points the app at it.
     */
    public static ApiServer server() throws Exception {
        if (server == null) {
            data = Files.createTempFile("api-data", ".json");
            // Copying keeps the data file in the source tree untouched by tests that rewrite the
            // data.
            Files.copy(Paths.get(ApiServer.DATA_FILE), data, StandardCopyOption.REPLACE_EXISTING);
            server = ApiServer.start(0, data);
            // Set before any helper builds an activity, so the app's requests go to this server.
            System.setProperty("publisher.api.base", server.baseUrl);
        }
        return server;
    }

    /** The data the server serves: the file is read again for every request. */
    public static Path data() throws Exception {
        server();
        return data;
    }

    /** Runs main-looper work while the app's threads finish, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each with 50 ms of looper time and a real 20 ms sleep: at least 10
        // seconds of real waiting before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs queued and due main-thread tasks, such as results posted back by the
            // network executor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep lets background threads, which idling the looper does not run, make
            // progress.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The activity the app started last, created and resumed as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        String started = intent.getComponent().getClassName();
        if (!started.equals(type.getName())) {
            fail("started " + started + " instead of " + type.getName());
        }
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the manifest's launcher activity and follows it to the screen it opens. */
    public static <T extends Activity> T launch(Class<T> expected) throws Exception {
        server();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // 300 ms of looper time lets the launcher's posted work start the next activity before
        // next reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return next(expected);
    }

    /** Lets posted, delayed and background work run for about the given time. */
    public static void settle(int millis) throws InterruptedException {
        // millis / 50 rounds down: settle(120) runs two rounds, and anything under 50 runs none.
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Signs in from the launcher with the data file's account and returns the main screen. */
    public static MainActivity signIn() throws Exception {
        AuthActivity auth = launch(AuthActivity.class);
        ((TextView) auth.findViewById(R.id.editText_email)).setText("publisher@example.com");
        ((TextView) auth.findViewById(R.id.editText_password)).setText("publisher123");
        auth.findViewById(R.id.button_signIn).performClick();
        // Peeking leaves the intent queued, so next can still take and check it.
        waitFor("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
