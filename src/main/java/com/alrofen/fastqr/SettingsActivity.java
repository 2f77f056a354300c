/*
 * Edits the settings held in a Conf: the search engine, the direct-camera and beep switches, and a
 * custom engine URL. The spinner lists SearchKit's engines, and its last position means custom,
 * which enables the URL field. Changes live only in the Conf object while the screen is open.
 * Pressing back copies the widgets into it, checks a custom URL and saves through Conf.save,
 * finishing with RESULT_OK only on success; the reset menu item restores defaults in memory
 * without saving.
 */
package com.alrofen.fastqr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class SettingsActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {
    private Spinner engineSpinner;
    private TextView engineUrlView;
    private CheckBox directCameraBox;
    private CheckBox beepBox;

    private Conf conf;
    private SpinnerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        engineSpinner = findViewById(R.id.engine_spinner);
        engineUrlView = findViewById(R.id.engine_url);
        directCameraBox = findViewById(R.id.direct_camera);
        beepBox = findViewById(R.id.beep_box);
        adapter = new SimpleAdapter(this, SearchKit.engineList(this),
                android.R.layout.simple_list_item_2, new String[]{"name", "des"},
                new int[]{android.R.id.text1, android.R.id.text2});
        engineSpinner.setAdapter(adapter);
        engineSpinner.setOnItemSelectedListener(this);
        conf = new Conf();
        Conf.load(this, conf);
        updateUI();
    }

    /**
     * Resets only the in-memory Conf; nothing is stored until back is pressed.
     */
    private void resetConf() {
        conf.directScan = false;
        conf.beep = true;
        // The default is Google, matching currentEngineUrl below.
        conf.engineIdx = Conf.IDX_GOOGLE;
        conf.customUrl = SearchKit.CUSTOM_URL;
        conf.currentEngineUrl = SearchKit.GOOGLE_URL;
        Conf.updateEngine(conf);
    }

    private void updateUI() {
        directCameraBox.setChecked(conf.directScan);
        engineSpinner.setSelection(conf.engineIdx);
        engineUrlView.setText(conf.currentEngineUrl);
        beepBox.setChecked(conf.beep);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.reset:
                resetConf();
                updateUI();
                break;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The last spinner row is the custom engine, so only there is the URL field editable; with
        // the four built-in entries that is position 3.
        if (position == engineSpinner.getCount() - 1) {
            engineUrlView.setEnabled(true);
        } else {
            engineUrlView.setEnabled(false);
        }
        conf.engineIdx = position;
        // The checkbox states are read into conf first because updateUI writes conf back to every
        // widget and would otherwise undo unsaved ticks.
        conf.directScan = directCameraBox.isChecked();
        conf.beep = beepBox.isChecked();
        Conf.updateEngine(conf);
        updateUI();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBackPressed() {
        conf.engineIdx = engineSpinner.getSelectedItemPosition();
        conf.directScan = directCameraBox.isChecked();
        conf.beep = beepBox.isChecked();
        if (conf.engineIdx == engineSpinner.getCount() - 1) {
            String url = engineUrlView.getText().toString();
            String lowerUrl = url.toLowerCase();
            if (!TextUtils.isEmpty(url) && (lowerUrl.startsWith("http://")
                    || lowerUrl.startsWith("https://")) && url.indexOf("[%]") != -1) {
                conf.customUrl = url;
                saveAndFinish();
            } else {
                Toastkit.show(this, getString(R.string.invalid_url));
            }
        } else {
            saveAndFinish();
        }
    }

    private void saveAndFinish() {
        // If saving fails the activity stays open, so back can be pressed again to retry.
        if (Conf.save(this, conf)) {
            setResult(RESULT_OK);
            Toastkit.show(this, getString(R.string.saved));
            finish();
        } else {
            Toastkit.show(this, getString(R.string.save_err));
        }
    }
}
