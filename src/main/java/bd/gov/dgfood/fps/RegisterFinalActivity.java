/*
 * Collects a farmer's registration details and posts them to the server from a background thread.
 * Four spinners form a chain (division, district, upazila, union), each filled from the local
 * database helper. A label-to-id map is kept for each level so that chosen labels can be sent as
 * ids. Validation and the request run off the UI thread, while the progress dialog, field
 * highlighting and message dialogs are posted back to it. The shared re-application flag in
 * BanglaUtils picks the full or the reduced submission; it is cleared while a reduced submission
 * runs and set again if that submission fails.
 */
package bd.gov.dgfood.fps;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.DistrictUpazilaDbHelper;

import base.BaseActivity;

import java.util.Calendar;
import java.util.Map;

/**
 * Registration form. In re-registration mode (BanglaUtils.isReApplication()) only the area spinners are
 * submitted; otherwise date of birth, farmer number and both land areas are also checked and sent.
 */
public class RegisterFinalActivity extends BaseActivity {
    /**
     * Holds the chosen date of birth as year-MM-DD text; that text is what gets validated, saved
     * across recreation and sent.
     */
    private TextView dobText;
    /**
     * A new dialog is created on each submit, and hideProgressDialog dismisses whichever instance
     * the latest submit created.
     */
    private ProgressDialog progressDialog;
    private Spinner divisionSpinner, districtSpinner, upazilaSpinner, unionSpinner;
    /**
     * Each map turns a label shown in its spinner into the id sent to the server, and it is
     * replaced every time that spinner gets a new adapter.
     */
    private Map<String,String> divisionMap, districtMap, upazilaMap, unionMap;
    private DistrictUpazilaDbHelper dbHelper;
    /**
     * Keeps the date picker layout so the positive button listener can read its three spinners.
     */
    private View dialogView;
    private EditText farmerNumberInput;
    private EditText amonLandInput;
    private EditText boroLandInput;
    /**
     * Counts SQLiteExceptions caught while filling the spinners in populateSpinners.
     */
    private int retryCount = 0;

    /**
     * The background change is posted to the UI thread because validation calls this from a worker
     * thread.
     */
    private void markFieldInvalid(final TextView field)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                field.setBackgroundResource(R.drawable.textback_red);
            }
        });
    }

    /**
     * Called on the UI thread at the start of every submit, so red highlights from an earlier
     * attempt do not remain.
     */
    private void resetFieldBackgrounds()
    {
        farmerNumberInput.setBackgroundResource(R.drawable.textback);
        amonLandInput.setBackgroundResource(R.drawable.textback);
        boroLandInput.setBackgroundResource(R.drawable.textback);
        dobText.setBackgroundResource(R.drawable.textback);
    }

    /**
     * Gregorian rule: 2024 is a leap year, 1900 is not (divisible by 100 but not by 400), and 2000
     * is (divisible by 400).
     */
    private boolean isLeapYear(int year){
        return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));
    }

    /**
     * Attaches a listener to each of the three upper spinners that rebuilds the adapter one level
     * down from the new selection. That child's new selection then fires its own listener, so
     * choosing a division cascades down to the unions.
     */
    private void setupSpinnerChains()
    {
        // Clear adapters first
        districtSpinner.setAdapter(null);
        upazilaSpinner.setAdapter(null);
        unionSpinner.setAdapter(null);


        divisionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterFinalActivity.this, android.R.layout.simple_spinner_item, dbHelper.getDistrictsByDivision(divisionMap.get(divisionSpinner.getSelectedItem().toString())));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The label map is read right after the query that filled this adapter, which is
                // the same order used at every level.
                districtMap = dbHelper.getLabelMap();
                districtSpinner.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterFinalActivity.this, android.R.layout.simple_spinner_item, dbHelper.getUpazilasByDistrict(districtMap.get(districtSpinner.getSelectedItem().toString())));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                upazilaMap = dbHelper.getLabelMap();
                upazilaSpinner.setAdapter(adapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        upazilaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterFinalActivity.this, android.R.layout.simple_spinner_item, dbHelper.getUnionsByUpazila(upazilaMap.get(upazilaSpinner.getSelectedItem().toString())));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                unionMap = dbHelper.getLabelMap();
                unionSpinner.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

    }

    /**
     * Fills the four levels top-down, each from the current selection of the level above, then
     * attaches the chain listeners. On a SQLiteException the method calls itself again when
     * retryCount is 1, and otherwise shows the error. Any other exception only shows its message.
     */
    public void populateSpinners(int i,String[] divisions,int[] ids)
    {
        try
        {
            dbHelper = new DistrictUpazilaDbHelper(this);
            divisionSpinner = findViewById(R.id.spinner);
            districtSpinner = findViewById(R.id.spinner2);
            upazilaSpinner = findViewById(R.id.spinner3);
            unionSpinner = findViewById(R.id.spinner4);

            // Initialize Spinner1
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dbHelper.getDivisions());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            divisionMap = dbHelper.getLabelMap();
            divisionSpinner.setAdapter(adapter);

            // Initialize Spinner2
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dbHelper.getDistrictsByDivision(divisionMap.get(divisionSpinner.getSelectedItem().toString())));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            districtMap = dbHelper.getLabelMap();
            districtSpinner.setAdapter(adapter);

            // Initialize Spinner3
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dbHelper.getUpazilasByDistrict(districtMap.get(districtSpinner.getSelectedItem().toString())));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            upazilaMap = dbHelper.getLabelMap();
            upazilaSpinner.setAdapter(adapter);

            // Initialize Spinner4
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dbHelper.getUnionsByUpazila(upazilaMap.get(upazilaSpinner.getSelectedItem().toString())));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            unionMap = dbHelper.getLabelMap();
            unionSpinner.setAdapter(adapter);

            // The listeners are attached only after the initial fill, so that fill runs without
            // triggering them.
            setupSpinnerChains();
        }
        catch (SQLiteException ex)
        {
            // retryCount rises after either branch, so a failure seen when the count is 0 or is 2
            // or more only raises an alert.
            if(retryCount == 1)
            {
                populateSpinners(0,null,null); // To Retry
            }
            else
            {
                showAlert(ex.getMessage());
            }
            retryCount++;
        }
        catch (Exception ex)
        {
            showAlert(ex.getMessage());
        }
    }

    /**
     * Can be called from worker threads because the dismiss is posted to the UI thread.
     * progressDialog must already have been created by submitRegistration.
     */
    protected void hideProgressDialog(){
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Starts MainActivity after starting the fade on the tapped view. This activity is not
     * finished, so it stays on the back stack.
     */
    public void back (View v)
    {
        Animation animation  =  AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        // Apply animation on the clicked view
        v.startAnimation(animation);
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    /**
     * Can be called from any thread. AlertAndOpenTask shows the message and opens activityClass
     * only if OK is tapped.
     */
    public void showMessageThenOpen(String message,Class activityClass)
    {
        runOnUiThread(new AlertAndOpenTask(this,message,activityClass));
    }

    /**
     * Posts the dialog to the UI thread so the submit threads can report results. Nothing is shown
     * once the activity is finishing, and OK only closes the dialog.
     */
    public void showAlert(final String message)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(RegisterFinalActivity.this);
                alertBuilder.setMessage(message);
                alertBuilder.setTitle("বার্তা");
                alertBuilder.setPositiveButton("OK", null);
                alertBuilder.setCancelable(true);
                if(!isFinishing()){
                    alertBuilder.create().show();
                }
            }
        });
    }

    /**
     * super.onBackPressed is not called, so back opens MainActivity instead of finishing this
     * screen.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_final);

        dobText = findViewById(R.id.textView7);
        farmerNumberInput = findViewById(R.id.editText3);
        amonLandInput = findViewById(R.id.editText4);
        boroLandInput = findViewById(R.id.editText5);

        // In re-application mode the farmer number, land and date fields are made INVISIBLE, which
        // keeps their layout space, and the heading is replaced.
        if(BanglaUtils.isReApplication())
        {
            farmerNumberInput.setVisibility(View.INVISIBLE);
            amonLandInput.setVisibility(View.INVISIBLE);
            boroLandInput.setVisibility(View.INVISIBLE);

            TextView textViewDobText = findViewById(R.id.textViewDobText);
            textViewDobText.setVisibility(View.INVISIBLE);
            dobText.setVisibility(View.INVISIBLE);

            TextView textView2 = findViewById(R.id.textView2);
            textView2.setText("পুনঃ নিবন্ধন আবেদন");
        }

        populateSpinners(0,null,null);

        if (savedInstanceState != null) {
            // Reads the date saved under "dob" in onSaveInstanceState, falling back to empty.
            String savedDate = savedInstanceState.getString("dob","");
            dobText.setText(savedDate);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database of the helper created in populateSpinners before the activity itself
        // is torn down.
        dbHelper.closeDatabase();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the chosen date across recreation; onCreate reads it back under the same key.
        outState.putString("dob", dobText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a fresh date picker each time it opens: a new layout, a year list and two buttons.
     * dobText changes only when the positive button is tapped.
     */
    public void showPicker(View v)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        alertBuilder.setTitle(R.string.reg_dob);

        // Inflate the custom layout
        dialogView = inflater.inflate(R.layout.dob_picker_design, null);
        alertBuilder.setView(dialogView);

        // The negative button only closes the dialog and leaves any earlier date in place.
        alertBuilder.setNegativeButton("বন্ধ করুন", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertBuilder.setPositiveButton("নির্বাচন করুন", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Spinner spinnerYear = dialogView.findViewById(R.id.spinner_year);
                // The year label is parsed for the leap-year check and is also used as the leading
                // text of the date.
                int yearNumber = Integer.parseInt(spinnerYear.getSelectedItem().toString());
                String selectedDate = spinnerYear.getSelectedItem().toString();


                Spinner spinnerMonth = dialogView.findViewById(R.id.spinner_month);
                // Positions 0 to 11 map to months 1 to 12, so the month comes from the position
                // rather than the label.
                int month = spinnerMonth.getSelectedItemPosition() +1;

                // Months under 10 get a leading zero, so month 3 becomes "-03" and month 11 stays
                // "-11".
                selectedDate = month < 10? selectedDate+"-0"+month : selectedDate+"-"+month;

                Spinner spinnerDay  = dialogView.findViewById(R.id.spinner_day);
                int day = Integer.parseInt(spinnerDay.getSelectedItem().toString());

                // Clamp the day to the length of the chosen month
                if(day == 31 && (month==4 || month==6||month==9|| month==11)){
                    day = 30;
                }
                // In February, days 29, 30 or 31 become 29 in a leap year and 28 otherwise. For
                // example, day 31 in a year divisible by 100 but not by 400 gives 28.
                if(month == 2 && day > 28){
                    day = isLeapYear(yearNumber)? 29: 28;
                }

                // Days under 10 get a leading zero (day 5 gives "-05"), so the result always has
                // the form year-MM-DD.
                selectedDate =  day >= 10? selectedDate+"-"+day : selectedDate+"-0"+day;

                // Show the chosen date
                dobText.setText(selectedDate);
            }
        });

        // Years from 10 years before the current one, going back 110 more
        int yearLimit = Calendar.getInstance().get(Calendar.YEAR) - 10;
        // The array size yearLimit - yearLastLimit + 1 is 111, matching the loop's inclusive
        // bounds, and entries run newest first.
        int yearLastLimit = yearLimit - 110;

        String [] years = new String[yearLimit - yearLastLimit + 1];
        int index = 0;

        for (int y = yearLimit; y >= yearLastLimit; y--) {
            years[index] = ""+y;
            index++;
        }
        ArrayAdapter <String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,years);
        // Only the year spinner gets its items here.
        Spinner yearSpinner = dialogView.findViewById(R.id.spinner_year);
        yearSpinner.setAdapter(adapter);

        // Show the dialog
        if(!isFinishing()){
            // show() creates and displays the dialog in one call, and it is skipped while the
            // activity is finishing.
            alertBuilder.show();
        }
    }

    /**
     * Resets highlights and shows a progress dialog. In re-application mode it then hands over to
     * submitRejectedFarmer; otherwise it validates and posts the full form on a new thread. Each
     * outcome hides the progress dialog and shows one message.
     */
    public void submitRegistration(View view)
    {
        resetFieldBackgrounds();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("অপেক্ষা করুন...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        if(!isFinishing()){
            progressDialog.show();
        }

        if(BanglaUtils.isReApplication())
        {
            // The flag is cleared before the reduced submission starts. submitRejectedFarmer sets
            // it back on its failure paths inside the thread, so only a successful reply leaves it
            // false there.
            BanglaUtils.setReApplication(false);
            submitRejectedFarmer(view);
            return;
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The flag starts at 1 if either area spinner has an empty label or a label
                    // missing from its id map, or if the date or farmer number is empty. The
                    // checks below can only raise it.
                    int requiredDataInvalid = (unionSpinner.getSelectedItem().toString().equals("") || upazilaSpinner.getSelectedItem().toString().equals("") || upazilaMap.get(upazilaSpinner.getSelectedItem().toString())==null || unionMap.get(unionSpinner.getSelectedItem().toString())==null || dobText.getText().toString().equals("") || farmerNumberInput.getText().toString().equals("")) ? 1:0;

                    // The farmer number must be 1 to 12 characters of digits with an optional
                    // decimal part: "123" and "12.5" pass, while "12." and "1a" fail.
                    if(farmerNumberInput.getText().toString().equals("") || farmerNumberInput.getText().toString().length() > 12 || !farmerNumberInput.getText().toString().matches("\\d+(?:\\.\\d+)?")) {
                        markFieldInvalid(farmerNumberInput);
                        requiredDataInvalid = 1;
                    }

                    // Short-circuiting keeps Integer.parseInt away from empty or over-long text,
                    // which limits land to 1..9999. Non-numeric text still throws
                    // NumberFormatException, and the catch below answers it with the same message
                    // as failed validation.
                    if(amonLandInput.getText().toString().equals("") || amonLandInput.getText().toString().length() > 4 || Integer.parseInt(amonLandInput.getText().toString()) < 1) {
                        markFieldInvalid(amonLandInput);
                        requiredDataInvalid = 1;
                    }

                    if(boroLandInput.getText().toString().equals("") || boroLandInput.getText().toString().length() > 4  || Integer.parseInt(boroLandInput.getText().toString()) < 1) {
                        markFieldInvalid(boroLandInput);
                        requiredDataInvalid = 1;
                    }

                    if(dobText.getText().toString().equals("")) {
                        markFieldInvalid(dobText);
                        requiredDataInvalid = 1;
                    }

                    // Only a fully valid form reaches the network check; the values are read from
                    // the views again when the request is built.
                    if (requiredDataInvalid == 0) {
                        BanglaUtils.refreshNetworkStatus(RegisterFinalActivity.this);
                        if (BanglaUtils.isConnected()) {
                            // Land values go through Integer.parseInt, so "007" is sent as "7".
                            // The upazila and union are sent as ids looked up from the shown
                            // labels.
                            ApiClient.setParams(
                                    new String[]{"farmer_nid", "upazila_id", "union_id", "date_of_birth", "farmer_number", "amon_land", "boro_land"},
                                    new String[]{BanglaUtils.getFarmerNid(), upazilaMap.get(upazilaSpinner.getSelectedItem().toString()), unionMap.get(unionSpinner.getSelectedItem().toString()), dobText.getText().toString(), farmerNumberInput.getText().toString(), "" + Integer.parseInt(amonLandInput.getText().toString()), "" + Integer.parseInt(boroLandInput.getText().toString())}
                            );
                            // After this call the reply is read from ApiClient's status and
                            // message fields.
                            ApiClient.postRequest(7);
                            if (ApiClient.status) {
                                hideProgressDialog();
                                // On success the dialog opens MainActivity when OK is tapped.
                                showMessageThenOpen(ApiClient.message, MainActivity.class);
                                return;
                            }
                            hideProgressDialog();
                            showAlert(ApiClient.message);
                        } else {
                            hideProgressDialog();
                            showAlert(BanglaUtils.getNetworkStatus());
                        }
                    } else {
                        hideProgressDialog();
                        showAlert(getString(R.string.final_registration_message_1));
                    }
                }
                catch(Exception ex)
                {
                    // Any exception in the thread shows the same message as failed validation
                    // rather than the exception's own text.
                    hideProgressDialog();
                    showAlert(getString(R.string.final_registration_message_1));
                }

            }
        });
        try
        {
           // This catch covers only a failure to start the thread; errors inside run are handled
           // by run's own catch.
           thread.start();
        }
        catch (Exception ex)
        {
            hideProgressDialog();
            showAlert(ex.getMessage());
        }
    }

    /**
     * Sends only the national ID and the upazila and union ids, using request 15.
     */
    public void submitRejectedFarmer(View view)
    {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Valid only when both spinners show non-empty labels that are found in their
                    // id maps; no date, farmer number or land check is made.
                    int requiredDataInvalid = (unionSpinner.getSelectedItem().toString().equals("") || upazilaSpinner.getSelectedItem().toString().equals("") || upazilaMap.get(upazilaSpinner.getSelectedItem().toString())==null || unionMap.get(unionSpinner.getSelectedItem().toString())==null) ? 1:0;

                    if (requiredDataInvalid == 0) {
                        BanglaUtils.refreshNetworkStatus(RegisterFinalActivity.this);
                        if (BanglaUtils.isConnected()) {
                            ApiClient.setParams(
                                    new String[]{"farmer_nid", "upazila_id", "union_id"},
                                    new String[]{BanglaUtils.getFarmerNid(), upazilaMap.get(upazilaSpinner.getSelectedItem().toString()), unionMap.get(unionSpinner.getSelectedItem().toString())}
                            );
                            // The reply is handled as in the full form, through ApiClient's status
                            // and message.
                            ApiClient.postRequest(15);
                            if (ApiClient.status) {
                                hideProgressDialog();
                                showMessageThenOpen(ApiClient.message, MainActivity.class);
                                return;
                            }
                            // Restoring the flag on each failure keeps the screen in
                            // re-application mode, so the next submit takes this path again.
                            BanglaUtils.setReApplication(true);
                            hideProgressDialog();
                            showAlert(ApiClient.message);
                        } else {
                            BanglaUtils.setReApplication(true);
                            hideProgressDialog();
                            showAlert(BanglaUtils.getNetworkStatus());
                        }
                    } else {
                        BanglaUtils.setReApplication(true);
                        hideProgressDialog();
                        showAlert(getString(R.string.final_registration_message_1));
                    }
                }
                catch(Exception ex)
                {
                    // Exceptions also restore the flag, leaving the success branch as the only
                    // path inside the thread that keeps it cleared.
                    BanglaUtils.setReApplication(true);
                    hideProgressDialog();
                    showAlert(getString(R.string.final_registration_message_1));
                }

            }
        });
        try
        {
            thread.start();
        }
        catch (Exception ex)
        {
            // A failure to start the thread only hides the progress and shows the message; the
            // flag cleared by submitRegistration stays cleared.
            hideProgressDialog();
            showAlert(ex.getMessage());
        }
    }
}
