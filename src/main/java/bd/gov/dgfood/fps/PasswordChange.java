/*
 * Screen for setting a new password. submit checks the two fields on a worker thread. Only when
 * they match and have at least eight characters does it check connectivity and post request 10
 * with the farmer id, the new password and the token. Success opens DashboardActivity. Status
 * "-101" returns to MainActivity, and other failures show ApiClient.message. Each path through the
 * worker ends in dismissProgress.
 */
package bd.gov.dgfood.fps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.HomeActivity;

public class PasswordChange extends HomeActivity {

    EditText passwordField, confirmPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        setContext(this);

        passwordField = findViewById(R.id.editText3);
        confirmPasswordField = findViewById(R.id.editText4);
    }

    public void submit(View v)
    {
        animate(v);

        // The fields are read from this worker thread, not from the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String password = passwordField.getText().toString();

                    boolean hasError = false;

                    // The mismatch check and the length check both run, so two messages can appear
                    // for one attempt.
                    if(!password.equals(confirmPasswordField.getText().toString()))
                    {
                        showMessage("\u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09ae\u09bf\u09b2\u099b\u09c7 \u09a8\u09be\u0964");
                        hasError = true;
                    }

                    // The password is not trimmed, so spaces count toward the minimum. "abc12345"
                    // (8 characters) passes and "abc1234" (7) fails. The empty-string test is
                    // already covered by the length test.
                    if (password.equals("") || password.length() < 8) {
                        showMessage("\u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09b8\u09a0\u09bf\u0995\u09ad\u09be\u09ac\u09c7 \u09a6\u09bf\u09a8 (\u0995\u09ae\u09aa\u0995\u09cd\u09b7\u09c7 \u09ee \u0985\u0995\u09cd\u09b7\u09b0)\u0964");
                        hasError = true;
                    }

                    if(!hasError) {
                        // Connectivity is checked only after the local checks pass, so invalid
                        // input never reaches the network.
                        BanglaUtils.refreshNetworkStatus(PasswordChange.this);

                        if(BanglaUtils.isConnected())
                        {
                            ApiClient.setParams(new String[]{"farmer_id", "farmer_password", "token"},
                                    new String[]{BanglaUtils.getFarmerId(), password,
                                            BanglaUtils.getToken()});
                            ApiClient.postRequest(10);

                            if (ApiClient.status) {
                                dismissProgress();
                                startActivity(new Intent(PasswordChange.this, DashboardActivity.class));
                            } else {
                                // A missing "result_status" entry throws here, and the catch below
                                // shows the exception message.
                                if (ApiClient.result.get("result_status").equals("-101")) {
                                    dismissProgress();
                                    startActivity(new Intent(PasswordChange.this, MainActivity.class));
                                    return;
                                }
                                dismissProgress();
                                showMessage(ApiClient.message);
                            }
                        }
                        else {
                            dismissProgress();
                            showMessage(BanglaUtils.getNetworkStatus());
                        }
                    }
                    else
                    {
                        dismissProgress();
                    }
                } catch (Exception e) {
                    dismissProgress();
                    showMessage(e.getMessage());
                }
            }
        });

        // If the thread cannot start, the error is reported the same way as a failure inside the
        // worker.
        try {
            t.start();
        } catch (Exception e) {
            dismissProgress();
            showMessage(e.getMessage());
        }
    }
}
