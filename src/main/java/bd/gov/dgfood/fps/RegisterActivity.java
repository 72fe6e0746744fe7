/*
 * Registration screen. register shows a progress dialog and clears old field highlights. A worker
 * thread then checks the NID, mobile number, password pair and paddy type, and marks each bad
 * field red on the UI thread. Valid input is posted as request 6 when the device is connected. On
 * success the server message appears through MessageDialogTask, and its OK button opens
 * MainActivity. Every other outcome ends in showAlert. hideProgress dismisses the dialog that
 * register creates, so it depends on register having run first. Each password field toggles its
 * own visibility flag when its right-hand icon is tapped.
 */
package bd.gov.dgfood.fps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;
import app.bangla.ApiClient;
import app.bangla.BanglaUtils;

public class RegisterActivity extends BaseActivity {

    /**
     * Stays null until register runs. hideProgress dereferences it inside the posted runnable.
     */
    private ProgressDialog progressDialog = null;
    private EditText nidField;
    private EditText mobileField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    Spinner paddyTypeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mobileField = findViewById(R.id.editText3);
        passwordField = findViewById(R.id.editText4);
        confirmPasswordField = findViewById(R.id.editText5);
        nidField = findViewById(R.id.editText6);
        paddyTypeSpinner = findViewById(R.id.paddyType);

        // Tapping the icon at the right edge toggles password visibility
        passwordField.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts only when its x falls inside the total right padding, which
                    // includes the right compound drawable. For example, with width 600 and total
                    // right padding 80, a tap with x ≥ 520 toggles.
                    if(event.getX() >= (passwordField.getWidth() - passwordField.getTotalPaddingRight()))  {
                        // When visible, the field switches to the hide icon and masks again with
                        // PasswordTransformationMethod. Otherwise a null transformation shows
                        // plain text.
                        if(passwordVisible){
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.hide_password),null);
                            passwordVisible = false;
                            passwordField.setTransformationMethod(new PasswordTransformationMethod());
                        }else{
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.show_password),null);
                            passwordVisible = true;
                            passwordField.setTransformationMethod(null);
                        }
                        // Returning true consumes the icon tap. Other touches return false, so the
                        // EditText handles them normally.
                        return true;
                    }
                }
                return false;
            }
        });

        // Same toggle as the password field, with its own flag, so the two fields switch
        // independently.
        confirmPasswordField.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getX() >= (confirmPasswordField.getWidth() - confirmPasswordField.getTotalPaddingRight()))  {
                        if(confirmPasswordVisible){
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.hide_password),null);
                            confirmPasswordVisible = false;
                            confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                        }
                        else{
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.show_password),null);
                            confirmPasswordVisible = true;
                            confirmPasswordField.setTransformationMethod(null);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * These initializers run during construction, before onCreate, so both fields start with the
     * masked state assumed.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;

    /**
     * Type 1 marks a text field and type 2 marks a spinner; any other value does nothing. The
     * change is posted with runOnUiThread because the validation worker calls this.
     */
    private void markFieldError(final View view, int errorType)
    {
        switch(errorType)
        {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackgroundResource(R.drawable.textback_red);
                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackgroundResource(R.drawable.spinnerback_red);
                    }
                });
                break;
        }
    }

    /**
     * Called on the UI thread at the start of register, so highlights from a previous attempt are
     * cleared before the new checks run.
     */
    private void resetFieldBackgrounds()
    {
        nidField.setBackgroundResource(R.drawable.textback);
        mobileField.setBackgroundResource(R.drawable.textback);
        passwordField.setBackgroundResource(R.drawable.textback);
        confirmPasswordField.setBackgroundResource(R.drawable.textback);
        paddyTypeSpinner.setBackgroundResource(R.drawable.spinnerback);
    }

    /**
     * Accepts ASCII digits only, so signs, a decimal point and exponents such as "1e5" are refused.
     */
    private boolean isNumeric(String str) {
        return str.matches("\\d+");
    }

    /**
     * Posted to the UI thread because the worker calls it on every exit path.
     */
    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The message dialog's OK button starts nextActivity through RedirectClickListener.
     */
    public void showMessageAndNavigate(final String message, final Class nextActivity) {
        runOnUiThread(new MessageDialogTask(RegisterActivity.this, message, nextActivity));
    }

    public void showAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(RegisterActivity.this);
                dialog.setMessage(message);
                dialog.setTitle("বার্তা");
                dialog.setPositiveButton("OK", null);
                dialog.setCancelable(true);

                if (!isFinishing()) {
                    dialog.create().show();
                }
            }
        });
    }

    public void back(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_alpha));
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Goes back by starting MainActivity instead of calling super.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void register(View v) {
        // Each call creates a new dialog and replaces the reference that hideProgress later
        // dismisses.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("অপেক্ষা করুন...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);

        if (!this.isFinishing()) {
            progressDialog.show();
        }

        resetFieldBackgrounds();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean hasError = false;

                    String nid = nidField.getText().toString();

                    // Only 10, 13 or 17 ASCII digits pass. "1234567890" is accepted, and 12 digits
                    // or any letter is refused.
                    if (nid.equals("") || (nid.length() != 13 && nid.length() != 17 && nid.length() != 10) || !nid.matches("\\d+")) {
                        hasError = true;
                        markFieldError(nidField, 1);
                    }

                    String mobile = mobileField.getText().toString();

                    // The length is tested first, so charAt(0) and charAt(1) cannot go out of
                    // range. A valid value is 11 digits starting with "01", such as "01712345678".
                    if (mobile.length() != 11 || mobile.charAt(0) != '0' || mobile.charAt(1) != '1' || !isNumeric(mobile)) {
                        hasError = true;
                        markFieldError(mobileField, 1);
                    }

                    // Both fields are trimmed before comparing and measuring, so surrounding
                    // spaces are ignored. For example, " abcdefgh " trims to 8 characters and
                    // passes.
                    String password = passwordField.getText().toString().trim();

                    if(!password.equals(confirmPasswordField.getText().toString().trim()))
                    {
                        hasError = true;
                        markFieldError(passwordField, 1);
                        markFieldError(confirmPasswordField, 1);
                    }

                    if (password.equals("") || password.length() < 8) {
                        hasError = true;
                        markFieldError(passwordField, 1);
                    }

                    // Only positions 1 to 3 are accepted, so position 0 and anything higher are
                    // refused. The position itself is sent as paddy_type.
                    int paddyType = paddyTypeSpinner.getSelectedItemPosition();

                    if (paddyType != 1 && paddyType != 2 && paddyType!= 3) {
                        hasError = true;
                        markFieldError(paddyTypeSpinner, 2);
                    }

                    // Every path that does not succeed assigns this exactly once, and it is shown
                    // once by the showAlert call below.
                    String errorMsg;

                    if (!hasError) {
                        BanglaUtils.refreshNetworkStatus(RegisterActivity.this);

                        if (BanglaUtils.isConnected()) {
                            // Names and values are matched by position. paddyType is sent as text;
                            // for example, 2 becomes "2".
                            ApiClient.setParams(new String[]{"farmer_nid", "mobile", "farmer_password", "paddy_type","bypass_captcha_code"},
                                    new String[]{nid, mobile, password, paddyType + "", BanglaUtils.accessKey});
                            ApiClient.postRequest(6);

                            // The return skips showAlert, so on success only the navigating dialog
                            // appears.
                            if (ApiClient.status) {
                                hideProgress();
                                showMessageAndNavigate(ApiClient.message, MainActivity.class);
                                return;
                            }

                            hideProgress();
                            errorMsg = ApiClient.message;
                        } else {
                            hideProgress();
                            errorMsg = BanglaUtils.getNetworkStatus();
                        }
                    } else {
                        hideProgress();
                        // Failed checks show one general message. The red backgrounds show which
                        // fields were rejected.
                        errorMsg = getString(R.string.registration_message_1);
                    }

                    showAlert(errorMsg);
                } catch (Exception e) {
                    hideProgress();
                    showAlert(e.getMessage());
                }
            }
        });

        // If the thread cannot start, the error is reported the same way as a failure inside the
        // worker.
        try {
            t.start();
        } catch (Exception e) {
            hideProgress();
            showAlert(e.getMessage());
        }
    }
}
