/*
 * Shows the tutorial layout on top of HomeActivity's setup, then calls setContext with this
 * activity after setting the content view.
 */
package bd.gov.dgfood.fps;

import android.os.Bundle;

import app.bangla.HomeActivity;

public class TutorialActivity extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setContext(this);

    }
}
