/*
 * Reads what a view tree shows and saves a picture of a window. texts walks the tree depth-first,
 * in child order, and collects the text of each visible TextView that is not empty. shot draws the
 * activity's decor view into a bitmap of the same size and writes it as a PNG named after the
 * given label.
 */
package com.callalin.arena;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What a screen shows: its visible texts, and a PNG of its window under target/screenshots. */
public final class Screen {
	private Screen() {
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE cuts off its whole subtree, so no child of a GONE or
		// INVISIBLE group is read, even a visible one.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static File shot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws on a width or height of zero, so the decor view must already be laid
		// out when this runs.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		// The path is relative to the working directory, and a file that already has the same name
		// is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
