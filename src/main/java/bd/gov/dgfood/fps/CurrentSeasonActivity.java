/*
 * Displays the current season's data from the shared ApiClient.result map, which an earlier
 * request must have filled, as DashboardActivity.currentSeason does with request 2; onCreate makes
 * no request itself. onCreate fills each TextView from one key, shows the error_text entry when
 * that key's value is empty, and converts digits with BanglaUtils. It then branches on
 * result_status: "-5" fills the status and amount views with fixed texts, and any other value
 * shows the farmer's parsed status, interest and given amounts. When either status is
 * eoi_allocated it enables the allotment button, whose handler showAllotment runs request 8 on a
 * worker thread and opens ShowAllotment.
 */
package bd.gov.dgfood.fps;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.HomeActivity;

public class CurrentSeasonActivity extends HomeActivity {

    public TextView seasonTitle, paddyPrice, zincPrice, submissionDeadline, eoiDeadline, paddyStatus, paddyInterest,
    paddyGiven, zincStatus, zincInterest, zincGiven, moisturePaddy, foreignMatterPaddy, varietyMixturePaddy, damagedPaddy, driedPaddy;
    public LinearLayout paddyStatusLayout, paddyApprovedLayout, zincStatusLayout, zincApprovedLayout;
    public Button allotmentButton;
    /**
     * Set only in onCreate when the paddy or zinc status is eoi_allocated; showAllotment ignores
     * taps while it is false.
     */
    private boolean allotmentAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_season);
        setContext(this);

        seasonTitle = findViewById(R.id.textView10);
        paddyPrice = findViewById(R.id.textView20);
        zincPrice = findViewById(R.id.textView24);
        eoiDeadline = findViewById(R.id.textView18);
        submissionDeadline = findViewById(R.id.textView22);
        paddyStatus = findViewById(R.id.textView12);
        paddyInterest = findViewById(R.id.textView14);
        paddyGiven = findViewById(R.id.textView16);
        zincStatus = findViewById(R.id.textView4);
        zincInterest = findViewById(R.id.textView6);
        zincGiven = findViewById(R.id.textView8);
        moisturePaddy = findViewById(R.id.textView31);
        foreignMatterPaddy = findViewById(R.id.textView32);
        varietyMixturePaddy = findViewById(R.id.textView33);
        damagedPaddy = findViewById(R.id.textView34);
        driedPaddy = findViewById(R.id.textView35);
        paddyStatusLayout = findViewById(R.id.layoutPaddyStatus);
        paddyApprovedLayout = findViewById(R.id.layoutPaddyApproved);
        zincStatusLayout = findViewById(R.id.layoutZincStatus);
        zincApprovedLayout = findViewById(R.id.layoutZincAproved);
        allotmentButton = findViewById(R.id.button6);


        // Each block below treats an empty value as missing and shows the shared error_text entry
        // in its place; a non-empty deadline goes through formatBanglaDate.
        if ( ApiClient.result.get("eoi_deadline").equals("") ){
            eoiDeadline.setText(ApiClient.result.get("error_text"));
        }
        else {
            eoiDeadline.setText(BanglaUtils.formatBanglaDate(ApiClient.result.get("eoi_deadline")));
        }

        if ( ApiClient.result.get("submission_deadline").equals("") ){
            submissionDeadline.setText(ApiClient.result.get("error_text"));
        }
        else {
            submissionDeadline.setText(BanglaUtils.formatBanglaDate(ApiClient.result.get("submission_deadline")));
        }

        if (ApiClient.result.get("paddy_price").equals("")){
            paddyPrice.setText(ApiClient.result.get("error_text"));
        }
        else {
            // The raw price text keeps its form, only its digits are converted, and a fixed unit
            // suffix follows.
            paddyPrice.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("paddy_price")) + " \u099f\u09be\u0995\u09be / \u0995\u09c7\u099c\u09bf");
        }

        if (ApiClient.result.get("zinc_price").equals("")){
            zincPrice.setText(ApiClient.result.get("error_text"));
        }
        else {
            zincPrice.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("zinc_price")) + " \u099f\u09be\u0995\u09be / \u0995\u09c7\u099c\u09bf");
        }

        if (ApiClient.result.get("moisture_paddy").equals("")){
            moisturePaddy.setText(ApiClient.result.get("error_text"));
        }
        else {
            // The percent sign is appended before toBanglaDigits, so the whole string is
            // converted; "14" becomes the Bangla digits of "14 %".
            moisturePaddy.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("moisture_paddy") + " %"));
        }

        if (ApiClient.result.get("foreign_matter_paddy").equals("")){
            foreignMatterPaddy.setText(ApiClient.result.get("error_text"));
        }
        else {
            foreignMatterPaddy.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("foreign_matter_paddy") + " %"));
        }

        if (ApiClient.result.get("variety_mixture_paddy").equals("")){
            varietyMixturePaddy.setText(ApiClient.result.get("error_text"));
        }
        else {
            varietyMixturePaddy.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("variety_mixture_paddy") + " %"));
        }

        if (ApiClient.result.get("damaged_paddy").equals("")){
            damagedPaddy.setText(ApiClient.result.get("error_text"));
        }
        else {
            damagedPaddy.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("damaged_paddy") + " %"));
        }

        if (ApiClient.result.get("dried_paddy").equals("")){
            driedPaddy.setText(ApiClient.result.get("error_text"));
        }
        else {
            driedPaddy.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("dried_paddy") + " %"));
        }

        // "-5" reaches this screen even though the request did not succeed, because
        // DashboardActivity.currentSeason still opens it. In that case every status and amount
        // gets fixed text instead of a value parsed from the result.
        if (ApiClient.result.get("result_status").equals("-5")){
            seasonTitle.setText( BanglaUtils.getSeasonName(ApiClient.result.get("season")) + " " +  BanglaUtils.toBanglaDigits(ApiClient.result.get("year")) );
            paddyStatus.setText("\u0986\u09ac\u09c7\u09a6\u09a8 \u0995\u09b0\u09be \u09b9\u09df \u09a8\u09bf\u0964");
            paddyInterest.setText("\u09a6\u09c7\u09df\u09be \u09b9\u09df \u09a8\u09bf\u0964");
            paddyGiven.setText("\u09a6\u09c7\u09df\u09be \u09b9\u09df \u09a8\u09bf\u0964");
            zincStatus.setText("\u0986\u09ac\u09c7\u09a6\u09a8 \u0995\u09b0\u09be \u09b9\u09df \u09a8\u09bf\u0964");
            zincInterest.setText("\u09a6\u09c7\u09df\u09be \u09b9\u09df \u09a8\u09bf\u0964");
            zincGiven.setText("\u09a6\u09c7\u09df\u09be \u09b9\u09df \u09a8\u09bf\u0964");


            // Only the zinc layouts are hidden, so the paddy rows with the fixed texts stay
            // visible. The return skips the allotment button setup, so allotmentAvailable stays
            // false.
            zincStatusLayout.setVisibility(View.GONE);
            zincApprovedLayout.setVisibility(View.GONE);

            return;
        }
        else{
            // paddy_type must hold an integer; it selects which layouts the switch below hides.
            int paddyType = Integer.parseInt(ApiClient.result.get("paddy_type"));
            seasonTitle.setText( BanglaUtils.getSeasonName(ApiClient.result.get("season")) + " " +  BanglaUtils.toBanglaDigits(ApiClient.result.get("year")) );
            TextView type = findViewById(R.id.textView11);
            // The season name is appended in parentheses to each label's layout text. Since
            // setContentView inflates fresh views, a recreated activity starts again from the
            // layout text, so the suffix is not doubled.
            type.setText( type.getText() + " (" + BanglaUtils.getSeasonName(ApiClient.result.get("season")) + ")");
            type = findViewById(R.id.textView15);
            type.setText( type.getText() + " (" + BanglaUtils.getSeasonName(ApiClient.result.get("season")) + ")");

            paddyStatus.setText( BanglaUtils.getMessage(ApiClient.result.get("paddy_status")) );
            // The value passes through Float.parseFloat and back to a string, so "120" is shown as
            // the digits of "120.0" followed by the unit.
            paddyInterest.setText( BanglaUtils.toBanglaDigits(Float.parseFloat(ApiClient.result.get("paddy_interest")) + " \u0995\u09c7\u099c\u09bf") );

            zincStatus.setText( BanglaUtils.getMessage(ApiClient.result.get("zinc_status")) );
            zincInterest.setText( BanglaUtils.toBanglaDigits(Float.parseFloat(ApiClient.result.get("zinc_interest")) + " \u0995\u09c7\u099c\u09bf") );

            Float given = Float.parseFloat(ApiClient.result.get("paddy_given"));
            // given is unboxed for the comparison. Both "0" and "0.00" parse to 0.0f, so either shows
            // the fixed text.
            if (given == 0.0f){
                paddyGiven.setText("\u09a6\u09c7\u09df\u09be \u09b9\u09df \u09a8\u09bf\u0964");
            }
            else {
                // given is turned back into text by Float's toString, so "35.5" prints as 35.5 and
                // "40" as 40.0 before the unit is added and the digits are converted.
                paddyGiven.setText( BanglaUtils.toBanglaDigits(given + " \u0995\u09c7\u099c\u09bf"));
            }

            given = Float.parseFloat(ApiClient.result.get("zinc_given"));
            if (given == 0.0f){
                zincGiven.setText("\u09a6\u09c7\u09df\u09be \u09b9\u09df \u09a8\u09bf\u0964");
            }
            else {
                zincGiven.setText( BanglaUtils.toBanglaDigits(given + " \u0995\u09c7\u099c\u09bf"));
            }


            // An allocation of either kind is enough to offer the allotment view.
            if ( ApiClient.result.get("paddy_status").equals("eoi_allocated") || ApiClient.result.get("zinc_status").equals("eoi_allocated") ){
                allotmentAvailable = true;
                allotmentButton.setVisibility(View.VISIBLE);
                // parseColor reads the eight hex digits as alpha followed by RGB, so the leading
                // C0 makes the fill partly transparent.
                allotmentButton.setBackgroundColor(Color.parseColor("#C05CB85C"));
                allotmentButton.setText("\u09ac\u09b0\u09be\u09a6\u09cd\u09a6\u09be\u09a6\u09c7\u09b6 \u09a6\u09c7\u0996\u09c1\u09a8");
            }

            // hide the layouts of the kind that does not apply to this paddy type
            switch (paddyType)
            {
                // A paddy_type other than 1 or 2 hides nothing, so both kinds stay on screen.
                case 1:
                    zincStatusLayout.setVisibility(View.GONE);
                    zincApprovedLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    paddyStatusLayout.setVisibility(View.GONE);
                    paddyApprovedLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts request 8 with the stored farmer id and token on a worker thread and opens
     * ShowAllotment only on success. Every exit of the worker, including the exception path, calls
     * dismissProgress before it navigates or shows a message.
     */
    public void showAllotment(View V){
        if (allotmentAvailable){
            animate(V);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BanglaUtils.refreshNetworkStatus(CurrentSeasonActivity.this);
                        if (BanglaUtils.isConnected()){
                            // ApiClient is shared static state. The params must be set before
                            // postRequest, and status, result and message are read right after it
                            // on the same thread.
                            ApiClient.setParams(new String[]{"farmer_id", "token"}, new String[]{BanglaUtils.getFarmerId(), BanglaUtils.getToken()});
                            ApiClient.postRequest(8);
                            if(ApiClient.status){
                                dismissProgress();
                                startActivity(new Intent(CurrentSeasonActivity.this, ShowAllotment.class));
                            }
                            else{
                                // result_status "-101" sends the user to MainActivity instead of
                                // showing the message. The return keeps the generic message from
                                // also appearing.
                                if (ApiClient.result.get("result_status").equals("-101")){
                                    dismissProgress();
                                    startActivity( new Intent(CurrentSeasonActivity.this, MainActivity.class) );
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
    }
}
