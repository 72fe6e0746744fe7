/*
 * Shows the installed app version and checks it against the version the server reports. onCreate
 * finds the status TextView, clears updateAvailable and calls checkVersion, whose worker thread
 * posts request 14 through the shared ApiClient and compares the installed versionName with the
 * "version" entry of ApiClient.result. The worker reports its outcome through setStatus and sets
 * updateAvailable when the two differ. The click handler newVersion reads that flag to decide
 * between opening the store page and repeating the status text.
 */
package bd.gov.dgfood.fps;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.HomeActivity;

public class About extends HomeActivity {

    TextView versionText;
    boolean updateAvailable;

    /**
     * Network work runs on a worker thread because Android refuses it on the main thread. A
     * missing connection shows the network status text, a failed request shows ApiClient.message,
     * and any exception shows its own message.
     */
    private void checkVersion(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BanglaUtils.refreshNetworkStatus(About.this);
                    if (BanglaUtils.isConnected()){
                        ApiClient.postRequest(14);
                        if(ApiClient.status){
                            final PackageInfo info = getPackageManager().getPackageInfo(
                                    getPackageName(), 0 );
                            // Only an exact string match counts as current, so any difference in
                            // the text counts as a newer version.
                            if (info.versionName.equals(ApiClient.result.get("version"))){
                                setStatus("\u09ad\u09be\u09b0\u09cd\u09b8\u09a8 : " + BanglaUtils.toBanglaDigits(info.versionName) + " (\u09b8\u09b0\u09cd\u09ac\u09b6\u09c7\u09b7 \u09b8\u0982\u09b8\u09cd\u0995\u09b0\u09a3)");
                            }
                            else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setStatus("\u09ad\u09be\u09b0\u09cd\u09b8\u09a8 : " + BanglaUtils.toBanglaDigits(info.versionName) + "\n\u09a8\u09a4\u09c1\u09a8 \u09ad\u09be\u09b0\u09cd\u09b8\u09a8 \u098f\u09b0 \u099c\u09a8\u09cd\u09af\u09c7 \u09b2\u09cb\u0997\u09cb\u09a4\u09c7 \u0995\u09cd\u09b2\u09bf\u0995 \u0995\u09b0\u09c1\u09a8\u0964");
                                    }
                                });
                                updateAvailable = true;
                            }
                        }
                        else{
                            showMessage(ApiClient.message);
                        }
                    }
                    else{
                        showMessage(BanglaUtils.getNetworkStatus());
                    }
                }
                catch (Exception e){
                    showMessage(e.getMessage());
                }
            }
        });
        try{
            thread.start();
        }
        catch (Exception e){
            showMessage(e.getMessage());
        }
    }

    /**
     * Can be called from the worker thread, because the TextView update is posted to the UI
     * thread.
     */
    protected void setStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                versionText.setText(status);
            }
        });
    }

    /**
     * Until checkVersion finds a mismatch, a tap only echoes versionText's current text, which
     * before the check finishes is the text the layout set.
     */
    public void newVersion(View v){
        String text;
        if (updateAvailable){
            try{
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=bd.gov.dgfood.fps");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // Returning skips showMessage; if starting the view intent throws, control falls
                // through and the exception message is shown instead.
                return;
            }
            catch (Exception e){
                text = e.getMessage();
            }
        }
        else{
            text = versionText.getText().toString();
        }
        showMessage(text);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setContext(this);
        versionText = findViewById(R.id.textView42);
        updateAvailable = false;
        checkVersion();
    }
}
