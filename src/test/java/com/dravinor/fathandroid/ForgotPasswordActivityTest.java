/*
 * Submits the forgot-password form and checks the toast it produces, once for an address the local
 * backend knows and once for a blank one. send builds a fresh activity, types the address, taps
 * send and waits until the given number of toasts has been shown. It then returns the latest
 * toast's text.
 */
package com.dravinor.fathandroid;

import android.app.Application;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void knownEmailGetsPasswordSent() {
        assertEquals("Password has been sent to your e-mail", send("demo@example.com", 1));
    }

    @Test
    public void emptyEmailRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Two spaces count as empty, so the reply is the app's own prompt string and not a server
        // message.
        assertEquals(app.getString(R.string.enter_email), send("  ", 1));
    }

    private static String send(String email, int toasts) {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.et_forgot_email)).setText(email);
        forgot.findViewById(R.id.button_forgot_send).performClick();
        // The wait's result is ignored; if no toast comes within 15 s, the latest text, possibly
        // null, is still returned for the assertion to report.
        Host.idleUntil(() -> ShadowToast.shownToastCount() >= toasts);
        return ShadowToast.getTextOfLatestToast();
    }
}
