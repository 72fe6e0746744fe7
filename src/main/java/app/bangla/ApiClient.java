/*
 * Sends form-encoded POST requests to a fixed table of JSON endpoints and reports the outcome
 * through shared static fields. A caller stores its parameters with setParams, calls postRequest
 * with an index into the endpoint table, and then reads status, message and result. Each call
 * overwrites those three fields, so they must be read right after the call they belong to.
 * setBaseUrl rebuilds the whole table so that every index points under the new base.
 */
package app.bangla;

import android.net.Uri;
import android.util.JsonReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private static String BASE_URL = "https://203.0.113.10/fps/FarmerApiV1/";
    /**
     * Callers pass a position in this array, not a name: 5 selects logout.json and 9 selects
     * farmerProfile.json. Inserting or reordering entries shifts every later index.
     */
    private static String[] ENDPOINTS = new String[]{
            BASE_URL+"index.json",
            BASE_URL+"login.json",
            BASE_URL+"currentSeason.json",
            BASE_URL+"isAlreadyApplied.json",
            BASE_URL+"paddyAllotmentRequestSubmit.json",
            BASE_URL+"logout.json",
            BASE_URL+"registerStepOne.json",
            BASE_URL+"registerStepTwo.json",
            BASE_URL+"showAllotment.json",
            BASE_URL+"farmerProfile.json",
            BASE_URL+"passwordChange.json",
            BASE_URL+"sendPasswordChangeSms.json",
            BASE_URL+"passwordChangeBySmsCode.json",
            BASE_URL+"takeFeedback.json",
            BASE_URL+"getVersion.json",
            BASE_URL+"rejectedFarmerReApplication.json"
    };

    /**
     * Outcome of the latest postRequest, set either from the response body or by a failure branch.
     */
    public static boolean status;
    public static String message;
    public static Map<String,String> result;
    /**
     * Built by setParams and never reset by postRequest, so a later request reuses the same
     * parameters unless setParams runs again. If it was never set, build() throws inside
     * postRequest's try, and the generic catch reports failure.
     */
    private static Uri.Builder queryBuilder;

    public static void setBaseUrl(String url){
        // The array must be rebuilt because its strings were concatenated once at class load;
        // changing BASE_URL alone would leave every URL pointing at the old base.
        ApiClient.BASE_URL = url;
        ENDPOINTS = new String[]{
                BASE_URL+"index.json",
                BASE_URL+"login.json",
                BASE_URL+"currentSeason.json",
                BASE_URL+"isAlreadyApplied.json",
                BASE_URL+"paddyAllotmentRequestSubmit.json",
                BASE_URL+"logout.json",
                BASE_URL+"registerStepOne.json",
                BASE_URL+"registerStepTwo.json",
                BASE_URL+"showAllotment.json",
                BASE_URL+"farmerProfile.json",
                BASE_URL+"passwordChange.json",
                BASE_URL+"sendPasswordChangeSms.json",
                BASE_URL+"passwordChangeBySmsCode.json",
                BASE_URL+"takeFeedback.json",
                BASE_URL+"getVersion.json",
                BASE_URL+"rejectedFarmerReApplication.json"
        };
    }

    public static void postRequest(int key){
        // Cleared first, so every failure path leaves result null; callers such as
        // HomeActivity.profile check for null before reading it.
        ApiClient.result = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ENDPOINTS[key]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(60000);
            connection.setDoOutput(true);
            // Turns the stored pairs into an encoded string such as a=1&b=2, which is sent as the
            // request body rather than in the URL.
            String formData = queryBuilder.build().getEncodedQuery();

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(formData);
            writer.flush();
            writer.close();
            os.close();

            // Only HTTP 200 is parsed. Any other code reports failure with the code appended, for
            // example "Connection Failed 500".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = connection.getInputStream();
                JsonReader jsonReader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
                parseResponse(jsonReader);
                jsonReader.close();
            } else {
                status = false;
                message = "Connection Failed "+connection.getResponseCode();
            }

        } catch (ConnectException ex) {
            status = false;
            message = "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u098f\u09b0 \u09b8\u09be\u09a5\u09c7 \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u09b8\u09cd\u09a5\u09be\u09aa\u09a8 \u09b8\u09ae\u09cd\u09ad\u09ac \u09b9\u09df \u09a8\u09bf\u0964 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
        } catch (Exception ex) {
            status = false;
            message = "ইন্টারনেটে সমস্যা হচ্ছে। আবার চেষ্টা করুন।";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads a single top-level object: status as a boolean, message as a string, and result as a
     * flat object whose values are read with nextString. Other keys are skipped. A value that
     * nextString cannot read throws, and postRequest's generic catch handles it. If status or
     * message is absent, that field keeps its value from an earlier call.
     */
    private static void parseResponse(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        // Created before any key is read, so a 200 response without a result key yields an empty
        // map rather than null.
        result = new HashMap<>();
        String nameString;
        while (jsonReader.hasNext()){
            nameString = jsonReader.nextName();
            if (nameString.equals("status")){
                status = jsonReader.nextBoolean();
            } else if (nameString.equals("message")) {
                message = jsonReader.nextString();
            } else if (nameString.equals("result")){
                jsonReader.beginObject();
                while(jsonReader.hasNext()){
                    ApiClient.result.put(jsonReader.nextName(), jsonReader.nextString());
                }
                jsonReader.endObject();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }

    /**
     * Pairs key[i] with val[i], so val must be at least as long as key; extra values are ignored.
     * A new builder discards the previous call's parameters.
     */
    public static void setParams(String[] key, String[] val) {
        queryBuilder = new Uri.Builder();
        int len = key.length;
        for (int i = 0; i < len; i++){
            queryBuilder.appendQueryParameter(key[i], val[i]);
        }
    }

}
