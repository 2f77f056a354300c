/*
 * Home screen that starts a camera scan, a photo pick, the generator, the history list or
 * settings, and sends any decoded code to ResultActivity. Camera scans go to a scanner intent
 * built by IntentIntegrator. Picked photos are decoded here through Utils. Both paths end in
 * handleScan. fromScan records which path was used, so a camera scan starts again when the result
 * screen returns but a photo pick does not.
 */
package com.alrofen.fastqr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;

public class MainActivity extends AppCompatActivity {

	/**
	 * Request codes tell results apart in onActivityResult, so each must stay distinct.
	 */
	private static final int REQUEST_SCAN = 1;
	private static final int REQUEST_PICK_PHOTO = 2;
	private static final int REQUEST_CHECK_RESULT = 3;

	private Conf conf;

	/**
	 * Set true by clickScan and false by clickPick, then read when ResultActivity returns.
	 */
	private boolean fromScan;

	private ImageView logo;

	private Animation logoAnimation;

	private static final int REQUEST_SETTINGS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		logo = findViewById(R.id.logo);
		logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_running);
		conf = new Conf();
		Conf.load(this, conf);
		// With direct scan on, the scanner opens as soon as this activity is created.
		if (conf.directScan) {
			clickScan(null);
		}
	}

	public void clickScan(View v) {
		fromScan = true;
		IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
		// Beep and prompt are read from conf at each scan, so settings reloaded after
		// SettingsActivity apply to the next scan.
		integrator.setBeepEnabled(conf.beep);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setPrompt(getString(R.string.prompt));
		startActivityForResult(integrator.createScanIntent(), REQUEST_SCAN);
	}

	public void clickPick(View v) {
		fromScan = false;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	public void clickGenerator(View v) {
		Intent generator = new Intent(this, GeneratorActivity.class);
		startActivity(generator);
	}

	public void clickRecords(View v) {
		Intent recordIntent = new Intent(this, RecordActivity.class);
		startActivity(recordIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scan and pick results are ignored unless RESULT_OK. The result-screen and settings cases
		// run whatever the result code is.
		switch (requestCode) {
		case REQUEST_SCAN:
			if (resultCode == RESULT_OK) {
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				String content = data.getStringExtra("SCAN_RESULT");
				handleScan(format, content);
			}
			break;
		case REQUEST_PICK_PHOTO:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The chosen image is resolved to a file path and loaded with 1024 by 1024 passed
				// as bounds before decoding.
				String path = Utils.getRealPathFromURI(this, uri);
				Bitmap bm = Utils.loadBitmap(path, 1024, 1024);
				Result result = Utils.readQRImage(bm);
				if (result != null) {
					// The format is the name of the ZXing BarcodeFormat constant, for example
					// "QR_CODE".
					String format = result.getBarcodeFormat().name();
					String content = result.getText();
					handleScan(format, content);
				} else {
					Toastkit.showLong(this, getString(R.string.can_not_read_photo));
				}
			}
			break;
		case REQUEST_CHECK_RESULT:
			// Returning from the result screen after a camera scan opens the scanner again, so
			// scans can follow one another.
			if (fromScan) {
				clickScan(null);
			}
			break;
		case REQUEST_SETTINGS:
			Conf.load(this, conf);
			break;
		}
	}

	private void handleScan(String format, String content) {
		// The record gets id -1 and the current time in milliseconds, and is passed to the result
		// screen as the "data" extra.
		SData data = new SData(-1, format, content, System.currentTimeMillis());
		Intent resultIntent = new Intent(this, ResultActivity.class);
		resultIntent.putExtra("data", data);
		startActivityForResult(resultIntent, REQUEST_CHECK_RESULT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The about view is inflated with no parent because it is handed to a dialog.
	 */
	@SuppressLint("InflateParams")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.settings:
			Intent settings = new Intent(this, SettingsActivity.class);
			startActivityForResult(settings, REQUEST_SETTINGS);
			break;

		case R.id.about:
			View aboutView = LayoutInflater.from(this).inflate(R.layout.about_view, null, false);
			aboutView.findViewById(R.id.logo2).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							more();
						}
					});
			new AlertDialog.Builder(this).setTitle(R.string.about).setView(aboutView)
					.setNegativeButton(R.string.share, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							share();
						}
					}).setNeutralButton(R.string.feedback, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							feedback();
						}
					}).setPositiveButton(R.string.ok, null).show();
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	private void more() {
		String MORE_APP_LINK = "https://play.google.com/store/apps/developer?id=Example+Publisher";
		Intent moreIntent = new Intent(Intent.ACTION_VIEW);
		moreIntent.setData(Uri.parse(MORE_APP_LINK));
		startActivity(moreIntent);
	}

	private void share() {
		ShareCompat.IntentBuilder.from(this).setChooserTitle(R.string.share_title).setType("text/plain")
				.setSubject(getString(R.string.share_title)).setText(getString(R.string.share_text)).startChooser();
	}

	private void feedback() {
		ShareCompat.IntentBuilder.from(this).setChooserTitle(getString(R.string.feedback_title))
				.setType("message/rfc822").setEmailTo(new String[] { "feedback@apps.example" })
				.setSubject(getString(R.string.feedback_title)).setText(getString(R.string.feedback_notice))
				.startChooser();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The logo animation stops while the activity is paused and starts again on each resume.
		logo.clearAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		logo.startAnimation(logoAnimation);
	}
}
