/*
 * Robolectric tests for ResultActivity and the storage behind it: the action button opening links
 * or searching text with the chosen engine, sharing, saving and discarding, buttons that follow
 * whether content is empty, first use of the database file, and how SData picks its type. The
 * static helpers are shared with RecordActivityTest: resetDatabase drops the DBHelper singleton by
 * reflection, open starts the screen for a made-up record, and records reads every stored one.
 */
package com.alrofen.fastqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /** DBHelper keeps one instance per process; each test starts as a new process would. */
    static void resetDatabase() throws Exception {
        // Reaches the private static field named instance by reflection; renaming that field
        // breaks every test that calls this.
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the field null, the next getInstance builds a new helper that opens the database
        // again.
        instance.set(null, null);
    }

    static ResultActivity open(String content, boolean fromRecord, long id) {
        // Format QR_CODE and time 1000 are fixed; the caller's id of -1 means the record is not
        // yet stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("data", new SData(id, "QR_CODE", content, 1000L))
                .putExtra("from_record", fromRecord);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    static List<SData> records() throws Exception {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).list();
    }

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    @Test
    public void linkOpensAndTextSearchesChosenEngine() {
        ResultActivity link = open("https://example.com/a", false, -1);
        assertEquals("QR_CODE", ((TextView) link.findViewById(R.id.format)).getText().toString());
        assertEquals(link.getString(R.string.open), ((TextView) link.findViewById(R.id.action)).getText());
        link.clickAction(null);
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A link is passed unchanged to an ACTION_VIEW intent.
        assertEquals("https://example.com/a", view.getDataString());

        Conf conf = new Conf();
        Conf.load(RuntimeEnvironment.getApplication(), conf);
        // The engine choice is saved before open because the activity reads the settings when it
        // starts.
        conf.engineIdx = Conf.IDX_BING;
        Conf.save(RuntimeEnvironment.getApplication(), conf);
        ResultActivity text = open("fish & chips", false, -1);
        assertEquals(text.getString(R.string.search), ((TextView) text.findViewById(R.id.action)).getText());
        text.clickAction(null);
        // The text is form-encoded into the query: a space becomes + and & becomes %26, so "fish &
        // chips" gives fish+%26+chips.
        assertEquals("http://www.bing.com/search?q=fish+%26+chips",
                shadowOf(text).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendSharesContent() {
        ResultActivity result = open("some text", false, -1);
        result.clickSend(null);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("some text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveStoresEditedRecordAndDiscardCloses() throws Exception {
        ResultActivity result = open("first", false, -1);
        ((EditText) result.findViewById(R.id.content)).setText("edited");
        result.clickSave(null);
        // Saving finishes with RESULT_OK and stores the edited text, not the text the screen
        // opened with.
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertEquals(1, records().size());
        assertEquals("edited", records().get(0).content);

        ResultActivity discarded = open("second", false, -1);
        // A new record is discarded without a confirmation dialog, finishes with RESULT_CANCELED
        // and stores nothing, so the count stays 1.
        discarded.clickDiscard(null);
        assertTrue(discarded.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(discarded).getResultCode());
        assertEquals(1, records().size());
    }

    @Test
    public void emptyContentDisablesButtons() {
        ResultActivity result = open("", false, -1);
        // Empty content shows N/A and leaves only discard usable.
        assertEquals("N/A", ((TextView) result.findViewById(R.id.content)).getText().toString());
        assertFalse(result.findViewById(R.id.action).isEnabled());
        assertFalse(result.findViewById(R.id.send).isEnabled());
        assertFalse(result.findViewById(R.id.save).isEnabled());
        assertTrue(result.findViewById(R.id.discard).isEnabled());

        ((EditText) result.findViewById(R.id.content)).setText("x");
        // Typing any text enables the buttons again.
        assertTrue(result.findViewById(R.id.action).isEnabled());
        assertTrue(result.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void databaseIsCopiedOnceOnFirstUse() throws Exception {
        // The database file lives in the app's files folder and does not exist until the first
        // query creates it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr_db.s3db");
        assertFalse(file.exists());
        assertTrue(records().isEmpty());
        assertTrue(file.exists());
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).add(new SData(-1, "QR_CODE", "kept", 1L));
        // Closing the database and dropping the singleton acts as a restart; the added row is
        // still there, so an existing file is not replaced.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
        resetDatabase();
        assertEquals("kept", records().get(0).content);
    }

    @Test
    public void typesFollowContent() {
        assertEquals(SData.TYPE_LINK, new SData(1, null, "HTTPS://example.com", 0).type);
        assertEquals(SData.TYPE_LINK, new SData(1, null, "http://a", 0).type);
        assertEquals(SData.TYPE_TEXT, new SData(1, null, "ftp://example.com", 0).type);
        assertEquals(SData.TYPE_TEXT, new SData(1, null, "http://", 0).type);
        assertEquals(SData.TYPE_EMPTY, new SData(1, null, "", 0).type);
    }
}
