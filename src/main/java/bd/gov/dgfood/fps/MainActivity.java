/*
 * Runs the login screen. It takes an NID and password, validates them, and sends them through
 * ApiClient on a worker thread. It then branches on ApiClient's static status, message and result
 * to open the dashboard, registration or password-reset screens, or to show an alert. Worker
 * threads never touch dialogs directly: they go through hideProgress, showAlert and alertThenOpen,
 * which post to the UI thread, and every exit path hides the spinner before alerting. Saved
 * credentials are restored in onCreate and rewritten or cleared on each login according to the
 * checkbox.
 */
package bd.gov.dgfood.fps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import base.BaseActivity;
import app.bangla.ApiClient;
import app.bangla.BanglaUtils;

import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * Both inputs are read from the UI thread and also from the worker threads in loginClick and
     * requestPasswordReset.
     */
    private TextView nidInput;
    private TextView passwordInput;
    /**
     * Tracks whether the password shows as clear text; it starts false to match the masked field,
     * and only the touch listener in onCreate flips it.
     */
    private boolean passwordVisible = false;
    /**
     * Current spinner, or null when none is shown; only hideProgress's posted runnable clears it,
     * so repeated hides do nothing.
     */
    private ProgressDialog progressDialog;
    private CheckBox saveLoginCheckBox;
    private SharedPreferences loginPrefs;
    /**
     * Editor for loginPrefs, which holds saveLogin, farmer_nid and password; it is cleared
     * whenever the save checkbox is off.
     */
    private SharedPreferences.Editor loginEditor;
    /**
     * Editor for the separate serverPrefs file, written only by selectServer.
     */
    private SharedPreferences.Editor serverEditor;

    /**
     * Posts the teardown because most callers run on a worker thread. When it is called from the
     * UI thread, runOnUiThread runs it at once, and loginClick relies on that before replacing the
     * dialog. Setting the field to null makes a later call, such as the one from
     * OpenActivityOnOkListener, a no-op.
     */
    final void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Maps a server-list index to an ApiClient base URL and a label. Indexes 0 and 2 each pick
     * their own entry, and every other index, including 1, falls to the last branch. The index is
     * then saved with commit, which writes synchronously.
     */
    private void selectServer(int i) {
        if (i == 0) {
            ((TextView) findViewById(R.id.textViewServer)).setText("Localhost");
            ApiClient.setBaseUrl("https://192.168.34.70/fps/FarmerApiV1/");
        } else if (i == 2) {
            ApiClient.setBaseUrl("https://203.0.113.20/fps/FarmerApiAmon2021/");
            ((TextView) findViewById(R.id.textViewServer)).setText("Main Server");
        } else {
            ApiClient.setBaseUrl("https://203.0.113.10/fps/FarmerApiV1/");
            ((TextView) findViewById(R.id.textViewServer)).setText("Test Server 178");
        }
        serverEditor.putInt("server_num", i);
        serverEditor.commit();
    }

    /**
     * Shows a spinner, then on a new thread checks connectivity, validates the NID and sends it as
     * farmer_nid with request 11. Every exit calls hideProgress before alerting, and any exception
     * thrown on the thread becomes an alert showing its message.
     */
    public void requestPasswordReset() {
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("\u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(MainActivity.this);
                    if (BanglaUtils.isConnected()) {
                        boolean cancel = false;
                        String nid = nidInput.getText().toString();
                        // Accepts only digit strings of length 10, 13 or 17: "1234567890" passes,
                        // "12345" fails on length, and "12345abcde" fails the \d+ match.
                        if (nid == null || nid.equals("") || !(nid.length() == 10 || nid.length() == 13 || nid.length() == 17) || !nid.matches("\\d+")) {
                            showAlert("\u099c\u09be\u09a4\u09c0\u09df \u09aa\u09b0\u09bf\u099a\u09df\u09aa\u09a4\u09cd\u09b0 \u09a6\u09b6 \u0985\u09a5\u09ac\u09be \u09a4\u09c7\u09b0\u09cb \u0985\u09a5\u09ac\u09be \u09b8\u09a4\u09c7\u09b0\u09cb \u09b8\u0982\u0996\u09cd\u09af\u09be\u09b0 \u09b9\u09ac\u09c7\u0964");
                            cancel = true;
                        }
                        if (cancel) {
                            // The early return skips the later hideProgress calls, so the spinner
                            // has to be hidden here.
                            hideProgress();
                            return;
                        }
                        BanglaUtils.setFarmerNid(nid);
                        String[] keys = {"farmer_nid"};
                        String[] values = {nid};
                        ApiClient.setParams(keys, values);
                        // postRequest blocks this worker thread; its outcome is read afterwards
                        // from ApiClient's static status and message.
                        ApiClient.postRequest(11);
                        if (ApiClient.status) {
                            hideProgress();
                            // On success the server's message is shown, and ForgotPassword opens
                            // only once OK is tapped.
                            alertThenOpen(ApiClient.message, ForgotPassword.class);
                            return;
                        }
                        hideProgress();
                        showAlert(ApiClient.message);
                    } else {
                        hideProgress();
                        showAlert(BanglaUtils.getNetworkStatus());
                    }
                } catch (Exception e) {
                    hideProgress();
                    showAlert(e.getMessage());
                }
            }
        });
        // If the thread fails to start, nothing else would dismiss the spinner, so it is hidden
        // here and the error is shown.
        try {
            t.start();
        } catch (Exception e) {
            hideProgress();
            showAlert(e.getMessage());
        }
    }

    /**
     * Posting lets worker threads request this dialog; AlertThenOpen builds it on the UI thread.
     */
    public void alertThenOpen(String message, Class<?> target) {
        runOnUiThread(new AlertThenOpen(this, message, target));
    }

    /**
     * Callable from any thread, since the dialog is built in a posted runnable; the isFinishing
     * check skips showing it on an activity that is closing.
     */
    public void showAlert(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
                builder.setMessage(message);
                builder.setTitle("\u09ac\u09be\u09b0\u09cd\u09a4\u09be");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                if (!isFinishing()) {
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Does nothing unless BanglaUtils.testMode is true. The tapped index from R.array.server_array
     * goes straight to selectServer, so the array order must match selectServer's branches.
     */
    public void chooseServer(View view) {
        if (BanglaUtils.testMode) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Choose Server").setItems(R.array.server_array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectServer(which);
                }
            });
            builder.create();
            if (!isFinishing()) {
                builder.show();
            }
        }
    }

    /**
     * Validates the NID on the UI thread, then offers three choices: yes runs
     * requestPasswordReset, the neutral button skips the request and opens ForgotPassword
     * directly, and no only dismisses.
     */
    public void forgotPasswordDialog(View view) {
        String fNid = nidInput.getText().toString();
        if (fNid == null || fNid.equals("") || !(fNid.length() == 10 || fNid.length() == 13 || fNid.length() == 17) || !fNid.matches("\\d+")) {
            showAlert("\u099c\u09be\u09a4\u09c0\u09df \u09aa\u09b0\u09bf\u099a\u09df\u09aa\u09a4\u09cd\u09b0 \u09a6\u09b6 \u0985\u09a5\u09ac\u09be \u09a4\u09c7\u09b0\u09cb \u0985\u09a5\u09ac\u09be \u09b8\u09a4\u09c7\u09b0\u09cb \u09b8\u0982\u0996\u09cd\u09af\u09be\u09b0 \u09b9\u09ac\u09c7\u0964");
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("\u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09ad\u09c1\u09b2\u09c7 \u0997\u09c7\u099b\u09c7\u09a8 ?");
        builder.setMessage("\u0986\u09aa\u09a8\u09bf \u0995\u09bf \u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09aa\u09b0\u09bf\u09ac\u09b0\u09cd\u09a4\u09a8 \u0995\u09b0\u09a4\u09c7 \u0987\u099a\u09cd\u099b\u09c1\u0995 ?");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // requestPasswordReset repeats the NID check on its own thread before sending
                // anything.
                requestPasswordReset();
            }
        });
        builder.setNeutralButton("  \u0995\u09cb\u09a1 \u09aa\u09c7\u09df\u09c7\u099b\u09bf  ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The NID is re-read and re-checked here rather than reusing fNid, then stored
                // with setFarmerNid before ForgotPassword starts.
                String nid = nidInput.getText().toString();
                if (nid == null || nid.equals("") || !(nid.length() == 10 || nid.length() == 13 || nid.length() == 17) || !nid.matches("\\d+")) {
                    showAlert("\u099c\u09be\u09a4\u09c0\u09df \u09aa\u09b0\u09bf\u099a\u09df\u09aa\u09a4\u09cd\u09b0 \u09a6\u09b6 \u0985\u09a5\u09ac\u09be \u09a4\u09c7\u09b0\u09cb \u0985\u09a5\u09ac\u09be \u09b8\u09a4\u09c7\u09b0\u09cb \u09b8\u0982\u0996\u09cd\u09af\u09be\u09b0 \u09b9\u09ac\u09c7\u0964");
                    return;
                }
                BanglaUtils.setFarmerNid(nid);
                startActivity(new Intent(MainActivity.this, ForgotPassword.class));
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog ad = builder.create();
        if (!isFinishing()) {
            ad.show();
            // getButton returns the button only after show(), so the styling has to stay after the
            // show call inside this guard.
            Button neutralButton = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutralButton.setTextColor(Color.WHITE);
            neutralButton.setBackgroundColor(Color.parseColor("#28a745"));
        }
    }

    /**
     * Runs on the UI thread: it replaces any old spinner, clears saved credentials at once if the
     * checkbox is off, and leaves validation and the login request to a worker thread.
     */
    public void loginClick(View view) {
        // This is the UI thread, so hideProgress dismisses the old dialog immediately, before the
        // field is overwritten.
        if (progressDialog != null) hideProgress();
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("\u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
        // Clearing before the thread starts means an unchecked box forgets credentials even if
        // validation or the request later fails.
        if (!saveLoginCheckBox.isChecked()) {
            loginEditor.clear();
            loginEditor.commit();
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(MainActivity.this);
                    if (BanglaUtils.isConnected()) {
                        String nid = nidInput.getText().toString();
                        String pass = passwordInput.getText().toString();
                        boolean cancel = false;
                        // Same 10, 13 or 17 digit rule as the reset flow; both the NID and
                        // password checks run, so two alerts can appear before the early return.
                        if (nid == null || nid.equals("") || !(nid.length() == 13 || nid.length() == 10 || nid.length() == 17) || !nid.matches("\\d+")) {
                            showAlert("\u099c\u09be\u09a4\u09c0\u09df \u09aa\u09b0\u09bf\u099a\u09df\u09aa\u09a4\u09cd\u09b0 \u09e7\u09e9 \u0985\u09a5\u09ac\u09be \u09e7\u09e6 \u0985\u09a5\u09ac\u09be \u09e7\u09ed \u09b8\u0982\u0996\u09cd\u09af\u09be\u09b0 \u09b9\u09ac\u09c7\u0964");
                            cancel = true;
                        }
                        if (pass == null || pass.equals("")) {
                            showAlert("\u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09b8\u09a0\u09bf\u0995\u09ad\u09be\u09ac\u09c7 \u09a6\u09bf\u09a8\u0964");
                            cancel = true;
                        }
                        if (cancel) {
                            hideProgress();
                            return;
                        }
                        BanglaUtils.setFarmerNid(nid);
                        // Credentials are stored only after validation passes and only while the
                        // box is checked; otherwise they are cleared again.
                        if (saveLoginCheckBox.isChecked()) {
                            loginEditor.putBoolean("saveLogin", true);
                            loginEditor.putString("farmer_nid", nid);
                            loginEditor.putString("password", pass);
                            loginEditor.commit();
                        } else {
                            loginEditor.clear();
                            loginEditor.commit();
                        }
                        String[] keys = {"farmer_nid", "password", "device_id"};
                        String[] values = {nid, pass, BanglaUtils.getDeviceId(MainActivity.this)};
                        ApiClient.setParams(keys, values);
                        // Sends farmer_nid, password and device_id as request 1 and waits on this
                        // thread; status, message and result are read from ApiClient afterwards.
                        ApiClient.postRequest(1);
                        if (ApiClient.status) {
                            // A successful login is still stopped with the update alert when the
                            // installed version is older than the server's versionCode. For
                            // example, installed 3 and server "5" gives 3 < 5, so the dashboard
                            // never opens. A missing or non-numeric value throws and is reported
                            // by the catch below.
                            if (BanglaUtils.getVersionCode() < Integer.parseInt(ApiClient.result.get("versionCode"))) {
                                hideProgress();
                                showAlert("\u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u0997\u09c1\u0997\u09b2 \u09aa\u09cd\u09b2\u09c7 \u09b8\u09cd\u099f\u09cb\u09b0\u09c7 \u09a5\u09c7\u0995\u09c7 \u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09c7 \u09a8\u09bf\u09a8\u0964");
                                return;
                            }
                            // farmer_id and str from the result are stored in BanglaUtils before
                            // DashboardActivity starts.
                            BanglaUtils.setFarmerId(ApiClient.result.get("farmer_id"));
                            BanglaUtils.setTokenSuffix(ApiClient.result.get("str"));
                            hideProgress();
                            startActivity(new Intent(MainActivity.this, DashboardActivity.class));
                            return;
                        } else if (ApiClient.result == null || !ApiClient.result.containsKey("versionCode")) {
                            hideProgress();
                            showAlert("\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u09b8\u0982\u09af\u09cb\u099c \u09b8\u09cd\u09a5\u09be\u09aa\u09a8 \u09b8\u09ae\u09cd\u09ac\u09ad \u09b9\u09df \u09a8\u09bf\u0964 \u098f\u0995\u099f\u09c1\u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8 \u0985\u09a5\u09ac\u09be \u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u0997\u09c1\u0997\u09b2 \u09aa\u09cd\u09b2\u09c7 \u09b8\u09cd\u099f\u09cb\u09b0\u09c7 \u09a5\u09c7\u0995\u09c7 \u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09c7 \u09a8\u09bf\u09a8\u0964");
                            return;
                        } else if (BanglaUtils.getVersionCode() < Integer.parseInt(ApiClient.result.get("versionCode"))) {
                            hideProgress();
                            showAlert("\u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u0997\u09c1\u0997\u09b2 \u09aa\u09cd\u09b2\u09c7 \u09b8\u09cd\u099f\u09cb\u09b0\u09c7 \u09a5\u09c7\u0995\u09c7 \u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09c7 \u09a8\u09bf\u09a8\u0964");
                            return;
                        }
                        // Status "-6" opens RegisterFinalActivity after OK, "-9" takes the
                        // re-application branch, and any other value shows the server's message. A
                        // null result cannot reach here, because the branch above returns for it.
                        if (ApiClient.result != null && ApiClient.result.get("result_status").equals("-6")) {
                            BanglaUtils.setFarmerNid(nid);
                            hideProgress();
                            alertThenOpen(ApiClient.message, RegisterFinalActivity.class);
                        } else if (ApiClient.result == null || !ApiClient.result.get("result_status").equals("-9")) {
                            hideProgress();
                            showAlert(ApiClient.message);
                        } else {
                            // Registration was rejected: offer to apply again
                            BanglaUtils.setFarmerNid(nid);
                            // Set before the user answers, so it stays true whether they choose
                            // yes or no.
                            BanglaUtils.setReApplication(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button opens
                                            // RegisterFinalActivity; the negative one just lets
                                            // the dialog close.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                startActivity(new Intent(MainActivity.this, RegisterFinalActivity.class));
                                            }
                                        }
                                    };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    // This runnable is already on the UI thread, so the spinner is
                                    // dismissed before the question dialog appears.
                                    hideProgress();
                                    if (!isFinishing()) {
                                        builder.setMessage("\u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8 \u0986\u09ac\u09c7\u09a6\u09a8 \u0989\u09aa\u099c\u09c7\u09b2\u09be \u0995\u09c3\u09b7\u09bf \u0985\u09ab\u09bf\u09b8 \u0995\u09b0\u09cd\u09a4\u09c3\u0995 \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7\u0964 \u0986\u09aa\u09a8\u09bf \u0995\u09bf \u09aa\u09c1\u09a8\u0983 \u0986\u09ac\u09c7\u09a6\u09a8 \u0995\u09b0\u09a4\u09c7 \u0987\u099a\u09cd\u099b\u09c1\u0995 ?").setPositiveButton("\u09b9\u09cd\u09af\u09be\u0981", dialogClickListener).setNegativeButton("\u09a8\u09be", dialogClickListener).show();
                                    }
                                }
                            });
                        }
                    } else {
                        hideProgress();
                        showAlert(BanglaUtils.getNetworkStatus());
                    }
                } catch (Exception e) {
                    // Any exception from reading inputs, sending the request or parsing the result
                    // lands here, and the spinner is hidden before the alert.
                    hideProgress();
                    showAlert(e.getMessage());
                }

            }
        });
        try {
            t.start();
        } catch (Exception e) {
            hideProgress();
            showAlert(e.getMessage());
        }
    }

    public void newFarmer(View view) {
        // The alpha animation starts on the tapped view but does not delay the new activity, which
        // starts at once.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_alpha));
        startActivity(new Intent(this, RegisterActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views and both preference editors that every other method uses, so none of
        // those methods can run before this finishes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nidInput = findViewById(R.id.editText);
        passwordInput = findViewById(R.id.editText2);
        // Forces test mode off on each creation, which makes chooseServer a no-op and picks the
        // branch of the version-label check below.
        BanglaUtils.testMode = false;
        saveLoginCheckBox = findViewById(R.id.checkBox);
        loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
        serverEditor = getSharedPreferences("serverPrefs", MODE_PRIVATE).edit();
        // Restores the NID and password only if a checked login stored saveLogin; empty strings
        // are the fallback.
        boolean saveLogin = loginPrefs.getBoolean("saveLogin", false);
        if (saveLogin) {
            nidInput.setText(loginPrefs.getString("farmer_nid", ""));
            passwordInput.setText(loginPrefs.getString("password", ""));
            saveLoginCheckBox.setChecked(true);
        }
        // If package info cannot be read, the version becomes 0, so any positive versionCode from
        // the server triggers the update alert in loginClick.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            BanglaUtils.setVersionCode(pInfo.versionCode);
        } catch (Exception e) {
            BanglaUtils.setVersionCode(0);
        }
        // Toggles masking when a finger lifts over the right-hand drawable. For example, width 400
        // and total right padding 48 give a threshold of 352, so a lift at x = 360 toggles while x
        // = 200 returns false for default handling.
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_UP || motionEvent.getX() < (passwordInput.getWidth() - passwordInput.getTotalPaddingRight())) {
                    return false;
                }
                // The icon and the transformation are swapped together, so the drawable always
                // matches the current state.
                if (passwordVisible) {
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.hide_password), null);
                    passwordVisible = false;
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.show_password), null);
                    passwordVisible = true;
                    passwordInput.setTransformationMethod(null);
                }
                // Returning true consumes the icon tap.
                return true;
            }
        });
        // If the package lookup fails, the version label keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (BanglaUtils.testMode) {
                ((TextView) findViewById(R.id.textViewVersion)).setText("\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be\u09ae\u09c2\u09b2\u0995 \u09b8\u0982\u09b8\u09cd\u0995\u09b0\u09a3: " + BanglaUtils.toBanglaDigits(packageInfo.versionName));
            } else {
                ((TextView) findViewById(R.id.textViewVersion)).setText("\u09b8\u0982\u09b8\u09cd\u0995\u09b0\u09a3: " + BanglaUtils.toBanglaDigits(packageInfo.versionName));
            }
        } catch (PackageManager.NameNotFoundException e2) {
        }
    }
}
