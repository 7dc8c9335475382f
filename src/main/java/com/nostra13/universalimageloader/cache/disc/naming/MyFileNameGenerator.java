package com.nostra13.universalimageloader.cache.disc.naming;

import android.net.Uri;

/**
 * Generates the file name from the "path" and "type" query parameters of the image URI,
 * falling back to the hash of the whole URI.
 */
public class MyFileNameGenerator implements FileNameGenerator {

	private String type = "jpg";

	public MyFileNameGenerator() {
	}

	public MyFileNameGenerator(String type) {
		this.type = type;
	}

	@Override
	public String generate(String imageUri) {
		try {
			Uri uri = Uri.parse(imageUri);
			String path = uri.getQueryParameter("path");
			String sThumbType = uri.getQueryParameter("type");
			if (path == null) {
				return String.valueOf(imageUri.hashCode()) + "." + type;
			}
			// Only path and type form the key, so other URI parts don't change the name; a missing
			// type joins as "null".
			return String.valueOf((path + sThumbType).hashCode())
					+ "."
					+ type;
		} catch (Exception e) {
			// Every URI that throws maps to this same name.
			return "null." + type;
		}
	}

}
