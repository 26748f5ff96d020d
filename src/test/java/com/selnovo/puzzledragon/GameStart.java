/*
 * Draws the title screen that Host.start leaves ready into a bitmap the size of the window's decor
 * view, saves it as a PNG, and then prints every visible, non-empty text found under that view.
 */
package com.selnovo.puzzledragon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the game as Android would under Robolectric (mvn -q test -Dtest=GameStart),
 * writes the title screen to target/screens/title.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

	@Test
	public void start() throws Exception {
		Activity title = Host.start();
		View screen = title.getWindow().getDecorView();
		// createBitmap throws if the decor view has not been laid out, because a zero width or
		// height is refused.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screens/title.png");
		// The result of mkdirs is ignored; it only makes sure target/screens exists before the
		// stream opens the file.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(title.getClass().getSimpleName() + " -> " + file);
		printTexts(screen);
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone hides its whole subtree, so none of its children's
		// texts are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// The walk is depth-first in child order, so texts come out in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
