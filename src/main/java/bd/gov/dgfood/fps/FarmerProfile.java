/*
 * Shows one farmer's profile by reading values from the static ApiClient.result by key and writing
 * them into the layout's text views during onCreate, most of them passed through BanglaUtils
 * helpers first. Amon and boro land are summed to pick a farmer-size label. A Base64 data-URI
 * photo that is not empty is decoded and drawn through circleCrop as a circular bitmap. Everything
 * runs inside one try block, so the first failure stops every later field and shows the exception
 * message instead.
 */
package bd.gov.dgfood.fps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import app.bangla.HomeActivity;

public class FarmerProfile extends HomeActivity {
    // creating a textview variable
    TextView nameBengali;
    TextView farmerIdView;
    TextView nidView;
    TextView nameEnglishView;
    TextView mobileView;
    TextView genderView;
    TextView dateOfBirthView;
    TextView motherView;
    TextView fatherView;
    TextView createTimeView;
    TextView currentAddressView;
    TextView permanentAddressView;
    TextView amonLandView;
    TextView boroLandView;
    TextView paddyTypeView;
    TextView landCategoryView;
    ImageView photoView;

    // a method to crop the image to a circle.
    private Bitmap circleCrop(Bitmap bitmapimg) {
        // Returns a new bitmap the same size as the input, transparent outside an oval that fills
        // its bounds: a square input gives a circle, while a 200x100 input gives a 200x100
        // ellipse. ARGB_8888 gives the corners an alpha channel so they can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmapimg.getWidth(),
                bitmapimg.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        // Area of the image to draw,
        // here it's the size of the image
        final Rect rect = new Rect(0, 0,
                bitmapimg.getWidth(),
                bitmapimg.getHeight());

        // drawOval takes float bounds, so the integer rect covering the whole bitmap is copied
        // into a RectF.
        final RectF rectF = new RectF(rect);

        // to create smoother rendering around it's
        // forms
        paint.setAntiAlias(true);

        // clear the canvas to transparent
        canvas.drawARGB(0, 0, 0, 0);

        // Only the mask's alpha matters, because SRC_IN below replaces its red with the source
        // pixels.
        paint.setColor(Color.RED);

        // draw the circular mask on the canvas
        canvas.drawOval(rectF, paint);

        // keep only the source pixels that overlap the mask
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));

        // Source and destination rects are identical, so pixels are copied without scaling and
        // only those under the opaque oval survive.
        canvas.drawBitmap(bitmapimg, rect,
                rect, paint);

        // Used to free resources linked
        // with bitmap instance
        bitmapimg.recycle();

        // The input was recycled above, so callers must use only this returned bitmap and never
        // the one they passed in.
        return output;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_profile);
        setContext(this);

        // All assignments below run in order inside this single try, so a parse error or bad index
        // part way through leaves the later views as the layout defined them.
        try {
            nameBengali = findViewById(R.id.textView19);
            nameBengali.setText(ApiClient.result.get("name"));

            farmerIdView = findViewById(R.id.textView21);
            farmerIdView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("farmer_id")));

            nidView = findViewById(R.id.textView23);
            nidView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("farmer_nid")));

            nameEnglishView = findViewById(R.id.textView25);
            nameEnglishView.setText(ApiClient.result.get("name_english"));

            mobileView = findViewById(R.id.textView27);
            mobileView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("mobile")));

            genderView = findViewById(R.id.textView29);
            genderView.setText(BanglaUtils.translateGender(ApiClient.result.get("gender")));

            dateOfBirthView = findViewById(R.id.textView31);

            dateOfBirthView.setText(BanglaUtils.formatBanglaDate(ApiClient.result.get("date_of_birth")));

            motherView = findViewById(R.id.textView33);
            motherView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("mother")));

            fatherView = findViewById(R.id.textView35);
            fatherView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("father")));

            createTimeView = findViewById(R.id.textView37);

            createTimeView.setText(BanglaUtils.formatBanglaDate(ApiClient.result.get("create_time")));

            currentAddressView = findViewById(R.id.textView39);
            currentAddressView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("current_address")));

            permanentAddressView = findViewById(R.id.textView41);
            permanentAddressView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("permanent_address")));

            amonLandView = findViewById(R.id.textView43);
            // The unit word is appended after digit conversion, while the raw land strings are
            // parsed again further down for the category.
            amonLandView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("amon_land")) + " শতক");

            boroLandView = findViewById(R.id.textView45);
            boroLandView.setText(BanglaUtils.toBanglaDigits(ApiClient.result.get("boro_land")) + " শতক");

            paddyTypeView = findViewById(R.id.textView49);
            // paddy_type must parse as an int that is a valid index into paddyTypeNames. Otherwise
            // the category and photo below are never set.
            paddyTypeView.setText(BanglaUtils.paddyTypeNames[Integer.parseInt(ApiClient.result.get("paddy_type"))]);

            landCategoryView = findViewById(R.id.textView47);
            // Both land strings must be plain integers; a value such as "12.5" makes parseInt
            // throw, which skips the category and the photo.
            int totalArea = Integer.parseInt(ApiClient.result.get("amon_land")) + Integer.parseInt(ApiClient.result.get("boro_land"));
            // For example, amon 100 plus boro 200 gives 300, which fails this test and passes the
            // next, so the middle label is shown; a total of 742 or more picks the last label.
            if (totalArea < 248) {
                landCategoryView.setText("ক্ষুদ্র কৃষক");
            } else if (totalArea < 742) {
                landCategoryView.setText("মাঝারী কৃষক");
            } else if (totalArea > 741) {
                landCategoryView.setText("বড় কৃষক");
            } else {
                landCategoryView.setText("জানা নেই");
            }

            // The photo is decoded only when it is more than the bare PNG data-URI prefix; an
            // exactly empty prefix leaves the image view unchanged.
            if (!ApiClient.result.get("photo").toString().equals("data:image/png;base64,")) {
                // If the bytes are not a decodable image, BitmapFactory.decodeByteArray returns
                // null and circleCrop fails on it, which ends in the catch below.
                photoView = findViewById(R.id.imageView2);
                // Image data
                String encodedImage = ApiClient.result.get("photo").toString();
                // Keeps only the payload after the first comma, so "data:image/png;base64,QUJD"
                // becomes "QUJD"; with no comma, indexOf returns -1 and the whole string is kept.
                encodedImage = encodedImage.substring(encodedImage.indexOf(",") + 1);

                // Decode the Base64 string
                byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);

                // Convert the decoded bytes to an image
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                // Set the cropped image
                photoView.setImageBitmap(circleCrop(decodedBitmap));

            }

        } catch (Exception e) {
            showMessage(e.getMessage());
        }

    }
}
