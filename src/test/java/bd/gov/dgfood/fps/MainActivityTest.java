package bd.gov.dgfood.fps;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreenWithBanglaVersion() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("\u09b8\u0982\u09b8\u09cd\u0995\u09b0\u09a3: \u09e7.\u09e8.\u09e6",
                ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString());
    }
}
