package bd.gov.dgfood.fps;

import androidx.appcompat.app.a_2;

/**
 * Runs on the UI thread to show a message whose OK button opens targetClass. Nothing is shown
 * while the activity is finishing.
 */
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
        a_2.a_3 dialog = new a_2.a_3(activity);
        dialog.h(message);
        dialog.q("বার্তা");
        dialog.n("OK", new RedirectClickListener(this));
        dialog.d(true);

        if (!activity.isFinishing()) {
            dialog.a().show();
        }
    }
}
