package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hbb20.CountryCodePicker;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: the backend stand-in on localhost (the address the remote-config defaults
 * name), the app's main thread run while waiting for the backend, and the app's own start and
 * log-in flows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static Backend backend;
    Application app;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) backend = Backend.start(8080, 8081);
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity that an intent of the app names. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps a tab of a screen's bottom bar and returns the screen it opens. */
    <T extends Activity> T tab(Activity screen, int item) throws ClassNotFoundException {
        ((BottomNavigationView) screen.findViewById(R.id.NavBot)).setSelectedItemId(item);
        return open(nextStarted());
    }

    /** Launches the app as Android does and returns the screen StartActivity moves on to. */
    Intent launch() {
        Robolectric.buildActivity(StartActivity.class).setup();
        return nextStarted();
    }

    /** Logs the seed's registered user in through RegisterActivity and returns HomeActivity. */
    HomeActivity signIn() throws Exception {
        RegisterActivity register = open(launch());
        CountryCodePicker code = register.findViewById(R.id.logCountryCode);
        code.setCountryForPhoneCode(Integer.parseInt(Seed.COUNTRY));
        type(register, R.id.logUserPhone, Seed.PHONE);
        register.findViewById(R.id.userLogIn).performClick();
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        Intent home = launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return open(home);
    }

    /** Signs in and opens PaymentActivity from the More tab, as the user does. */
    PaymentActivity openPayments() throws Exception {
        MoreMenuActivity more = tab(signIn(), R.id.bott_more);
        click(more, R.id.moreMenuPayment);
        return open(nextStarted());
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }
}
