/*
 * Handles the home menu buttons. Every handler starts an animation and a spinner through animate,
 * then either opens another screen directly or, for logout and profile, runs an ApiClient request
 * on a new thread and navigates based on the result. setContext must be called before any handler
 * runs, because animations, dialogs and intents all use the stored context. dismissProgress and
 * showMessage post their work to the UI thread, which lets the background threads call them.
 */
package app.bangla;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;
import bd.gov.dgfood.fps.DashboardActivity;
import bd.gov.dgfood.fps.FarmerProfile;
import bd.gov.dgfood.fps.MainActivity;
import bd.gov.dgfood.fps.PasswordChange;
import bd.gov.dgfood.fps.R;

public class HomeActivity extends BaseActivity {

    private Context context;
    /**
     * Holds at most one spinner: animate replaces it, and dismissProgress sets it back to null.
     */
    private ProgressDialog progressDialog;


    public void dismissProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // may already have been dismissed by an earlier call
                if (progressDialog == null) {
                    return;
                }
                progressDialog.hide();
                progressDialog.dismiss();
                // Cleared so that a later dismissProgress returns early instead of dismissing
                // again.
                progressDialog = null;
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showMessage(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setTitle("বার্তা");
                alertDialogBuilder.setPositiveButton("OK",null);
                alertDialogBuilder.setCancelable(true);
                // Skips showing the dialog while the activity is finishing, since there would be
                // no window to attach it to.
                if (!isFinishing()){
                    alertDialogBuilder.create().show();
                }
            }
        });
    }


    /**
     * Starts the anim_alpha animation on the tapped view and shows a fresh indeterminate spinner
     * that a touch outside cannot cancel.
     */
    public void animate(final View view){
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);
        view.startAnimation(myAnim);
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage("অপেক্ষা করুন...");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()){
            this.progressDialog.show();
        }
    }

    /**
     * startActivity returns at once, so the spinner is dismissed almost as soon as it appears.
     */
    public void dashboard(View view) {
        animate(view);
        startActivity(new Intent(context, DashboardActivity.class));
        dismissProgress();
    }

    public void information(View view){
        animate(view);
        showMessage("Show Information");
        dismissProgress();
    }

    /**
     * Posts farmer_id and token to endpoint 5. Every outcome (success, server failure, no network,
     * exception) ends on MainActivity; the non-success paths also show a message first.
     */
    public void logout(View view) {
        animate(view);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(context);
                    if (BanglaUtils.isConnected()) {
                        ApiClient.setParams(
                            new String[]{"farmer_id", "token"},
                            new String[]{BanglaUtils.getFarmerId(), BanglaUtils.getToken()}
                        );
                        ApiClient.postRequest(5);
                        if (ApiClient.status) {
                            dismissProgress();
                            startActivity(new Intent(context, MainActivity.class));
                        } else {
                            dismissProgress();
                            showMessage(ApiClient.message);
                            startActivity(new Intent(context, MainActivity.class));
                        }
                    } else {
                        dismissProgress();
                        showMessage(BanglaUtils.getNetworkStatus());
                        startActivity(new Intent(context, MainActivity.class));
                    }
                } catch (Exception ex) {
                    dismissProgress();
                    showMessage(ex.getMessage());
                    startActivity(new Intent(context, MainActivity.class));
                }
            }
        };
        // This catch covers only starting the thread; failures inside run are handled by run's own
        // catch.
        Thread thread = new Thread(runnable);
        try {
            thread.start();
        } catch (Exception ex) {
            dismissProgress();
            showMessage(ex.getMessage());
        }
    }

    /**
     * Always opens DashboardActivity instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, DashboardActivity.class));
    }

    /**
     * Posts farmer_id and token to endpoint 9 and opens FarmerProfile on success.
     */
    public void profile(View view) {
        animate(view);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(context);
                    if (BanglaUtils.isConnected()) {
                        ApiClient.setParams(
                                new String[]{"farmer_id", "token"},
                                new String[]{BanglaUtils.getFarmerId(), BanglaUtils.getToken()}
                        );
                        ApiClient.postRequest(9);
                        if (ApiClient.status){
                            dismissProgress();
                            startActivity(new Intent(context, FarmerProfile.class));
                        } else {
                            // The null check is needed because postRequest leaves result null on
                            // non-200 responses and exceptions. A result_status of "-101" sends
                            // the user to MainActivity without a message; any other failure shows
                            // the message and stays on this screen.
                            if (ApiClient.result != null && "-101".equals(ApiClient.result.get("result_status"))){
                                dismissProgress();
                                startActivity(new Intent(context, MainActivity.class));
                                return;
                            }
                            dismissProgress();
                            showMessage(ApiClient.message);
                        }
                    } else {
                        dismissProgress();
                        showMessage(BanglaUtils.getNetworkStatus());
                    }
                } catch (Exception ex) {
                    dismissProgress();
                    showMessage(ex.getMessage());
                }
            }
        };
        Thread thread = new Thread(runnable);
        try {
            thread.start();
        } catch (Exception ex) {
            dismissProgress();
            showMessage(ex.getMessage());
        }
    }

    /**
     * Opens PasswordChange directly, with no network call.
     */
    public void setting(View view) {
        animate(view);
        startActivity(new Intent(context, PasswordChange.class));
        dismissProgress();
    }
}
