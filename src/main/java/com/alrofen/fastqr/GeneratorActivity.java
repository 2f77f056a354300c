/*
 * Turns typed text into a square QR bitmap, shows it, and lets the user enlarge, save or share it.
 * Typing only toggles the refresh button. Generation runs in action(), which fires when refresh is
 * tapped or a size is chosen in the spinner. The spinner position is stored in this activity's own
 * preferences under "pos" and mapped to a pixel edge by updateQRSize. The last successful bitmap
 * is kept in lastQR, and the dialog, save and share all read it.
 */
package com.alrofen.fastqr;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;

public class GeneratorActivity extends AppCompatActivity implements TextWatcher, OnItemSelectedListener {

	private EditText contentEdit;
	private ImageButton refresh;
	private ImageView preview;
	/**
	 * Null whenever the most recent generation failed, so the dialog and saving do nothing.
	 */
	private Bitmap lastQR;
	private Spinner qrSize;
	/**
	 * Spinner position 0..3, matching the four adapter entries in order.
	 */
	private int qrSizeIdx;

	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generator);
		preview = findViewById(R.id.preview);
		contentEdit = findViewById(R.id.content_input);
		contentEdit.addTextChangedListener(this);
		qrSize = findViewById(R.id.qr_size);
		refresh = findViewById(R.id.refresh);
		refresh.setEnabled(false);
		// The entry order must match the cases in updateQRSize.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		adapter.add("512*512");
		adapter.add("800*800");
		adapter.add("1000*1000");
		adapter.add("1200*1200");
		qrSize.setAdapter(adapter);
		// Restores the stored size before the listener is attached, so restoring the selection
		// does not write the preference back.
		loadConf();
		qrSize.setSelection(qrSizeIdx);
		qrSize.setOnItemSelectedListener(this);
	}

	public void clickRefresh(View v) {
		action();
	}

	/**
	 * Does nothing until a QR has been generated successfully.
	 */
	public void clickQrCode(View v) {
		if (lastQR != null) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ScaleType.CENTER_INSIDE);
			iv.setImageBitmap(lastQR);
			new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setView(iv)
					.setNeutralButton(R.string.save, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSave();
						}
					}).setNegativeButton(R.string.share, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSaveAndShare();
						}
					}).setPositiveButton(R.string.ok, null).show();
		}
	}

	/**
	 * Shares only after the file was written and the gallery was refreshed. A failed save shows an
	 * error toast and shares nothing.
	 */
	private void doSaveAndShare() {
		File file = saveQrCode();
		if (file == null) {
			Toastkit.show(GeneratorActivity.this, getString(R.string.save_err));
		} else {
			Toastkit.show(this, getString(R.string.saved_to, file.toString()));
			Utils.refreshGallery(GeneratorActivity.this, file);
			ShareCompat.IntentBuilder.from(this)
					.setChooserTitle(R.string.share_qr)
					.setStream(Uri.fromFile(file))
					.setType("image/jpeg")
					.startChooser();
		}
	}

	private void doSave() {
		File file = saveQrCode();
		if (file == null) {
			Toastkit.show(GeneratorActivity.this, getString(R.string.save_err));
		} else {
			Toastkit.show(GeneratorActivity.this, getString(R.string.saved_to, file.toString()));
			Utils.refreshGallery(GeneratorActivity.this, file);
		}
	}

	/**
	 * Returns null when there is no QR, when createQRFile gives null or a path that already
	 * exists, or when writing fails or throws. Callers therefore get only a file that was just
	 * written.
	 */
	private File saveQrCode() {
		File file = null;
		if (lastQR != null) {
			file = Utils.createQRFile();
			if (file != null && !file.exists()) {
				try {
					if (!Utils.saveBitmap(file, lastQR)) {
						file = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}
			} else {
				file = null;
			}
		}
		return file;
	}

	/**
	 * Maps the index to a square edge in pixels, so position 2 gives 1000 by 1000. Any other index
	 * falls back to 512.
	 */
	private void updateQRSize() {
		switch (qrSizeIdx) {
		case 0:
			height = 512;
			width = 512;
			break;
		case 1:
			height = 800;
			width = 800;
			break;
		case 2:
			height = 1000;
			width = 1000;
			break;
		case 3:
			height = 1200;
			width = 1200;
			break;
		default:
			height = 512;
			width = 512;
			break;
		}
	}

	/**
	 * Always rebuilds from the current text and size.
	 */
	private void action() {
		Utils.closeSoftKeyboard(this, contentEdit);
		updateQRSize();
		String content = contentEdit.getText().toString();
		Bitmap bm = Utils.generatorQR(content, width, height);
		if (bm != null) {
			preview.setScaleType(ScaleType.CENTER_INSIDE);
			preview.setImageBitmap(bm);
			lastQR = bm;
		} else {
			lastQR = null;
			if (!TextUtils.isEmpty(content)) {
				Toastkit.show(this, getString(R.string.generate_error));
			}
			preview.setScaleType(ScaleType.FIT_END);
			preview.setImageResource(R.drawable.arrow);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// not care
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// not care
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the field rather than s, which holds the same text, and enables refresh only when
		// there is text.
		String content = contentEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			refresh.setEnabled(false);
		} else {
			refresh.setEnabled(true);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every selection stores the position and regenerates at the new size.
		qrSizeIdx = position;
		saveConf();
		action();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * apply writes asynchronously to a preferences file private to this activity.
	 */
	private void saveConf() {
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		sp.edit().putInt("pos", qrSizeIdx).apply();
	}

	private void loadConf() {
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		qrSizeIdx = sp.getInt("pos", 0);
	}
}
