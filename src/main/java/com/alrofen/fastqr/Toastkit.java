/*
 * Shows toasts while keeping at most one replaceable toast on screen, because every show first
 * cancels the last replaceable one. Non-replaceable toasts are not tracked, so hide cannot cancel
 * them.
 */
package com.alrofen.fastqr;

import android.content.Context;
import android.widget.Toast;

public class Toastkit {
	private static Toast lastToast;

	public static void show(Context ctx, String msg) {
		show(ctx, msg, false, true);
	}

	public static void showLong(Context ctx, String msg) {
		show(ctx, msg, true, true);
	}

	public static void show(Context ctx, String msg, boolean isLong,
			boolean replaceable) {
		Toastkit.hide();
		if (replaceable) {
			lastToast = Toast.makeText(ctx, msg,
					isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			lastToast.show();
		} else {
			Toast.makeText(ctx, msg, isLong ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
		}
	}

	public static void hide() {
		if (lastToast != null) {
			lastToast.cancel();
			lastToast = null;
		}
	}
}
