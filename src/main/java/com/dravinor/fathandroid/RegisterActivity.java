/*
 * Runs a sign-up form. onCreate styles the bars, installs the toolbar, prepares a progress dialog
 * and finds the fields. The button calls attemptRegister, which checks the fields and then focuses
 * a bad field, calls sendRequest, or warns that there is no network. sendRequest posts
 * user_register through an ActionResultTask, whose callback shows the dialog on start and
 * dismisses it on result. ProfileEditActivity builds on this through the protected fields and by
 * overriding isPasswordRequired and sendRequest.
 */
package com.dravinor.fathandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravinor.callback.ResetCallback;
import com.dravinor.task.ActionResultTask;
import com.dravinor.utils.WallpaperApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity for creating a new user account
 */
public class RegisterActivity extends AppCompatActivity {

    // UI components
    protected EditText nameField, emailField, passwordField, phoneField;
    protected Button registerButton;

    // Progress indicator
    protected ProgressDialog progressDialog;

    // Helper class
    protected WallpaperApi helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump lets its inflation interceptors apply to the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Check if email is valid format
    private boolean isValidEmail(String email) {
        // Checks only for an @ and the absence of spaces: "a@b" passes, while "abc" and "a b@c"
        // fail; the part after the @ is not checked.
        return email.contains("@") && !email.contains(" ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_register);

        // Init helper
        helper = new WallpaperApi(this);

        // Apply styles
        helper.applyStatusBarStyle(getWindow());
        helper.applyNavigationBarStyle(getWindow());

        // Set support toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Init progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the dialog stays up while a request runs until onResult dismisses it.
        progressDialog.setCancelable(false);

        // Get views
        nameField = (EditText) findViewById(R.id.et_register_name);
        emailField = (EditText) findViewById(R.id.et_register_email);
        passwordField = (EditText) findViewById(R.id.et_register_password);
        phoneField = (EditText) findViewById(R.id.et_register_phone);
        registerButton = (Button) findViewById(R.id.button_register);

        registerButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));

        // Register button click
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    // Check the fields, then send the request
    private void attemptRegister() {

        // Reset errors.
        nameField.setError(null);
        emailField.setError(null);
        passwordField.setError(null);

        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password
        if (TextUtils.isEmpty(password) && isPasswordRequired()) {
            passwordField.setError(getString(R.string.cannot_empty));
            focusView = passwordField;
            cancel = true;
        } else if (password.endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }
        // Check for a valid email address
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        // Check for a name
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.cannot_empty));
            focusView = nameField;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else if (helper.isNetworkAvailable()) {
            sendRequest();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    // Profile editing keeps the current password when the field is left empty
    protected boolean isPasswordRequired() {
        return true;
    }

    // Send register request
    protected void sendRequest() {
        //noinspection deprecation
        ActionResultTask task = new ActionResultTask(new ResetCallback() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String success, String resultCode, String msg) {
                progressDialog.dismiss();

                // With success 1, the server's message is shown, but only resultCode 1 closes the
                // screen, so the form stays open to correct. Any other success value is reported
                // as no server connection.
                if (success.equals("1")) {
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // Registered: back to the login screen
                    if (resultCode.equals("1")) {
                        finish();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }
        }, helper.getAPIRequest("user_register", 0, "", "", "", "", "", "", nameField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString(), phoneField.getText().toString(), "", ""));
        // The request arguments were read from the fields when the task was built, so edits made
        // after this point are not sent.
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like back and sends nothing.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
