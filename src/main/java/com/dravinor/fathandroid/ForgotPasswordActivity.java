/*
 * Lets a user request a password reset by email. Tapping send first checks the network and then
 * checks that the trimmed email is not empty. sendResetRequest then builds a "forgot_pass" request
 * carrying the email text and runs ForgotPasswordTask. Its callback shows the progress dialog when
 * the task starts, and on the result dismisses it and shows either the server's message or a
 * generic error toast.
 */
package com.dravinor.fathandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dravinor.callback.ResetCallback;
import com.dravinor.task.ForgotPasswordTask;
import com.dravinor.utils.WallpaperApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity for password recovery functionality
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    // UI components
    private EditText emailField;
    private Button sendButton;
    
    // Progress indicator
    private ProgressDialog progressDialog;
    
    // Helper class
    private WallpaperApi helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);
        
        // Init helper
        helper = new WallpaperApi(this);

        // Apply styles
        helper.applyStatusBarStyle(getWindow());
        // Both bars are styled through helper, so helper must be created before these calls.
        helper.applyNavigationBarStyle(getWindow());

        // Set support toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar refers to the toolbar set on the line above, so these two lines must
        // stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Init progress dialog
        progressDialog = new ProgressDialog(this);
        // setCancelable is not called here, so the dialog keeps its default setting; onResult
        // still calls dismiss either way.
        progressDialog.setMessage(getString(R.string.loading));

        // Get views
        ImageView iconView = (ImageView) findViewById(R.id.iv);
        TextView instructionText = (TextView) findViewById(R.id.tv);
        sendButton = (Button) findViewById(R.id.button_forgot_send);
        emailField = (EditText) findViewById(R.id.et_forgot_email);

        // Set colors
        iconView.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        
        // Set bold style
        instructionText.setTypeface(instructionText.getTypeface(), Typeface.BOLD);
        // The send button gets a background that helper builds from the primary color.
        sendButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);

        // Click listener for send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the email, so a user who is offline with an empty
                // field sees only the no-internet toast.
                if (helper.isNetworkAvailable()) {
                    // The trimmed check rejects "   ", but the request itself is sent the
                    // untrimmed field text.
                    if (!emailField.getText().toString().trim().isEmpty()) {
                        sendResetRequest();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Send password reset request
    private void sendResetRequest() {
        //noinspection deprecation
        ForgotPasswordTask task = new ForgotPasswordTask(new ResetCallback() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String success, String resultCode, String msg) {
                progressDialog.dismiss();

                // On "1", the server's msg is shown as it arrives and resultCode is not inspected.
                // Any other value shows the generic no-connection text.
                if (success.equals("1")) {
                    Toast.makeText(ForgotPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }
        }, helper.getAPIRequest("forgot_pass", 0, "", "", "", "", "", "", "", emailField.getText().toString(), "", "", "", ""));
        // Running the task triggers the callback's onStart, which shows the progress dialog.
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
