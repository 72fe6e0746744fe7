/*
 * Answers read-only lookups of divisions, districts, upazilas and unions from a prebuilt SQLite
 * file shipped as a raw resource. On first use the constructor copies that resource into the app's
 * database directory, then opens it read-only. Each query method returns display labels and
 * rebuilds labelMap, which maps each label back to its key value. getLabelMap therefore reflects
 * only the most recent query, so read it right after the list call it belongs to.
 */
package app.bangla;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import bd.gov.dgfood.fps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistrictUpazilaDbHelper extends SQLiteOpenHelper {

    /**
     * Overwritten in the constructor with the directory from getDatabasePath plus a trailing
     * slash, so that file names can be appended directly.
     */
    private static String DB_PATH = "/data/data/bd.gov.dgfood.fps/databases/";

    private Context context;
    private SQLiteDatabase database;
    /**
     * Replaced, not cleared, by every query, so a map obtained earlier keeps its older entries.
     */
    private Map<String,String> labelMap;

    public DistrictUpazilaDbHelper(Context context) {
        super(context, "tbl_district_upazila.db", null, 1);
        this.context = context;
        DB_PATH = context.getDatabasePath("tbl_district_upazila.db").getParent() + "/";
        labelMap = new HashMap<>();

        // The decision rests only on whether the file exists, not on its contents. Exceptions from
        // copying or opening are not propagated, and database then stays unset.
        if (this.databaseExists()) {
            try {
                this.openDatabase();
            } catch (Exception ignored) {
            }
        } else {
            try {
                this.copyDatabase();
                this.openDatabase();
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * Checks for an existing database file.
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() {
        boolean checkDB = false;
        try {
            String myPath = DB_PATH + "tbl_district_upazila.db";
            File dbfile = new File(myPath);
            checkDB = dbfile.exists();
        } catch (SQLiteException e) {
        }
        return checkDB;
    }

    /**
     * Copies your database from the raw resources to the just created empty database in the system folder, from where it can be accessed and handled. This is done by transferring ByteStream.
     * @throws IOException e
     */
    private void copyDatabase() throws IOException {
        //Open your local db as the input stream
        this.getReadableDatabase();
        InputStream myInput;

        // testMode selects which raw resource is copied; both are written to the same file name.
        if (BanglaUtils.testMode){
            myInput = context.getResources().openRawResource(R.raw.tbl_district_upazila_test);
        } else {
            myInput = context.getResources().openRawResource(R.raw.tbl_district_upazila);
        }


        // Path to the just created empty db
        String outFileName = DB_PATH + "tbl_district_upazila.db";
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in chunks of up to 1024 bytes until read stops returning a positive count.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        // Closes the helper's own connection from getReadableDatabase; queries use only the
        // separate handle opened in openDatabase.
        this.close();
    }

    private void openDatabase() {
        //Open the database
        String myPath = DB_PATH + "tbl_district_upazila.db";
        // Opened directly rather than through the helper, in read-only mode, so no query method
        // can change the file.
        this.database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    public void closeDatabase(){
        this.database.close();
    }

    /**
     * GROUP BY district_en collapses the table's rows to one per district. For example, a division
     * whose 3 districts have 4 rows each returns 3 labels. The map keys are district_bn and the
     * values are district_en.
     */
    public List<String> getDistrictsByDivision(String divisionName) {
        this.labelMap = new HashMap<>();
        Cursor cursor = this.database.rawQuery("SELECT district_en,district_bn FROM tbl_district_upazila WHERE division_en=? GROUP BY district_en;", new String[]{String.valueOf(divisionName)});
        List<String> labels = new ArrayList<>();
        while (cursor.moveToNext()) {
            String label = cursor.getString(cursor.getColumnIndex("district_bn"));
            String value = cursor.getString(cursor.getColumnIndex("district_en"));
            this.labelMap.put(label, value);
            labels.add(label);
        }
        cursor.close();
        return labels;
    }

    public List<String> getDivisions() {
        this.labelMap = new HashMap<>();
        // DISTINCT applies to the pair of columns, so each division appears once as long as its
        // Bangla name is the same on all of its rows.
        Cursor cursor = this.database.rawQuery("SELECT DISTINCT(division_en),division_bn FROM tbl_district_upazila;", null);
        List<String> labels = new ArrayList<>();
        while (cursor.moveToNext()) {
            String label = cursor.getString(cursor.getColumnIndex("division_bn"));
            String value = cursor.getString(cursor.getColumnIndex("division_en"));
            // A duplicate label overwrites the earlier value in the map, but it still appears
            // twice in the returned list.
            this.labelMap.put(label, value);
            labels.add(label);
        }
        cursor.close();
        return labels;
    }

    /**
     * Returns the live map from the most recent query, not a copy.
     */
    public Map<String, String> getLabelMap() {
        return labelMap;
    }

    /**
     * Reads the separate union table. upazila_id is compared with the id values that
     * getUpazilasByDistrict stores in labelMap.
     */
    public List<String> getUnionsByUpazila(String upazilaId) {
        this.labelMap = new HashMap<>();
        Cursor cursor = this.database.rawQuery("SELECT id,union_bn FROM tbl_upazila_union WHERE upazila_id=?;", new String[]{String.valueOf(upazilaId)});
        List<String> labels = new ArrayList<>();
        while (cursor.moveToNext()) {
            String label = cursor.getString(cursor.getColumnIndex("union_bn"));
            String value = cursor.getString(cursor.getColumnIndex("id"));
            this.labelMap.put(label, value);
            labels.add(label);
        }
        cursor.close();
        return labels;
    }

    public List<String> getUpazilasByDistrict(String districtName) {
        this.labelMap = new HashMap<>();
        // Unlike divisions and districts, the map value here is the row id, not an English name.
        Cursor cursor = this.database.rawQuery("SELECT id,upazila_bn FROM tbl_district_upazila WHERE district_en=?;", new String[]{String.valueOf(districtName)});
        List<String> labels = new ArrayList<>();
        while (cursor.moveToNext()) {
            String label = cursor.getString(cursor.getColumnIndex("upazila_bn"));
            String value = cursor.getString(cursor.getColumnIndex("id"));
            this.labelMap.put(label, value);
            labels.add(label);
        }
        cursor.close();
        return labels;
    }

    /**
     * Replaces the empty file the helper just created with the shipped copy. Failures are ignored.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            this.copyDatabase();
            this.openDatabase();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Recopies the shipped file over the existing one when the versions differ; it does not
        // reopen database.
        if (oldVersion != newVersion) {
            try {
                this.copyDatabase();
            } catch (Exception ignored) {
            }
        }
    }

}
