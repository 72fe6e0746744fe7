/*
 * OK handler for AlertThenOpen's dialog: it clears any spinner, dismisses the dialog, then starts
 * the stored target activity from the stored MainActivity.
 */
package bd.gov.dgfood.fps;

import android.content.DialogInterface;
import android.content.Intent;

class OpenActivityOnOkListener implements DialogInterface.OnClickListener {
    final AlertThenOpen alert;

    OpenActivityOnOkListener(AlertThenOpen alertThenOpen) {
        this.alert = alertThenOpen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.alert.activity.hideProgress();
        dialog.dismiss();
        this.alert.activity.startActivity(new Intent(this.alert.activity, this.alert.target));
    }
}
