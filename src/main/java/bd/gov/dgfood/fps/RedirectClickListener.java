/*
 * Button handler for MessageDialogTask. For whichever button it is attached to, it starts the
 * task's targetClass from the task's activity, reading both values from the task it was built
 * with.
 */
package bd.gov.dgfood.fps;

import android.content.DialogInterface;
import android.content.Intent;

class RedirectClickListener implements DialogInterface.OnClickListener {

    final MessageDialogTask messageDialog;

    RedirectClickListener(MessageDialogTask messageDialog) {
        this.messageDialog = messageDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        messageDialog.activity.startActivity(new Intent(messageDialog.activity, messageDialog.targetClass));
    }
}
