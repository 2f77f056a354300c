package com.alrofen.fastqr;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Photo decoding, QR generation, and saving and sharing their results.
 */
public class Utils {

	private static final String QR_DIR = "FastQR";

	/**
	 * The file path behind a picked image: the path of a file Uri, or the _data column of a
	 * content Uri. Null when there is none.
	 */
	public static String getRealPathFromURI(Context ctx, Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = null;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			String[] columns = { MediaStore.Images.Media.DATA };
			Cursor cur = ctx.getContentResolver().query(uri, columns, null, null, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cur.close();
			}
		}
		return path;
	}

	/**
	 * Decodes the image sampled down by powers of two until it fits the given size. Null when the
	 * path is null or the file is not an image.
	 */
	public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Null when there is no bitmap or no code in it.
	 */
	public static Result readQRImage(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		int width = bm.getWidth();
		int height = bm.getHeight();
		int[] pixels = new int[width * height];
		bm.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new MultiFormatReader().decode(image);
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * A black on white QR code of the text in UTF-8. Null for empty text or text that can't be
	 * encoded, such as text too long for a QR code.
	 */
	public static Bitmap generatorQR(String content, int width, int height) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			return null;
		}
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bm.setPixels(pixels, 0, width, 0, 0, width, height);
		return bm;
	}

	public static void closeSoftKeyboard(Context ctx, View view) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * A new file named from the current time in the app's folder of the public pictures folder.
	 * Null when that folder can't be made.
	 */
	public static File createQRFile() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), QR_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, "QR_" + System.currentTimeMillis() + ".jpg");
	}

	public static boolean saveBitmap(File file, Bitmap bm) throws IOException {
		FileOutputStream output = new FileOutputStream(file);
		try {
			return bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
		} finally {
			output.close();
		}
	}

	public static void refreshGallery(Context ctx, File file) {
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	public static void sendText(Context ctx, String format, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, format);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.send)));
	}
}
