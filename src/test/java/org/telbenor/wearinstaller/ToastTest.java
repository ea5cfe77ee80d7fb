/*
 * Tests the app's own Toast class, which resolves within this package because android.widget.Toast
 * is not imported. Messages over fifty characters must appear in an AlertDialog, and shorter ones
 * as a system toast. Each toast must keep its own text.
 */
package org.telbenor.wearinstaller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    /**
     * The dialog case needs an activity context, so a real MainActivity is built.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void longMessageShowsInADialog() {
        // Well over fifty characters, so the dialog path is taken.
        String message = "This message is longer than fifty characters, so it needs a dialog.";
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void shortMessageShowsInASystemToast() {
        Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both toasts are made before either is shown, so each must keep its own text rather than the
     * last one made.
     */
    @Test
    public void eachToastShowsItsOwnMessage() {
        Toast first = Toast.makeText(activity, "first", Toast.LENGTH_SHORT);
        Toast second = Toast.makeText(activity, "second", Toast.LENGTH_LONG);
        first.show();
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        second.show();
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }
}
