/*
 * Fills in RegisterActivity's form and submits it against the test backend, first with a new email
 * and then with the same email again. The second attempt must be refused by the server, leaving
 * that activity open and showing the error toast.
 */
package com.dravinor.fathandroid;

import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void registersNewUserAndRefusesTakenEmail() {
        // Unique on each run, so the first registration cannot clash with an earlier one.
        String email = "t1-" + System.nanoTime() + "@example.com";
        RegisterActivity first = register("New User", email, "secret1", "5550111");
        assertTrue(Host.idleUntil(first::isFinishing));
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());

        RegisterActivity again = register("Other User", email, "secret2", "");
        // Waits for a second toast, so the text read next is the refusal rather than the earlier
        // success message.
        Host.idleUntil(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("Email address already used", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    /**
     * Builds a fresh activity, fills all four fields and clicks register. The result arrives
     * later, so callers must wait on the activity or on toasts.
     */
    private static RegisterActivity register(String name, String email, String password, String phone) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_register_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_register_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_register_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_register_phone)).setText(phone);
        register.findViewById(R.id.button_register).performClick();
        return register;
    }
}
