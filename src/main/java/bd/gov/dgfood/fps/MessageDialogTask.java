/*
 * Runnable that RegisterActivity.showMessageAndNavigate posts to the UI thread. It builds a
 * titled, cancelable alert showing the message. Its OK button goes through RedirectClickListener
 * to start targetClass. The alert is shown only while the activity is not finishing.
 */
package bd.gov.dgfood.fps;

import androidx.appcompat.app.AlertDialog;

class MessageDialogTask implements Runnable {

    final RegisterActivity activity;
    final String message;
    final Class targetClass;

    MessageDialogTask(RegisterActivity activity, String message, Class targetClass) {
        this.activity = activity;
        this.message = message;
        this.targetClass = targetClass;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        dialog.setTitle("বার্তা");
        dialog.setPositiveButton("OK", new RedirectClickListener(this));
        dialog.setCancelable(true);

        if (!activity.isFinishing()) {
            dialog.create().show();
        }
    }
}
