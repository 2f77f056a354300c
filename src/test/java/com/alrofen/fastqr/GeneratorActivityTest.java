/*
 * Robolectric tests for GeneratorActivity: typed text becomes a QR preview, the chosen size
 * survives a new launch, empty or oversize text is refused, and the preview's dialog saves or
 * shares the image. The helpers drive the screen as a user would: start builds the activity and
 * drains the main looper, generate types text, presses refresh and returns the preview bitmap, and
 * clickDialogButton taps the preview and then one button of the dialog it opens.
 */
package com.alrofen.fastqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GeneratorActivityTest {

    private static GeneratorActivity start() {
        GeneratorActivity generator = Robolectric.buildActivity(GeneratorActivity.class).setup().get();
        // Runs work posted during setup, such as spinner selection callbacks, before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return generator;
    }

    private static Bitmap generate(GeneratorActivity generator, String text) {
        ((EditText) generator.findViewById(R.id.content_input)).setText(text);
        generator.findViewById(R.id.refresh).performClick();
        return ((BitmapDrawable) ((ImageView) generator.findViewById(R.id.preview)).getDrawable()).getBitmap();
    }

    private static void clickDialogButton(GeneratorActivity generator, int which) {
        generator.findViewById(R.id.preview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // AlertDialog button listeners run through a posted message, so the looper is idled before
        // results are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textBecomesQrAtRememberedSize() {
        GeneratorActivity generator = start();
        Bitmap qr = generate(generator, "héllo wörld");
        // 512 pixels is the size at the spinner's first position.
        assertEquals(512, qr.getWidth());
        // Decoding the bitmap back proves non-ASCII text survives the UTF-8 encoding.
        assertEquals("héllo wörld", Utils.readQRImage(qr).getText());

        ((Spinner) generator.findViewById(R.id.qr_size)).setSelection(1);
        // Selecting position 1 and letting the listener run stores the size choice before a second
        // activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh instance must read the stored choice; position 1 gives 800 pixels.
        GeneratorActivity again = start();
        assertEquals(1, ((Spinner) again.findViewById(R.id.qr_size)).getSelectedItemPosition());
        assertEquals(800, generate(again, "x").getHeight());
    }

    @Test
    public void emptyTextKeepsRefreshOffAndUnencodableTextFails() {
        GeneratorActivity generator = start();
        assertFalse(generator.findViewById(R.id.refresh).isEnabled());
        ((EditText) generator.findViewById(R.id.content_input)).setText("a");
        assertTrue(generator.findViewById(R.id.refresh).isEnabled());
        ((EditText) generator.findViewById(R.id.content_input)).setText("");
        assertFalse(generator.findViewById(R.id.refresh).isEnabled());

        StringBuilder tooLong = new StringBuilder();
        // 3000 single-byte characters exceed the most a QR code holds in byte mode, so encoding
        // fails and generate_error is toasted.
        for (int i = 0; i < 3000; i++) {
            tooLong.append('x');
        }
        generate(generator, tooLong.toString());
        assertEquals(generator.getString(R.string.generate_error), ShadowToast.getTextOfLatestToast());
        // With no QR the preview offers nothing to save.
        generator.findViewById(R.id.preview).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveWritesJpegAndShareSendsIt() {
        GeneratorActivity generator = start();
        generate(generator, "saved text");
        clickDialogButton(generator, DialogInterface.BUTTON_NEUTRAL);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast ends in the absolute path, so everything from the first slash is taken as the
        // file; this needs the text before the path to hold no slash.
        File saved = new File(toast.substring(toast.indexOf('/')));
        assertEquals(generator.getString(R.string.saved_to, saved.toString()), toast);
        assertTrue(saved.getName().endsWith(".jpg"));
        // Reading the JPEG back through loadBitmap and readQRImage checks that the file holds a
        // decodable code, not just any image.
        assertEquals("saved text", Utils.readQRImage(Utils.loadBitmap(saved.getPath(), 1024, 1024)).getText());
        // The first broadcast is the media scanner request from refreshGallery, aimed at the saved
        // file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(saved), scan.getData());

        clickDialogButton(generator, DialogInterface.BUTTON_NEGATIVE);
        // Sharing goes through a chooser whose wrapped intent carries the JPEG as a stream Uri to
        // a file that exists.
        Intent chooser = shadowOf(generator).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/jpeg", share.getType());
        assertTrue(new File(stream.getPath()).isFile());
    }
}
