/*
 * Checks that three status-only tasks, StatusTask, ActionResultTask and ForgotPasswordTask, pass a
 * refused signature straight to their ResetCallback. All three are started before a single wait,
 * and each writes its triple into its own slot of a shared array. The wait ends only when every
 * slot is filled, and then each slot must equal the same refusal triple.
 */
package com.dravinor.task;

import com.dravinor.callback.ResetCallback;
import com.dravinor.fathandroid.Host;
import com.dravinor.utils.RequestSigner;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class StatusTaskTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void statusOnlyTasksPassOnRefusedSignature() {
        String[] refused = {"1", "-1", "Unauthorized access!"};
        String[][] got = new String[3][];
        new StatusTask(callback(got, 0), wrongSign("edit_profile")).execute();
        new ActionResultTask(callback(got, 1), wrongSign("user_register")).execute();
        new ForgotPasswordTask(callback(got, 2), wrongSign("forgot_pass")).execute();
        // One wait covers all three tasks, since each one may finish in any order.
        Host.idleUntil(() -> got[0] != null && got[1] != null && got[2] != null);
        assertArrayEquals("edit_profile", refused, got[0]);
        assertArrayEquals("user_register", refused, got[1]);
        assertArrayEquals("forgot_pass", refused, got[2]);
    }

    /** A request as the app builds it, but signed with the wrong salt. */
    private static RequestBody wrongSign(String method) {
        JsonObject json = (JsonObject) new Gson().toJsonTree(new RequestSigner());
        // The salt field that the serialized RequestSigner carries is kept, while the sign is
        // computed from a different prefix. So the body has every field a real request has, and
        // only the signature fails.
        json.addProperty("sign", RequestSigner.md5("WRONG_SALT" + json.get("salt").getAsString()));
        json.addProperty("method_name", method);
        json.addProperty("email", "demo@example.com");
        json.addProperty("user_id", "1");
        return new FormBody.Builder().add("data", RequestSigner.base64Encode(json.toString())).build();
    }

    private static ResetCallback callback(String[][] got, int slot) {
        return new ResetCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String resultCode, String msg) {
                // The slot index keeps each task's answer apart, so the assertions can tell which
                // task failed.
                got[slot] = new String[]{success, resultCode, msg};
            }
        };
    }
}
