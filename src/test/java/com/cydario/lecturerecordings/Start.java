/*
 * Mounts storage, allows the microphone, copies any given recordings and launches the board. It
 * then walks the reached screen: its class and title, the visible text of each list row bound by
 * the adapter, and the visible options menu items after create and prepare. It also draws the
 * window's decor view into an ARGB bitmap that it writes as PNG.
 */
package com.cydario.lecturerecordings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app as the phone's launcher would: storage mounted, microphone allowed, and the
 * recordings of the folder named by -Drecordings (if any) in the app directory. Prints what the
 * reached screen shows and saves its picture as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppStart.mountStorage();
		AppStart.grantMicrophone();
		// With the property unset, the default empty string skips the copying.
		String recordings = System.getProperty("recordings", "");
		if (!recordings.isEmpty()) {
			AppStart.appDirectory().mkdirs();
			// Copies each entry under its own name; Files.copy fails if a file of that name
			// already exists.
			for (File file : new File(recordings).listFiles())
				Files.copy(file.toPath(), new File(AppStart.appDirectory(), file.getName()).toPath());
		}

		Activity screen = AppStart.launch(RecordingsBoardActivity.class).get();

		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
		ListView list = screen.findViewById(R.id.recordingsboard_recordings_view);
		for (int position = 0; position < list.getAdapter().getCount(); position++)
			System.out.println("Row " + (position + 1) + ": " + texts(list.getAdapter().getView(position, null, list)));
		RoboMenu menu = new RoboMenu(screen);
		// Create and then prepare, in the framework's order, so visibility and check states set
		// while preparing are printed.
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		for (int index = 0; index < menu.size(); index++) {
			MenuItem item = menu.getItem(index);
			if (item.isVisible())
				System.out.println("Menu: " + item.getTitle() + (item.isCheckable() ? (item.isChecked() ? " [x]" : " [ ]") : ""));
		}

		View decorView = screen.getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
		decorView.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	private static String texts(View view) {
		// A TextView, a Button included, ends the recursion: its text plus a space if visible,
		// otherwise nothing.
		if (view instanceof TextView)
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
		StringBuilder texts = new StringBuilder();
		// Groups contribute their children's texts depth-first; any other view contributes
		// nothing.
		if (view instanceof ViewGroup)
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++)
				texts.append(texts(((ViewGroup) view).getChildAt(index)));
		return texts.toString();
	}
}
