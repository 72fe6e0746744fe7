/*
 * Sends the farmer's feedback to the server from a background thread. The subject and body are
 * read and checked for emptiness, then posted with the farmer id and token through ApiClient,
 * whose shared status, message and result fields are read right after the call. On success both
 * inputs are cleared on the UI thread; a result_status of "-101" opens MainActivity, and every
 * other outcome shows a message. Every exit path of the worker calls dismissProgress.
 */
package bd.gov.dgfood.fps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.HomeActivity;

public class Feedback extends HomeActivity {

    EditText subjectInput;
    EditText bodyInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setContext(this);
        subjectInput = findViewById(R.id.editText3);
        bodyInput = findViewById(R.id.editText4);
    }

    /**
     * Calls animate on the calling thread, then moves the network check, validation and request
     * onto a new thread.
     */
    public void sendFeedback(View view) {
        animate(view);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean err = false;
                    BanglaUtils.refreshNetworkStatus(Feedback.this);
                    if (BanglaUtils.isConnected()) {
                    String subject = subjectInput.getText().toString();
                    String body = bodyInput.getText().toString();

                    // Both checks run before returning, so an empty subject and an empty body
                    // produce two messages.
                    if (subject == null || subject.equals("")) {
                        showMessage("বিষয় সঠিকভাবে দিন।");
                        err = true;
                    }

                    if (body == null || body.equals("")) {
                        showMessage("বিস্তারিত সঠিকভাবে দিন।");
                        err = true;
                    }

                    if (err) {
                        dismissProgress();
                        return;
                    } else {

                        // Keys and values are parallel arrays matched by position.
                        ApiClient.setParams(new String[]{"farmer_id", "subject", "body", "token"}, new String[]{BanglaUtils.getFarmerId(), subject, body, BanglaUtils.getToken()});
                        ApiClient.postRequest(13);

                        if (ApiClient.status) {
                            dismissProgress();
                            // EditText changes must happen on the UI thread, so the clearing is
                            // posted there while the worker goes on to show the server message.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    subjectInput.setText("");
                                    bodyInput.setText("");

                                }
                            });
                            showMessage(ApiClient.message);
                        } else {
                            // This status opens MainActivity, and no message follows.
                            if (ApiClient.result.get("result_status").equals("-101")) {
                                dismissProgress();
                                startActivity(new Intent(Feedback.this, MainActivity.class));
                                return;
                            }
                            dismissProgress();
                            showMessage(ApiClient.message);
                        }
                    }
                    }else{
                        // Without a connection no request is sent, and the message comes from
                        // BanglaUtils.getNetworkStatus after the refresh above.
                        dismissProgress();
                        showMessage(BanglaUtils.getNetworkStatus());
                    }
                } catch (Exception e) {
                    dismissProgress();
                    showMessage(e.getMessage());
                }
            }
        });
        try {
            thread.start();
        } catch (Exception e) {
            dismissProgress();
            showMessage(e.getMessage());
        }

    }
}
