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
import com.dravinor.model.Session;
import com.dravinor.task.StatusTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.WallpaperApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity for editing the logged-in user's profile held in AppConfig.currentItem
 */
public class ProfileEditActivity extends AppCompatActivity {

    // UI components
    private EditText nameField, emailField, phoneField, passwordField;
    private Button updateButton;

    // Progress indicator
    private ProgressDialog progressDialog;

    // Helper class
    private WallpaperApi helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Check if email is valid format
    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_profile_edit);

        // Init helper
        helper = new WallpaperApi(this);

        // Apply styles
        helper.applyStatusBarStyle(getWindow());
        helper.applyNavigationBarStyle(getWindow());

        // Set support toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Init progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Get views
        nameField = (EditText) findViewById(R.id.et_profedit_name);
        emailField = (EditText) findViewById(R.id.et_profedit_email);
        phoneField = (EditText) findViewById(R.id.et_profedit_phone);
        passwordField = (EditText) findViewById(R.id.et_profedit_password);
        updateButton = (Button) findViewById(R.id.button_profedit_update);

        updateButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));

        // Current user's details
        nameField.setText(AppConfig.currentItem.getName());
        emailField.setText(AppConfig.currentItem.getEmail());
        phoneField.setText(AppConfig.currentItem.getMobile());

        // Update button click
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptUpdate();
            }
        });
    }

    // Check the fields, then send the request
    private void attemptUpdate() {

        // Reset errors.
        nameField.setError(null);
        emailField.setError(null);
        passwordField.setError(null);

        String name = nameField.getText().toString();
        String email = emailField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // An empty password keeps the current one
        if (passwordField.getText().toString().endsWith(" ")) {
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
            focusView.requestFocus();
        } else if (helper.isNetworkAvailable()) {
            sendUpdateRequest();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    // Send edit profile request
    private void sendUpdateRequest() {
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

                if (success.equals("1")) {
                    Toast.makeText(ProfileEditActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (resultCode.equals("1")) {
                        AppConfig.currentItem = new Session(AppConfig.currentItem.getId(), name, email, phone);
                        // ProfileActivity shows the new details once on resume
                        AppConfig.showAds = true;
                        finish();
                    }
                } else {
                    Toast.makeText(ProfileEditActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }
        }, helper.getAPIRequest("edit_profile", 0, "", "", "", "", "", "", name, email, passwordField.getText().toString(), phone, AppConfig.currentItem.getId(), ""));
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
