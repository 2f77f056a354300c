/*
 * Robolectric tests for MainActivity: the start screen and menu, opening the camera scanner at
 * start when the stored setting asks for it, passing camera results to ResultActivity, decoding a
 * picked photo, and the about dialog's actions. Results from started activities are faked with
 * receiveResult, passing the very intent the activity started so it is matched to its request.
 * start is package-visible because SettingsActivityTest reuses it.
 */
package com.alrofen.fastqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start and resume, so any launch made at start is already queued.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsButtonsAndMenu() {
        MainActivity main = start();
        ViewGroup root = (ViewGroup) main.findViewById(R.id.logo).getParent();
        // Five children in the logo's parent with the scan button second; reordering the layout
        // breaks these checks.
        assertEquals(5, root.getChildCount());
        assertEquals(main.getString(R.string.scan), ((Button) root.getChildAt(1)).getText().toString());
        assertNotNull(main.findViewById(R.id.logo).getAnimation());
        // With default settings nothing is launched at start.
        assertNull(shadowOf(main).getNextStartedActivity());

        assertTrue(shadowOf(main).clickMenuItem(R.id.settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void directScanOpensScannerAtStart() {
        // Loading first and changing one field keeps the other stored settings as they were.
        Conf conf = new Conf();
        Conf.load(RuntimeEnvironment.getApplication(), conf);
        conf.directScan = true;
        Conf.save(RuntimeEnvironment.getApplication(), conf);
        // The setting is read at start, so the scanner is the first activity started.
        Intent scan = shadowOf(start()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void cameraScanOpensResultAndScansAgain() {
        MainActivity main = start();
        main.clickScan(null);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // BEEP_ENABLED and PROMPT_MESSAGE are the extras the scanner reads; beep is on by default.
        assertTrue(scan.getBooleanExtra("BEEP_ENABLED", false));
        assertEquals(main.getString(R.string.prompt), scan.getStringExtra("PROMPT_MESSAGE"));

        // The scanner returns its text under SCAN_RESULT and the code format under
        // SCAN_RESULT_FORMAT.
        Intent found = new Intent().putExtra("SCAN_RESULT", "hello").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, found);
        Intent result = shadowOf(main).getNextStartedActivity();
        SData data = result.getParcelableExtra("data");
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("hello", data.content);
        assertEquals("QR_CODE", data.format);
        // An id of -1 marks a record not yet in the database.
        assertEquals(-1, data.id);

        // Cancelling the result of a camera scan starts the scanner again for the next code.
        shadowOf(main).receiveResult(result, Activity.RESULT_CANCELED, null);
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoScanDecodesPickedImage() throws Exception {
        MainActivity main = start();
        File photo = new File(main.getCacheDir(), "qr.jpg");
        // The photo is a 512 pixel QR code written as JPEG to the cache folder; handing it back as
        // a file Uri lets getRealPathFromURI take its path without a content query.
        Utils.saveBitmap(photo, Utils.generatorQR("photo text", 512, 512));
        main.clickPick(null);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent result = shadowOf(main).getNextStartedActivity();
        SData data = result.getParcelableExtra("data");
        assertEquals("photo text", data.content);
        assertEquals("QR_CODE", data.format);
        // Closing the result of a photo scan does not reopen the camera.
        shadowOf(main).receiveResult(result, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // An all-white image holds no code, so readQRImage returns null, no result screen opens
        // and a toast reports it.
        blank.eraseColor(0xFFFFFFFF);
        photo = new File(main.getCacheDir(), "blank.jpg");
        Utils.saveBitmap(photo, blank);
        main.clickPick(null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.can_not_read_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutDialogOpensLinkShareAndFeedback() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // Tapping the second logo opens the developer's page through an ACTION_VIEW intent.
        about.findViewById(R.id.logo2).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer"));

        // The negative button shares the app's text through a chooser.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text), shared.getStringExtra(Intent.EXTRA_TEXT));

        // The share click dismissed the first dialog, so it is opened again; its neutral button
        // starts an email with at least one recipient.
        shadowOf(main).clickMenuItem(R.id.about);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent feedback = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
        assertFalse(feedback.getStringArrayExtra(Intent.EXTRA_EMAIL).length == 0);
    }
}
