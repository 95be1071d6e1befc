package com.dorrania.app.galaxy;

import android.content.Context;

import java.io.File;

/**
 * The app's cache of contact pictures, a folder "images" in the app's cache folder.
 */
public class ImageLoader {

	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
	}

	/** Deletes every cached picture. */
	public void clearCache() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
