/*
 * Main menu screen whose button handlers either open another activity directly or first fetch data
 * through the static ApiClient and then navigate. The handlers currentSeason, paddySubmission and
 * showAllotment share one pattern: on a worker thread they refresh the network status, set
 * farmer_id and token, post a numbered request, and open the next screen on success. Every other
 * outcome ends with a message. CurrentSeasonActivity reads the response from ApiClient.result, so
 * it must only be started after postRequest returns. The Back key is replaced by a logout
 * confirmation.
 */
package bd.gov.dgfood.fps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.HomeActivity;

public class DashboardActivity extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setContext(this);
    }

    @Override
    public void onBackPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(DashboardActivity.this);
                alert.setMessage("\u0986\u09aa\u09a8\u09bf \u0995\u09bf \u09ac\u09c7\u09b0 \u09b9\u09df\u09c7 \u09af\u09c7\u09a4\u09c7 \u099a\u09be\u09a8 ?");
                alert.setTitle("\u09ac\u09be\u09b0\u09cd\u09a4\u09be");
                alert.setPositiveButton("\u09b9\u09cd\u09af\u09be\u0981", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        View logout = findViewById(R.id.button22);
                        logout(logout);
                    }
                });
                // The negative button only dismisses the dialog and leaves the user on the
                // dashboard.
                alert.setNegativeButton("\u09a8\u09be", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.setCancelable(true);
                // Not showing the dialog while the activity is finishing avoids attaching it to a
                // window that is being torn down.
                if (!DashboardActivity.this.isFinishing()) {
                    alert.create().show();
                }
            }
        });
    }


    /**
     * Request 2 fills ApiClient.result for CurrentSeasonActivity, which reads it in onCreate
     * without sending a request of its own.
     */
    public void currentSeason(final View view){
        animate(view);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(DashboardActivity.this);
                    if (BanglaUtils.isConnected()){
                        ApiClient.setParams(new String[]{"farmer_id", "token"}, new String[]{BanglaUtils.getFarmerId(), BanglaUtils.getToken()});
                        ApiClient.postRequest(2);
                        if(ApiClient.status){
                            dismissProgress();
                            startActivity( new Intent(DashboardActivity.this, CurrentSeasonActivity.class) );
                        }
                        else{
                            // result_status "-101" opens MainActivity instead of showing the error
                            // message.
                            if (ApiClient.result.get("result_status").equals("-101")){
                                dismissProgress();
                                startActivity( new Intent(DashboardActivity.this, MainActivity.class) );
                                return;
                            }
                            // For navigation, "-5" does not count as a failure.
                            // CurrentSeasonActivity still opens and shows its fixed texts for that
                            // status, reading the same result map.
                            if (ApiClient.result.get("result_status").equals("-5")){
                                dismissProgress();
                                startActivity( new Intent(DashboardActivity.this, CurrentSeasonActivity.class) );
                                return;
                            }

                            dismissProgress();
                            showMessage(ApiClient.message);
                        }
                    }
                    else{
                        dismissProgress();
                        showMessage(BanglaUtils.getNetworkStatus());
                    }
                }
                catch (Exception e){
                    dismissProgress();
                    showMessage(e.getMessage());
                }
            }
        });
        // This catch reports only a failure of start itself; errors inside the worker are handled
        // by its own catch.
        try{
            thread.start();
        }
        catch (Exception e){
            dismissProgress();
            showMessage(e.getMessage());
        }
    }

    /**
     * Unlike the other two request handlers, this one checks no result_status for request 3, so
     * every failure, including -101, only shows ApiClient.message.
     */
    public void paddySubmission(final View view){
        animate(view);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(DashboardActivity.this);
                    if (BanglaUtils.isConnected()){
                        ApiClient.setParams(new String[]{"farmer_id", "token"}, new String[]{BanglaUtils.getFarmerId(), BanglaUtils.getToken()});
                        ApiClient.postRequest(3);
                        if(ApiClient.status){
                            dismissProgress();
                            startActivity( new Intent(DashboardActivity.this, PaddySubmissionActivity.class) );
                        }
                        else{
                            dismissProgress();
                            showMessage(ApiClient.message);
                        }
                    }
                    else{
                        dismissProgress();
                        showMessage(BanglaUtils.getNetworkStatus());
                    }
                }
                catch (Exception e){
                    dismissProgress();
                    showMessage(e.getMessage());
                }
            }
        });
        try{
            thread.start();
        }
        catch (Exception e){
            dismissProgress();
            showMessage(e.getMessage());
        }
    }

    /**
     * Same flow as CurrentSeasonActivity.showAllotment with request 8, but without the
     * allotmentAvailable check, so it runs on every tap.
     */
    public void showAllotment(final View view){
        animate(view);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(DashboardActivity.this);
                    if (BanglaUtils.isConnected()){
                        ApiClient.setParams(new String[]{"farmer_id", "token"}, new String[]{BanglaUtils.getFarmerId(), BanglaUtils.getToken()});
                        ApiClient.postRequest(8);
                        if(ApiClient.status){
                            dismissProgress();
                            startActivity( new Intent(DashboardActivity.this, ShowAllotment.class) );
                        }
                        else{
                            if (ApiClient.result.get("result_status").equals("-101")){
                                dismissProgress();
                                startActivity( new Intent(DashboardActivity.this, MainActivity.class) );
                                return;
                            }
                            dismissProgress();
                            showMessage(ApiClient.message);
                        }
                    }
                    else{
                        dismissProgress();
                        showMessage(BanglaUtils.getNetworkStatus());
                    }
                }
                catch (Exception e){
                    dismissProgress();
                    showMessage(e.getMessage());
                }
            }
        });
        try{
            thread.start();
        }
        catch (Exception e){
            dismissProgress();
            showMessage(e.getMessage());
        }
    }

    /**
     * This handler and the two after it send no request. They open their screen on the UI thread
     * and call dismissProgress right after startActivity, as the request handlers do at the end of
     * their worker.
     */
    public void feedback(View view){
        animate(view);
        startActivity(new Intent(this, Feedback.class));
        dismissProgress();
    }

    public void instruction(View view){
        animate(view);
        startActivity(new Intent(this, TutorialActivity.class));
        dismissProgress();
    }

    public void about(View v){
        animate(v);
        startActivity( new Intent(DashboardActivity.this, About.class) );
        dismissProgress();
    }

}
