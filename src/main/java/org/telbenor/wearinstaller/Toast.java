/*
 * Shows a text message as a platform toast or, for long or multi-line text on Android 12 and
 * later, as a dialog that closes itself after the duration. makeText stores the message and
 * duration, and show reads them later on the UI thread.
 */
package org.telbenor.wearinstaller;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

public class Toast {

    Context context;

    public Toast(Context context) {
        this.context = context;
    }

    /**
     * The context is cast to Activity, so show only works when makeText was given an Activity; the
     * work is posted to that Activity's UI thread.
     */
    public void show() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((message.contains("\n") || message.length() > 50) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {    //on Android 12+ multi-line or long messages are shown in a dialog instead of a regular Toast
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // dismiss the dialog automatically after the given duration, like a Toast
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Cancelling the one-shot timer ends its background thread once the
                            // dialog has been dismissed.
                            t.cancel();
                        }
                    }, duration ); // first delay is in ms
                } else {
                    // Here the millisecond duration only chooses the platform length: 2000 or more
                    // gives LENGTH_LONG, so 1500 gives LENGTH_SHORT.
                    android.widget.Toast.makeText(context, message, duration >= LENGTH_LONG ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static final int LENGTH_SHORT = 1000;
    public static final int LENGTH_LONG = 2000;

    String message;
    int duration;
    public static Toast makeText(Context context, String message, int duration) {
        Toast toast=new Toast(context);
        toast.message = message;
        toast.duration = duration;
        return toast;
    }
}
