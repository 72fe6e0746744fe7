/*
 * Builds the allotment screen at runtime from the values in ApiClient.result, appending TextViews
 * to one LinearLayout from the inflated layout. It shows the season header first. It then shows a
 * paddy section and a zinc section, each only when its given quantity is nonzero. Each section
 * lists numbered installments and a summary of allotted, delivered and remaining amounts, and ends
 * with a closing marker. Every step runs inside one try block. Any missing key, bad number or
 * unexpected JSON type stops the build and appends a single not-found message below whatever views
 * were already added.
 */
package bd.gov.dgfood.fps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAllotment extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_allotment);
        setContext(this);

        // All views are appended in order, so the order of addView calls below is the order the
        // user sees on screen.
        LinearLayout linearLayout = findViewById(R.id.lineraLayout1);
        TextView textView;
        JSONObject jsonObject;

        try {
            // মৌসুম
            textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(26);
            textView.setTextColor(Color.WHITE);
            // The season code goes through BanglaUtils.getSeasonName and the year through
            // toBanglaDigits. If either key is missing from ApiClient.result, get returns null,
            // toString throws, and the catch block takes over.
            String season = BanglaUtils.getSeasonName(ApiClient.result.get("season").toString()) + " " + BanglaUtils.toBanglaDigits(ApiClient.result.get("year").toString());
            textView.setText("মৌসুম : "+season);
            linearLayout.addView(textView);

            // One LayoutParams instance is shared by every installment header in both sections.
            // Because it is WRAP_CONTENT and centered, each header is only as wide as its
            // space-padded text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            int allottedPaddy;
            int totalPaddy;

            // ধান বরাদ্দ
            allottedPaddy = Integer.parseInt(ApiClient.result.get("givenQuantityPaddy").toString());
            // A zero allotment skips the whole paddy section, including its JSON parsing. A
            // non-numeric value throws NumberFormatException, which is handled by the catch block.
            if(allottedPaddy!=0){
                textView = new TextView(this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(25);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(Color.parseColor("#325da7"));
                textView.setText(BanglaUtils.getSeasonName(ApiClient.result.get("season").toString())+" ধানের বরাদ্দাদেশ");
                textView.setAlpha(1);
                linearLayout.addView(textView);

                // filled with the summary once all installments are listed
                TextView summaryView = new TextView(this);
                summaryView.setGravity(Gravity.CENTER);
                summaryView.setTextSize(26);
                summaryView.setTextColor(Color.WHITE);
                summaryView.setText("");
                linearLayout.addView(summaryView);

                jsonObject = new JSONObject(ApiClient.result.get("paddyAllotments"));
                // The cast requires "allotments" to be a JSONArray. Any other type throws
                // ClassCastException and ends up in the catch block.
                JSONArray jsonArray = (JSONArray) jsonObject.get("allotments");
                JSONObject allotment = null;
                JSONObject object;
                String status, message;

                totalPaddy = 0;
                int installment = 0;

                for(int i=0; i<jsonArray.length(); i++){
                    object = (JSONObject) jsonArray.get(i);
                    status = object.get("status").toString();
                    // An "alloted" entry is not an installment. It is kept for the summary's
                    // LSD/CSD and deadline, and it adds nothing to the total or the numbering. If
                    // several appear, the last one wins.
                    if(status.equals("alloted")){
                        allotment = object;
                        continue;
                    }
                    else if(status.equals("bank_forwarded")){
                    }else if(status.equals("bank_approved")){
                    }
                    // Every entry that is not "alloted" counts toward the delivered total,
                    // whatever its status, including the empty-bodied bank statuses above.
                    totalPaddy += Integer.parseInt(object.get("paddy").toString());


                    // নম্বর কিস্তি
                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(25);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.parseColor("#325da7"));
                    // Numbers count the listed installments only, so skipped "alloted" entries
                    // leave no gaps.
                    textView.setText("       "+BanglaUtils.toBanglaDigits(""+(++installment))+" নম্বর কিস্তি       ");
                    textView.setAlpha(1);
                    textView.setLayoutParams(layoutParams);
                    linearLayout.addView(textView);

                    // The status text comes from BanglaUtils.getMessage. The per-entry fields
                    // wqscNo, paddy, lsdCsd and deliveryDate must all be present, or get throws
                    // and the section is abandoned partway.
                    message = BanglaUtils.getMessage(status);
                    String installmentDescription = "";
                    installmentDescription += "WQSC নং : "+BanglaUtils.toBanglaDigits(object.get("wqscNo").toString());
                    installmentDescription += "\nধানের পরিমাণ : "+BanglaUtils.toBanglaDigits(object.get("paddy").toString())+" কেজি";
                    installmentDescription += "\nLSD/CSD : "+BanglaUtils.toBanglaDigits(object.get("lsdCsd").toString());
                    installmentDescription += "\nসরবরাহের তারিখ : "+BanglaUtils.formatBanglaDate(object.get("deliveryDate").toString());
                    installmentDescription += "\nঅবস্থা : "+message;
                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(24);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(installmentDescription);
                    linearLayout.addView(textView);
                }

                String summary = "";
                summary += "বরাদ্দকৃত ধান : "+BanglaUtils.toBanglaDigits(""+allottedPaddy)+" kg";
                summary += "\nজমাকৃত ধান : "+BanglaUtils.toBanglaDigits(""+totalPaddy)+" kg";
                // The remaining amount is allotted minus delivered. For example, an allotment of
                // 1000 with installments of 400 and 300 shows 700 delivered and 300 remaining. If
                // the deliveries exceed the allotment, the value shown is negative.
                summary += "\nবকে\u09dfা ধান : "+BanglaUtils.toBanglaDigits(""+(allottedPaddy-totalPaddy))+" kg";
                // The LSD/CSD and deadline lines appear only when the array held an "alloted"
                // entry.
                if(allotment!=null){
                    summary += "\nLSD/CSD : "+BanglaUtils.toBanglaDigits(allotment.get("lsdCsd").toString());
                    String seasonPaddyDeadline = BanglaUtils.formatBanglaDate(allotment.get("deadline").toString());
                    summary += "\nসম\u09dfসীমা : "+seasonPaddyDeadline;
                }
                // The status line has three cases. A total of 0 gives "not delivered". A total
                // equal to the allotment gives "fully delivered". Any other total, including one
                // above the allotment, gives "partial".
                if(totalPaddy==0){
                    summary += "\nঅবস্থা : ধান জমা দে\u09dfা হ\u09dfনি।";
                }else if(totalPaddy==allottedPaddy){
                    summary += "\nঅবস্থা : সম্পূর্ণ ধান জমা দে\u09dfা হ\u09dfেছে।";
                }else{
                    summary += "\nঅবস্থা : আংশিক দে\u09dfা হ\u09dfেছে।";
                }

                // Setting the text now fills the placeholder that was added above the
                // installments.
                summaryView.setText(summary);
            }


            int allottedZinc;
            // জিংক বরাদ্দ
            allottedZinc = Integer.parseInt(ApiClient.result.get("givenQuantityZinc").toString());
            // The zinc section mirrors the paddy section but reads "givenQuantityZinc" and
            // "zincAllotments". A zero value skips it.
            if(allottedZinc!=0){
                textView = new TextView(this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(25);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(Color.parseColor("#325da7"));
                textView.setText("জিংক ধানের বরাদ্দাদেশ");
                textView.setAlpha(1);
                linearLayout.addView(textView);

                // filled with the summary once all installments are listed
                TextView summaryView = new TextView(this);
                summaryView.setGravity(Gravity.CENTER);
                summaryView.setTextSize(26);
                summaryView.setTextColor(Color.WHITE);
                summaryView.setText("");
                linearLayout.addView(summaryView);


                // A parse failure here happens after the paddy section is fully drawn, so the
                // error message appears below the paddy content.
                jsonObject = new JSONObject(ApiClient.result.get("zincAllotments"));
                JSONArray jsonArray = (JSONArray) jsonObject.get("allotments");
                JSONObject allotment = null;
                JSONObject object;
                String status, message;

                // The totalPaddy accumulator is reset so the zinc total does not include the paddy
                // deliveries counted above.
                totalPaddy = 0;
                int installment = 0;

                for(int i=0; i<jsonArray.length(); i++){
                    object = (JSONObject) jsonArray.get(i);
                    status = object.get("status").toString();
                    if(status.equals("alloted")){
                        allotment = object;
                        continue;
                    }
                    else if(status.equals("bank_forwarded")){
                    }else if(status.equals("bank_approved")){
                    }
                    // Installment amounts in the zinc array are read from the "paddy" key, the
                    // same key the paddy section uses.
                    totalPaddy += Integer.parseInt(object.get("paddy").toString());


                    // নম্বর কিস্তি
                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(25);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.parseColor("#325da7"));
                    // Numbering restarts at 1 for zinc because installment is declared again
                    // inside this block.
                    textView.setText("       "+BanglaUtils.toBanglaDigits(""+(++installment))+" নম্বর কিস্তি       ");
                    textView.setAlpha(1);
                    textView.setLayoutParams(layoutParams);
                    linearLayout.addView(textView);

                    message = BanglaUtils.getMessage(status);
                    String installmentDescription = "";
                    installmentDescription += "WQSC নং : "+BanglaUtils.toBanglaDigits(object.get("wqscNo").toString());
                    installmentDescription += "\nধানের পরিমাণ : "+BanglaUtils.toBanglaDigits(object.get("paddy").toString())+" কেজি";
                    installmentDescription += "\nLSD/CSD : "+BanglaUtils.toBanglaDigits(object.get("lsdCsd").toString());
                    installmentDescription += "\nসরবরাহের তারিখ : "+BanglaUtils.formatBanglaDate(object.get("deliveryDate").toString());
                    installmentDescription += "\nঅবস্থা : "+message;
                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(24);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(installmentDescription);
                    linearLayout.addView(textView);
                }

                String summary = "";
                summary += "বরাদ্দকৃত ধান : "+BanglaUtils.toBanglaDigits(""+allottedZinc)+" kg";
                summary += "\nজমাকৃত ধান : "+BanglaUtils.toBanglaDigits(""+totalPaddy)+" kg";
                // The remaining amount is computed against allottedZinc. For example, an allotment
                // of 500 with one 200 installment shows 300 remaining.
                summary += "\nবকে\u09dfা ধান : "+BanglaUtils.toBanglaDigits(""+(allottedZinc-totalPaddy))+" kg";
                if(allotment!=null){
                    summary += "\nLSD/CSD : "+BanglaUtils.toBanglaDigits(allotment.get("lsdCsd").toString());
                    String seasonPaddyDeadline = BanglaUtils.formatBanglaDate(allotment.get("deadline").toString());
                    summary += "\nসম\u09dfসীমা : "+seasonPaddyDeadline;
                }
                // The status uses the same three-way choice as the paddy summary, with
                // allottedZinc as the target.
                if(totalPaddy==0){
                    summary += "\nঅবস্থা : ধান জমা দে\u09dfা হ\u09dfনি।";
                }else if(totalPaddy==allottedZinc){
                    summary += "\nঅবস্থা : সম্পূর্ণ ধান জমা দে\u09dfা হ\u09dfেছে।";
                }else{
                    summary += "\nঅবস্থা : আংশিক দে\u09dfা হ\u09dfেছে।";
                }

                summaryView.setText(summary);
            }


            // শেষ
            textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(25);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.parseColor("#325da7"));
            textView.setText("শেষ");
            textView.setAlpha(1);
            linearLayout.addView(textView);




        }catch (Exception e){
            // Any exception thrown in the try block lands here, so a single failure from parsing,
            // casting or a missing key shows one message rather than crashing the activity.
            textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            textView.setTextColor(Color.WHITE);
            textView.setText("বরাদ্দ পাও\u09dfা যা\u09df নি।");
            linearLayout.addView(textView);
        }
    }
}
