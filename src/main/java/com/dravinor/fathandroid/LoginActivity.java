/*
 * Signs a user in by email and password and records the session. attemptLogin validates the fields
 * locally and focuses a failing field; only when all checks pass does performLogin send a
 * "user_login" request through LoginTask. On a result where both success and resultCode are "1",
 * the callback builds AppConfig.session, saves or drops remembered credentials, and sets the
 * logged-in flag in prefs and in AppConfig. It then either just finishes back to the caller
 * (from=app) or opens MainActivity. onCreate also restores remembered credentials and wires the
 * skip, sign-up and forgot-password links.
 */
package com.dravinor.fathandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.library.SmoothCheckBox;

import com.dravinor.callback.LoginCallback;
import com.dravinor.model.Session;
import com.dravinor.task.LoginTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.WallpaperApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity for user authentication (login)
 */
public class LoginActivity extends AppCompatActivity {

    // UI components
    Button loginButton, skipButton;
    TextView signupText, forgotPassText;
    LinearLayout rememberLayout;
    SmoothCheckBox rememberCheckBox;
    EditText emailField, passwordField;
    
    // Progress indicator
    ProgressDialog progressDialog;
    
    // Helper classes
    WallpaperApi helper;
    /**
     * Keeps the remember-me flag, the saved email and password, and the logged-in flag.
     */
    DeviceHelper prefs;
    
    // Source tracking
    private String source = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Check if email is valid format
    private boolean isValidEmail(String email) {
        // The only checks are that the text contains '@' and no space: "a@b" passes, "a b@c" and
        // "ab.c" fail.
        return email.contains("@") && !email.contains(" ");
    }

    // Check if password is not empty
    private boolean isNotEmpty(String text) {
        // Whitespace counts as content here, so a password of " " passes; the trailing-space check
        // below catches it.
        return text.length() > 0;
    }

    // Attempt to log in with provided credentials
    private void attemptLogin() {

        // Reset errors.
        emailField.setError(null);
        // Clearing old errors first means only the errors from this attempt are shown.
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // Each failing check sets both cancel and focusView, so focusView is never null when
        // cancel is true.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password
        if (!isNotEmpty(password)) {
            passwordField.setError(getString(R.string.error_password_sort));
            focusView = passwordField;
            cancel = true;
        }
        // The two password checks never both fire: "" fails only the first, while " " or "abc "
        // fails only this one.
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

        // The email is checked last, so when both fields fail, focus goes to the email field.
        if (cancel) {
            // There was an error; don't attempt login and focus the field with an error.
            focusView.requestFocus();
        } else {
            // Perform login request
            performLogin();
        }
    }

    // Execute login API call
    private void performLogin() {
        // The network is checked only after local validation has passed; offline, the user gets a
        // toast and no request is sent.
        if (helper.isNetworkAvailable()) {
            //noinspection deprecation
            LoginTask task = new LoginTask(new LoginCallback() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String resultCode, String msg, String userId, String name) {
                    
                    // The dialog is dismissed before the result is inspected, so it closes on
                    // every outcome.
                    progressDialog.dismiss();

                    // success "1" means the request went through, and resultCode "1" means the
                    // login was accepted. Otherwise the server's msg is shown; a non-"1" success
                    // shows the generic no-connection text.
                    if (success.equals("1")) {
                        if (resultCode.equals("1")) {
                            // Store user session
                            AppConfig.session = new Session(userId, name, emailField.getText().toString(), "");
                            
                            // Save credentials if remember me is checked
                            if (rememberCheckBox.isChecked()) {
                                // The password is saved exactly as it was typed in the field. An
                                // unchecked box only sets the remember flag to false.
                                prefs.saveCredentials(AppConfig.session, rememberCheckBox.isChecked(), passwordField.getText().toString());
                            } else {
                                prefs.setRememberMe(false);
                            }

                            // Set logged in state
                            prefs.setLoggedIn(true);
                            // Both the stored flag and the in-memory AppConfig.isLoggedIn are set,
                            // so later launches and the current run agree.
                            AppConfig.isLoggedIn = true;
                            // source is null when the intent has no "from" extra;
                            // "app".equals(source) handles null, so only exactly "app" skips
                            // opening MainActivity.
                            Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();

                            // Open the main screen unless started with from=app
                            if (!"app".equals(source)) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already
                                // in the task, delivering this intent to it instead of recreating
                                // it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            // finish runs in both branches, so the login screen never stays on the
                            // back stack after a successful login.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.getAPIRequest("user_login", 0, "", "", "", "", "", "", "", emailField.getText().toString(), passwordField.getText().toString(), "", "", ""));
            task.execute();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    // Navigate to main activity
    private void goToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // Only CLEAR_TOP is set here, so under the standard launch mode, a MainActivity already in
        // the task is closed and started afresh rather than reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        // Get source from intent
        source = getIntent().getStringExtra("from");

        // Init helpers
        prefs = new DeviceHelper(this);
        // helper must exist before the bar styling below, which is applied through it.
        helper = new WallpaperApi(this);

        // Apply styles
        helper.applyStatusBarStyle(getWindow());
        helper.applyNavigationBarStyle(getWindow());

        // Init progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // The dialog cannot be cancelled, so it stays up until onResult dismisses it, which keeps
        // repeat taps from starting a second request.
        progressDialog.setCancelable(false);

        // Get views
        rememberLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        rememberCheckBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);
        emailField = (EditText) findViewById(R.id.et_login_email);
        passwordField = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.button_login);
        skipButton = (Button) findViewById(R.id.button_skip);
        signupText = (TextView) findViewById(R.id.tv_login_signup);
        forgotPassText = (TextView) findViewById(R.id.tv_forgotpass);

        // Set button backgrounds
        loginButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));

        skipButton.setBackground(helper.createButtonBackground(Color.WHITE));
        skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        // Set bold style
        TextView loginLabel = (TextView) findViewById(R.id.tv);
        loginLabel.setTypeface(loginLabel.getTypeface(), Typeface.BOLD);
        forgotPassText.setTypeface(forgotPassText.getTypeface(), Typeface.BOLD);
        signupText.setTypeface(signupText.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        // Restore saved credentials if remember me is enabled
        if (prefs.isRememberMe()) {
            // With remember-me set, the saved email and password are placed in the fields, so a
            // single tap on login is enough.
            emailField.setText(prefs.getSavedEmail());
            passwordField.setText(prefs.getSavedPassword());
        }

        // Remember me checkbox listener
        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the check box, not just the box itself.
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
            }
        });

        // Skip login button
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });

        // Sign up text
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Sign-up is opened with CLEAR_TOP, whereas forgot-password is started plainly and
                // leaves this screen beneath it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Forgot password text
        forgotPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // Login button click
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every login goes through local validation before any request is sent.
                attemptLogin();
            }
        });
    }
}
