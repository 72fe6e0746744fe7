/*
 * Lets a farmer set a new password with a reset code. passwordChange validates a five-character
 * code and a password typed twice on a worker thread, then posts them with the stored farmer NID
 * through ApiClient and returns to MainActivity on success. animate creates and shows the progress
 * dialog that hideProgress later dismisses, and showToast posts messages to the UI thread, so the
 * worker can call both. Each password field switches between masked and plain text when its
 * right-hand drawable area is tapped, and Back and the login action both open MainActivity.
 */
package bd.gov.dgfood.fps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import base.BaseActivity;

public class ForgotPassword extends BaseActivity {


    /**
     * Called from the worker thread, so dismiss is posted to the UI thread. It needs animate to have
     * run first; otherwise progressDialog is null.
     */
    public void hideProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();

            }
        });

    }

    /**
     * Callable from any thread because the toast is posted to the UI thread; it is skipped if the
     * activity is already finishing when the post runs.
     */
    public void showToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // নিশ্চিত করুন Activity বা Fragment এখনো চালু আছে
                if (!isFinishing()) {
                    Toast.makeText(ForgotPassword.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * These track whether each field currently shows plain text; both start false, meaning masked,
     * and flip on each tap of the toggle area.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;

    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText codeInput;

    /**
     * Replaced by every animate call, so hideProgress dismisses whichever dialog was created last.
     */
    private ProgressDialog progressDialog;

    /**
     * Plays the alpha animation and shows an indeterminate spinner that touching outside does not
     * close; the dialog is not shown once the activity is finishing.
     */
    public void animate(View view){
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        view.startAnimation(anim);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("অপেক্ষা করুন...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Plays the same alpha animation, then opens MainActivity without creating any progress
     * dialog.
     */
    public void login(View view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        view.startAnimation(anim);
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * super is not called, so Back opens MainActivity instead of running the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        passwordInput = findViewById(R.id.editText3);
        confirmPasswordInput = findViewById(R.id.editText5);
        codeInput = findViewById(R.id.editText4);

// Toggle first password field
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event toggles, so one tap flips the state once rather than on
                // both down and up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The right compound drawable sits inside the right padding, so x at or past
                    // width minus total right padding hits it; with width 600 and padding 80, taps
                    // at x 520 or more toggle.
                    if (event.getX() >= (passwordInput.getWidth() - passwordInput.getTotalPaddingRight())) {
                        if (passwordVisible) {
                            // hide
                            passwordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.hide_password), null);
                            passwordVisible = false;
                            // A new PasswordTransformationMethod masks the text again, while null
                            // in the other branch shows it plain.
                            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                        } else {
                            // show
                            passwordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.show_password), null);
                            passwordVisible = true;
                            passwordInput.setTransformationMethod(null);
                        }
                        // Returning true consumes this tap so the EditText does not handle it;
                        // taps elsewhere return false and edit normally.
                        return true;
                    }
                }
                return false;
            }
        });

// Toggle second password field
        confirmPasswordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Same hit test and toggle as the first field, but with its own flag, so the
                    // two fields change independently.
                    if (event.getX() >= (confirmPasswordInput.getWidth() - confirmPasswordInput.getTotalPaddingRight())) {
                        if (confirmPasswordVisible) {
                            // hide
                            confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.hide_password), null);
                            confirmPasswordVisible = false;
                            confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                        } else {
                            // show
                            confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.show_password), null);
                            confirmPasswordVisible = true;
                            confirmPasswordInput.setTransformationMethod(null);
                        }
                        return true;
                    }
                }
                return false;
            }
        });


    }

    /**
     * Shows the progress dialog first, then reads and validates the inputs on a new thread; every
     * path in the worker ends with hideProgress.
     */
    public void passwordChange(View view) {
        animate(view);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pass = passwordInput.getText().toString();
                    String verifyPass = confirmPasswordInput.getText().toString();
                    String code = codeInput.getText().toString();

                    boolean err = false;
                    // The code must be exactly five characters and match the
                    // digits-with-optional-decimal pattern, so "12345" and "12.34" pass while
                    // "12a45" or "1234" fail.
                    if (code.equals("") || code.length() != 5 || !code.matches("\\d+(?:\\.\\d+)?")) {
                        showToast("ভুল কোড দেয়া হয়েছে।");
                        err =true;
                    }
                     // All three checks run, so several toasts can be queued for one attempt.
                     if (!pass.equals(verifyPass)) {
                        showToast("পাসওয়ার্ড মিলছে না।");
                        err = true;
                    }
                    if (pass.equals("") || pass.length() < 8) {
                        showToast("পাসওয়ার্ড সঠিকভাবে দিন (কমপক্ষে ৮ অক্ষর)।");
                        err = true;
                    }

                    // Connectivity is refreshed and checked only after every input passes.
                    if (!err) {
                        BanglaUtils.refreshNetworkStatus(ForgotPassword.this);
                        if (BanglaUtils.isConnected()) {
                            // The NID comes from BanglaUtils, not from this screen's inputs.
                            ApiClient.setParams(new String[]{"farmer_nid", "farmer_password", "code"}, new String[]{BanglaUtils.getFarmerNid(), pass, code});
                            ApiClient.postRequest(12);

                            if (ApiClient.status) {
                                hideProgress();
                                // A successful reset shows no toast and goes straight to
                                // MainActivity.
                                startActivity(new Intent(ForgotPassword.this, MainActivity.class));
                            } else {
                                hideProgress();
                                showToast(ApiClient.message);
                            }
                        } else {
                            hideProgress();
                            showToast(BanglaUtils.getNetworkStatus());
                        }

                    } else {
                        // The validation toasts are already queued, so only the dialog is closed
                        // here.
                        hideProgress();
                    }

                } catch (Exception e) {
                    hideProgress();
                    showToast(e.getMessage());
                }
            }
        });

        try {
            thread.start();
        } catch (Exception e) {
            hideProgress();
            showToast(e.getMessage());
        }
    }


}
