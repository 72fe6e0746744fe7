/*
 * Builds a one-button message dialog on the given activity and, when OK is tapped, starts the
 * target activity from that same activity. Being a Runnable, it can be passed to runOnUiThread by
 * code running on worker threads.
 */
package bd.gov.dgfood.fps;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

// Shows a message and opens the target activity when OK is pressed
class AlertAndOpenTask implements Runnable {
    final RegisterFinalActivity activity;
    final String message;
    final Class target;

    AlertAndOpenTask(RegisterFinalActivity activity, String message,Class target) {
        this.activity = activity;
        this.message = message;
        this.target = target;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setMessage(message);
        alertBuilder.setTitle("বার্তা");
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, target);
                activity.startActivity(intent);
            }
        });
        // Being cancelable, the dialog can be closed with back or an outside tap without starting
        // the target, so only OK navigates.
        alertBuilder.setCancelable(true);
        if(!activity.isFinishing()){
            alertBuilder.create().show();
        }
    }
}
