/*
 * Runnable posted to the UI thread that shows a titled message dialog; tapping OK opens the target
 * activity, and nothing is shown while the activity is finishing.
 */
package bd.gov.dgfood.fps;

import androidx.appcompat.app.AlertDialog;

class AlertThenOpen implements Runnable {
    final MainActivity activity;
    final String message;
    final Class target;

    AlertThenOpen(MainActivity activity, String message, Class target) {
        this.activity = activity;
        this.message = message;
        this.target = target;
    }


    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(this.message);
        builder.setTitle("\u09ac\u09be\u09b0\u09cd\u09a4\u09be");
        // The listener gets this object itself so it can read activity and target when OK is
        // tapped.
        builder.setPositiveButton("OK", new OpenActivityOnOkListener(this));
        builder.setCancelable(true);
        if (!this.activity.isFinishing()) {
            builder.create().show();
        }
    }
}
