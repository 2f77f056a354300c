/*
 * Drives the record list end to end: two saved results appear in save order, a tap opens
 * ResultActivity in record mode where the record is updated or deleted, and the clean menu item
 * empties the list. The list refreshes only when a result is fed back with receiveResult, as
 * RecordActivity reloads on RESULT_OK. The database singleton is dropped before the test so
 * earlier tests leave no rows.
 */
package com.alrofen.fastqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Before
    public void setUp() throws Exception {
        ResultActivityTest.resetDatabase();
    }

    private static SData row(ListView list, int position) {
        return (SData) list.getAdapter().getItem(position);
    }

    /** Opens the record at position in ResultActivity, as a tap on it does. */
    private static ResultActivity openRecord(RecordActivity records, ListView list, int position) {
        // The click goes through the list's listener, so the started intent is the one
        // RecordActivity builds.
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(records).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("from_record", false));
        // Building ResultActivity from that intent hands it the tapped record and the from_record
        // flag.
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void recordsAreListedUpdatedDeletedAndCleared() {
        // Both are new records saved through ResultActivity; "one" is saved first and listed
        // first.
        ResultActivityTest.open("one", false, -1).clickSave(null);
        ResultActivityTest.open("two", false, -1).clickSave(null);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.records);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("one", row(list, 0).content);

        ResultActivity update = openRecord(records, list, 0);
        assertEquals(records.getString(R.string.update), ((TextView) update.findViewById(R.id.save)).getText().toString());
        ((EditText) update.findViewById(R.id.content)).setText("one changed");
        update.clickSave(null);
        // Passes on the code ResultActivity really set; only RESULT_OK makes the list reload.
        shadowOf(records).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), null);
        assertEquals(2, list.getAdapter().getCount());
        // The update keeps the record's place, so row 0 now shows the changed text.
        assertEquals("one changed", row(list, 0).content);

        ResultActivity delete = openRecord(records, list, 1);
        // Discarding a stored record asks for confirmation; the positive button deletes it, and
        // the idle lets its posted listener run.
        delete.clickDiscard(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        shadowOf(records).receiveResult(delete.getIntent(), Activity.RESULT_OK, null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("one changed", row(list, 0).content);

        shadowOf(records).clickMenuItem(R.id.clean);
        // clean reloads by itself, so the adapter is empty without any result from another screen.
        assertEquals(0, list.getAdapter().getCount());
    }
}
