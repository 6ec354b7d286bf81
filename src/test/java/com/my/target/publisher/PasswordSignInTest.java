/*
 * Walks the password form through three attempts: an empty password, a wrong password sent with
 * the keyboard's Done action, and the right password. The test records, after each step, the
 * tracker events, the error colour on both fields and the toast. assertErrorShown checks the
 * refused state and then resets the toasts. That reset is what lets the next wait on the toast
 * count see only a fresh error.
 */
package com.my.target.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.my.target.publisher.activities.AuthActivity;
import com.my.target.publisher.activities.MainActivity;
import com.my.tracker.MyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Password sign-in; an empty field or a wrong password shows the error. */
@RunWith(RobolectricTestRunner.class)
public final class PasswordSignInTest {

    /**
     * Set by the test before any helper runs; assertErrorShown reads it.
     */
    private AuthActivity auth;

    @Test
    public void signInWithPassword() throws Exception {
        // A phone that is tapped: out of touch mode the re-enabled, focused sign-in button signs in again.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Touch mode keeps the re-enabled sign-in button from taking focus and signing in a second
        // time, as the comment above says.
        auth = Host.launch(AuthActivity.class);
        TextView email = auth.findViewById(R.id.editText_email);
        TextView password = auth.findViewById(R.id.editText_password);

        // An empty password: the error at once and no attempt.
        email.setText("publisher@example.com");
        // The email is set but the password is empty, so the click must fail locally.
        auth.findViewById(R.id.button_signIn).performClick();
        assertErrorShown();
        // No authorization_attempt is tracked, which shows that the server was never asked.
        assertTrue(events().isEmpty());

        // A wrong password sent with the keyboard's Done: the error once the server refuses.
        password.setText("wrong");
        password.requestFocus();
        // Returning true means the activity handled Done itself and started a sign-in.
        assertTrue(auth.onEditorAction(password, EditorInfo.IME_ACTION_DONE, null));
        // The refusal arrives asynchronously, so the test waits for its toast before checking
        // colours.
        Host.waitFor("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertErrorShown();
        assertEquals(List.of("authorization_attempt {auth_type=native}"), events());

        password.setText("publisher123");
        auth.findViewById(R.id.button_signIn).performClick();
        // Success starts the next activity rather than showing a toast.
        Host.waitFor("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Host.next(MainActivity.class);
        // The login event can arrive after the activity starts, so the test waits for all four
        // events: two attempts, the success and the login.
        Host.waitFor("the login event", () -> events().size() == 4);
        assertEquals(List.of("authorization_attempt {auth_type=native}", "authorization_attempt {auth_type=native}",
                "authorization_success {}", "login {username=publisher@example.com}"), events());
    }

    /**
     * Checks that a refusal leaves the user on this screen with both fields coloured as errors and
     * the error toast shown.
     */
    private void assertErrorShown() throws Exception {
        Host.settle(300);
        int red = auth.getColor(R.color.rgb_249_48_63);
        assertEquals(red, ((TextView) auth.findViewById(R.id.editText_email)).getCurrentTextColor());
        assertEquals(red, ((TextView) auth.findViewById(R.id.editText_password)).getCurrentTextColor());
        assertEquals(auth.getString(R.string.error_native_auth), ShadowToast.getTextOfLatestToast());
        // No activity was started and this one is not finishing, so the app stayed on sign-in.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(auth.isFinishing());
        // Clearing the toasts means the next check waits for a new one and not for this one.
        ShadowToast.reset();
    }

    /**
     * Each event's toString has the form "name {params}", which the expected lists use.
     */
    private static List<String> events() {
        return MyTracker.getTrackedEvents().stream().map(Object::toString).collect(Collectors.toList());
    }
}
