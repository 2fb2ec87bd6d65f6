/*
 * Shows the app's DialogBox and ProgressBox on a bare Robolectric activity and checks which dialog
 * a button or the back key closes. Each tap idles the main looper after the click, so posted
 * dismissals and dialogs opened from button callbacks exist before ShadowDialog is read.
 */
package prilador.client.android.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prilador.client.gaming.moonga.android.R;

/** The app's message dialogs and progress boxes: which one a button or the back key closes. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity screen = Robolectric.setupActivity(Activity.class);

    /** Taps the dialog's button; returns the dialog shown last. */
    private static Dialog tap(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Without draining the looper, work the click posts would not have run and getLatestDialog
        // could still return the tapped dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDialogsButtonClosesThatDialogWhateverOtherShows() {
        DialogBox.show(screen, "Moonga", "first", "OK", null, null);
        Dialog first = ShadowDialog.getLatestDialog();
        DialogBox.show(screen, "Moonga", "second", "OK", null, null);
        Dialog second = ShadowDialog.getLatestDialog();
        // The newer dialog is closed first, so each button must close its own dialog, not merely
        // the one shown last.
        tap(second, R.id.dialog_btn_left);
        tap(first, R.id.dialog_btn_left);
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());

        DialogBox.show(screen, "Moonga", "Sell it?", "No", "Yes", new DialogBox.DialogBoxInterface() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // A dialog opened from the right button's callback must still show after that
                // button has closed the question.
                DialogBox.show(screen, "Moonga", "Sold.", "OK", null, null);
            }
        });
        Dialog question = ShadowDialog.getLatestDialog();
        Dialog answer = tap(question, R.id.dialog_btn_right);
        assertFalse(question.isShowing());
        assertTrue(answer.isShowing());
    }

    @Test
    public void aProgressBoxCancelledWithTheBackKeyMakesWayForTheNext() {
        ProgressBox.show(screen, R.layout.progress_box, "Market", "Buying", true);
        // The back key closes this box; the next show must then display a new box carrying its own
        // message.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        ProgressBox.show(screen, R.layout.progress_box, "Market", "Selling", true);
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        assertEquals("Selling", ((TextView) next.findViewById(R.id.progress_message)).getText().toString());
    }
}
