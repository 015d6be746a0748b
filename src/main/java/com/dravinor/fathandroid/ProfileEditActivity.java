/*
 * Edits the signed-in user's profile by reusing RegisterActivity's form and checks. onCreate
 * relabels the screen and fills the fields from AppConfig.session. isPasswordRequired lets the
 * password stay blank, and sendRequest sends edit_profile with the session id instead of
 * registering. On an accepted result, the session is rebuilt from the sent values, profileUpdated
 * is set, and the screen closes.
 */
package com.dravinor.fathandroid;

import android.os.Bundle;
import android.widget.Toast;

import com.dravinor.callback.ResetCallback;
import com.dravinor.model.Session;
import com.dravinor.task.StatusTask;
import com.dravinor.utils.AppConfig;

/**
 * Activity for editing the logged-in user's profile held in AppConfig.session: the register
 * form, filled with the current details and sent as edit_profile
 */
public class ProfileEditActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it inflates the layout and assigns nameField,
        // registerButton and the other fields used below.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.edit_profile));
        registerButton.setText(getString(R.string.update));

        // Current user's details
        nameField.setText(AppConfig.session.getName());
        emailField.setText(AppConfig.session.getEmail());
        phoneField.setText(AppConfig.session.getMobile());
    }

    @Override
    protected boolean isPasswordRequired() {
        // With false, RegisterActivity skips its empty check: a blank password passes, but a
        // password ending in a space is still rejected.
        return false;
    }

    // Send edit profile request
    @Override
    protected void sendRequest() {
        // The values are captured as finals, so the session built on success matches what was sent
        // even if the fields change while the request runs.
        final String name = nameField.getText().toString();
        final String email = emailField.getText().toString();
        final String phone = phoneField.getText().toString();
        //noinspection deprecation
        StatusTask task = new StatusTask(new ResetCallback() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String success, String resultCode, String msg) {
                progressDialog.dismiss();

                // Any success value other than 1 is reported as no server connection. With success
                // 1, the server's message is shown, and only resultCode 1 applies the change.
                if (success.equals("1")) {
                    Toast.makeText(ProfileEditActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (resultCode.equals("1")) {
                        // Only the id carries over from the old session; the other three values
                        // come from the form as sent.
                        AppConfig.session = new Session(AppConfig.session.getId(), name, email, phone);
                        // ProfileActivity shows the new details once on resume
                        AppConfig.profileUpdated = true;
                        finish();
                    }
                } else {
                    Toast.makeText(ProfileEditActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }
        }, helper.getAPIRequest("edit_profile", 0, "", "", "", "", "", "", name, email, passwordField.getText().toString(), phone, AppConfig.session.getId(), ""));
        task.execute();
    }
}
