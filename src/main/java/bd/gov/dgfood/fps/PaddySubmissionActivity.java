/*
 * Screen for requesting a paddy sale. onCreate fills its labels from the shared ApiClient.result
 * map (land, season, year, paddy_type), so that map must already hold those keys when the screen
 * opens. submit asks for confirmation, and only the yes button calls submitFinal. submitFinal runs
 * on a worker thread: it checks connectivity, then checks that land and the selected quantity are
 * numbers of at least 1, then posts request 4. On success it posts request 2 and opens
 * CurrentSeasonActivity. Each exit path of the worker calls dismissProgress.
 */
package bd.gov.dgfood.fps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.HomeActivity;

public class PaddySubmissionActivity extends HomeActivity {

    TextView landLabel;
    Spinner paddyQuantitySpinner;
    TextView seasonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paddy_submission);
        setContext(this);

        landLabel = findViewById(R.id.textView3);
        // A missing "land" entry makes toString throw here, so the screen cannot open without it.
        landLabel.setText("জমির পরিমান : " + BanglaUtils.toBanglaDigits(ApiClient.result.get("land").toString()) + " শতক");

        paddyQuantitySpinner = findViewById(R.id.spinner5);
        // The index is zero-based, so the 74th spinner entry is the default quantity.
        paddyQuantitySpinner.setSelection(73);
        seasonInfo = findViewById(R.id.textView2);
        BanglaUtils.updateSeasonLabels(ApiClient.result.get("season"));
        // paddy_type is parsed and used as an array index. A non-numeric value throws
        // NumberFormatException and an out-of-range one throws ArrayIndexOutOfBoundsException; for
        // example "2" selects paddyTypeNames[2].
        seasonInfo.setText(
                BanglaUtils.getSeasonName(ApiClient.result.get("season"))
                        + " " + BanglaUtils.toBanglaDigits(ApiClient.result.get("year"))
                        + " \u09ae\u09cc\u09b8\u09c1\u09ae\u09c7\n" +
                        BanglaUtils.paddyTypeNames[Integer.parseInt(ApiClient.result.get("paddy_type").toString())] +
                        "\n \u09ac\u09bf\u0995\u09cd\u09b0\u09df\u09c7\u09b0 \u0986\u09ac\u09c7\u09a6\u09a8"
        );
    }

    public void submit(final View v) {
        // Only BUTTON_POSITIVE is handled. The negative button falls through the switch, so the
        // dialog just closes and nothing is sent.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        submitFinal(v);
                        break;
                }
            }
        };

        // The confirmation text embeds the land amount and the selected quantity, both passed
        // through toBanglaDigits.
        String clickMsg = "\u0986\u09aa\u09a8\u09bf \u0995\u09bf " + BanglaUtils.toBanglaDigits(ApiClient.result.get("land").toString()) + " \u09b6\u09a4\u0995 \u099c\u09ae\u09bf\u09a4\u09c7 \u0989\u09ce\u09aa\u09be\u09a6\u09bf\u09a4 " + BanglaUtils.toBanglaDigits(paddyQuantitySpinner.getSelectedItem().toString()) + " \u0995\u09c7\u099c\u09bf \u09a7\u09be\u09a8 \u09ac\u09bf\u0995\u09cd\u09b0\u09df\u09c7\u09b0 \u0986\u09ac\u09c7\u09a6\u09a8 \u0995\u09b0\u09a4\u09c7 \u0987\u099a\u09cd\u099b\u09c1\u0995 ?";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog is skipped when the activity is finishing, so nothing is attached to a
        // closing window.
        if (!this.isFinishing()) {
            builder.setMessage(clickMsg).setPositiveButton("হ্যাঁ", dialogClickListener)
                    .setNegativeButton("না", dialogClickListener).show();
        }
    }

    public void submitFinal(View v) {
        animate(v);

        // Network calls and validation run on this thread. The spinner selection and
        // ApiClient.result are read from here, not from the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(PaddySubmissionActivity.this);
                    if (BanglaUtils.isConnected()) {
                        boolean hasError = false;
                        // Accepts digits with an optional fractional part. "12" and "12.5" pass,
                        // while "-3", ".5" and "12." fail. Values below 1 are refused afterwards,
                        // so "0.5" is rejected.
                        String formatNumber = "\\d+(?:\\.\\d+)?";

                        // A missing key throws here. The outer catch then shows the exception
                        // message.
                        String land = ApiClient.result.get("land").toString();
                        String paddyQuantity = paddyQuantitySpinner.getSelectedItem().toString();

                        // Both checks always run, so a bad land value and a bad quantity can each
                        // show their own message.
                        if (land == null || land.equals("") || !land.matches(formatNumber) || Float.parseFloat(land) < 1) {
                            showMessage("জমির পরিমান সঠিকভাবে দিন।");
                            hasError = true;
                        }

                        if (paddyQuantity == null || paddyQuantity.equals("") || !paddyQuantity.matches(formatNumber) || Float.parseFloat(paddyQuantity) < 1) {
                            showMessage("ধানের পরিমান সঠিকভাবে দিন।");
                            hasError = true;
                        }

                        if (!hasError) {
                            // Parameter names and values are parallel arrays that are matched by
                            // position.
                            ApiClient.setParams(new String[]{"farmer_id", "land_quantity", "paddy_quantity", "token"}, new String[]{BanglaUtils.getFarmerId(), land, paddyQuantity, BanglaUtils.getToken()});
                            // After this call, ApiClient.status, result and message describe
                            // request 4. The branches below read them.
                            ApiClient.postRequest(4);
                            if (ApiClient.status) {
                                // Request 2 is sent only after request 4 succeeds. Its own status
                                // is not checked before navigating.
                                ApiClient.setParams(new String[]{"farmer_id", "token"}, new String[]{BanglaUtils.getFarmerId(), BanglaUtils.getToken()});
                                ApiClient.postRequest(2);

                                dismissProgress();
                                startActivity(new Intent(PaddySubmissionActivity.this, CurrentSeasonActivity.class));
                            } else {
                                // Status "-101" returns the user to MainActivity instead of
                                // showing the server message. The return skips the error path
                                // below.
                                if (ApiClient.result.get("result_status").equals("-101")) {
                                    dismissProgress();
                                    startActivity(new Intent(PaddySubmissionActivity.this, MainActivity.class));
                                    return;
                                }
                                dismissProgress();
                                showMessage(ApiClient.message);
                            }
                        } else {
                            dismissProgress();
                        }
                    } else {
                        dismissProgress();
                        showMessage(BanglaUtils.getNetworkStatus());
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
