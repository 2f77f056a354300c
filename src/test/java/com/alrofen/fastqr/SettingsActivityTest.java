/*
 * Robolectric tests for SettingsActivity: choosing an engine fills the URL field, back saves the
 * choices into Conf and finishes, MainActivity picks up the new settings once the result comes
 * back, a custom URL is refused without its placeholder, and the reset menu restores the defaults.
 * select sets a spinner position and drains the looper so the selection listener runs; saved reads
 * the stored Conf fresh on each call.
 */
package com.alrofen.fastqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void select(SettingsActivity settings, int position) {
        ((Spinner) settings.findViewById(R.id.engine_spinner)).setSelection(position);
        // Spinner selection callbacks are posted, so the looper is idled before the URL field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Conf saved() {
        Conf conf = new Conf();
        Conf.load(RuntimeEnvironment.getApplication(), conf);
        return conf;
    }

    @Test
    public void backSavesAndMainReloads() {
        MainActivity main = MainActivityTest.start();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Building SettingsActivity from the intent MainActivity sent lets its result be routed
        // back below.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        select(settings, Conf.IDX_BAIDU);
        // A named engine writes its fixed URL into the field.
        assertEquals(SearchKit.BAIDU_URL, ((TextView) settings.findViewById(R.id.engine_url)).getText().toString());
        ((CheckBox) settings.findViewById(R.id.beep_box)).setChecked(false);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Conf.IDX_BAIDU, saved().engineIdx);
        assertEquals(SearchKit.BAIDU_URL, saved().currentEngineUrl);

        // Feeding the result back makes MainActivity reload Conf, so the beep choice reaches the
        // next scan intent.
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), null);
        main.clickScan(null);
        // A default of true makes this fail if the extra is missing.
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("BEEP_ENABLED", true));
    }

    @Test
    public void customUrlMustHoldPlaceholder() {
        SettingsActivity settings = start();
        TextView url = (TextView) settings.findViewById(R.id.engine_url);
        // The URL field is editable only for the custom engine.
        assertFalse(url.isEnabled());
        select(settings, Conf.IDX_CUSTOM);
        assertTrue(url.isEnabled());

        url.setText("https://example.com/find");
        settings.onBackPressed();
        // Without the placeholder, back shows a toast, keeps the screen open and saves nothing, so
        // the stored engine is still the default.
        assertEquals(settings.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertEquals(Conf.IDX_GOOGLE, saved().engineIdx);

        // A URL holding the [%] placeholder is accepted and saved exactly as typed, letter case
        // included.
        url.setText("https://example.com/Find?Q=[%]");
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals("https://example.com/Find?Q=[%]", saved().currentEngineUrl);
    }

    @Test
    public void resetRestoresDefaults() {
        SettingsActivity settings = start();
        select(settings, Conf.IDX_BING);
        CheckBox direct = (CheckBox) settings.findViewById(R.id.direct_camera);
        CheckBox beep = (CheckBox) settings.findViewById(R.id.beep_box);
        direct.setChecked(true);
        beep.setChecked(false);
        shadowOf(settings).clickMenuItem(R.id.reset);
        // Idling lets the spinner listener put the default URL back into the field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Conf.IDX_GOOGLE, ((Spinner) settings.findViewById(R.id.engine_spinner)).getSelectedItemPosition());
        assertEquals(SearchKit.GOOGLE_URL, ((TextView) settings.findViewById(R.id.engine_url)).getText().toString());
        // The defaults are no direct camera and beep on.
        assertFalse(direct.isChecked());
        assertTrue(beep.isChecked());
    }
}
