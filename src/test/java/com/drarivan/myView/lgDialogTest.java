/*
 * Robolectric tests cover lgDialog, an input or prompt view placed inside the activity's layout,
 * and the waiting dialog made by lgDialogView. Each lgDialog becomes the activity's content, and
 * its Interface records "event:id" strings in events, so a test can check which buttons reported
 * and under which show id. Screen implements the waiting dialog's cancel callback and counts how
 * often it is called.
 */
package com.drarivan.myView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivan.iovedoez.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The screens' own dialog and the waiting dialog, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class lgDialogTest {
    private final ArrayList<String> events = new ArrayList<>();

    /** An activity that hears the waiting dialog's cancel, as the screens do. */
    public static class Screen extends Activity implements lgDialogView.lgDialogViewInterface {
        /**
         * This counts the cancel callbacks; closing the dialog in code must leave it unchanged.
         */
        int dismissed = 0;

        @Override
        public void onDismisslgDialogView() {
            dismissed++;
        }
    }

    private lgDialog dialog(Activity act) {
        lgDialog d = new lgDialog(act);
        act.setContentView(d);
        // For example, the commit button of a dialog shown with id 7 records "Commit:7".
        d.Interface = (dialog, e, id) -> events.add(e + ":" + id);
        return d;
    }

    @Test
    public void commitLeavesItOpenCancelClosesAndReports() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        lgDialog d = dialog(act);
        // The second input is set to PASW, which the test expects as a text input with the
        // password variation.
        d.setInputType(lgInputView.Type.TEXT, lgInputView.Type.PASW);
        d.setInputText("MyWiFi");
        // Iput2 takes id 7, a title and one hint per input; the second hint lands on
        // lgDialogInput1.
        d.show(lgDialog.Type.Iput2, 7, "Title", "name", "password");

        EditText pwd = d.findViewById(R.id.lgDialogInput1);
        assertEquals("password", pwd.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        pwd.setText("1234");
        // Commit reports but leaves the view visible, so the screen decides when to close it.
        d.findViewById(R.id.lgDialogCommitBtn).performClick();
        assertEquals(View.VISIBLE, d.getVisibility());
        assertEquals("MyWiFi", d.getIputText(0));
        assertEquals("1234", d.getIputText(1));
        // Asking for an input beyond the two shown gives an empty string, not an error.
        assertEquals("", d.getIputText(2));

        d.findViewById(R.id.lgDialogCancelBtn).performClick();
        assertEquals(View.GONE, d.getVisibility());
        // dismiss after cancel adds no event, so the list holds exactly two entries.
        d.dismiss();
        assertEquals("[Commit:7, Cancel:7]", events.toString());
        assertEquals(7, d.getmID());
    }

    @Test
    public void textsAndInputsSetBeforeShowApplyToThatShowOnly() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        lgDialog d = dialog(act);
        // The commit text is set for the next show only; the Prompt show after it is back to the
        // default label.
        d.setCommitText("Delete");
        d.setInputText("old");
        d.show(lgDialog.Type.Iput1, 1, "T", "hint");
        assertEquals("Delete", ((TextView) d.findViewById(R.id.lgDialogCommitBtn)).getText().toString());

        d.show(lgDialog.Type.Prompt, 2, "T", "Sure?");
        assertEquals(act.getString(R.string.lgDBtn_Determine), ((TextView) d.findViewById(R.id.lgDialogCommitBtn)).getText().toString());
        assertEquals("Sure?", ((TextView) d.findViewById(R.id.lgDialogMsg)).getText().toString());
        // The Prompt show clears the inputs, and the input text "old" does not carry over to the
        // third show.
        assertEquals("", d.getIputText(0));
        d.show(lgDialog.Type.Iput1, 3, "T", "hint");
        assertEquals("", d.getIputText(0));
    }

    @Test
    public void waitingDialogTellsTheScreenOnlyWhenTheUserCancels() {
        Screen act = Robolectric.buildActivity(Screen.class).setup().get();
        Dialog shown = lgDialogView.createLoadingDialog(act, true, "Connecting");
        assertTrue(shown.isShowing());
        assertEquals("Connecting", ((TextView) shown.findViewById(R.id.lgLoadingText)).getText().toString());
        // Closing twice, or closing null, is tolerated, and a close from code does not call the
        // screen's callback.
        lgDialogView.closeDialog(shown);
        lgDialogView.closeDialog(shown);
        lgDialogView.closeDialog(null);
        // Idling the main looper runs any posted dismissal before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertEquals(0, act.dismissed);

        Dialog back = lgDialogView.createLoadingDialog(act, true, "Logging in");
        // A back press cancels the dialog and reports it to the screen exactly once.
        back.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(back.isShowing());
        assertEquals(1, act.dismissed);
    }
}
