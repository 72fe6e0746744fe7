/*
 * Starts the stub API server through AppTestBase, launches MainActivity under Robolectric and
 * prints the login screen's visible texts to standard output.
 */
package bd.gov.dgfood.fps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, not a test (the default run leaves it out): the stub server, then the launcher
 * activity under Robolectric, printing what the login screen shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("API stand-in on http://127.0.0.1:" + server.getPort() + "/fps/FarmerApiV1/");
        print(Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth first. ViewGroups print nothing themselves, and hidden TextViews
     * are skipped. An EditText prints its hint in brackets, followed by any typed text.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            String shown = view instanceof EditText ? "[" + text.getHint() + "] " + text.getText() : text.getText().toString();
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
    }
}
