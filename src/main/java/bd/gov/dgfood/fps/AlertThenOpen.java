package bd.gov.dgfood.fps;

import androidx.appcompat.app.AlertDialog;

class AlertThenOpen implements Runnable {
    final MainActivity activity;
    final String message;
    final Class target;

    AlertThenOpen(MainActivity mainActivity, String str, Class cls) {
        this.activity = mainActivity;
        this.message = str;
        this.target = cls;
    }


    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(this.message);
        builder.setTitle("\u09ac\u09be\u09b0\u09cd\u09a4\u09be");
        builder.setPositiveButton("OK", new OpenActivityOnOkListener(this));
        builder.setCancelable(true);
        if (!this.activity.isFinishing()) {
            builder.create().show();
        }
    }
}
