/*
 * Builds disk-cache file names from image URIs. A URI with a "path" query parameter is named by
 * the hash of path plus its "type" parameter; any other URI by the hash of the whole URI. Each
 * name gets the configured extension, jpg by default.
 */
package com.lantemex;

import android.net.Uri;
import android.util.Log;

import com.obrono.Utility.GSUtilities;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class MyFileNameGenerator implements FileNameGenerator {

	private String type = "jpg";

	public MyFileNameGenerator() {

	}

	public MyFileNameGenerator(String type) {
		this.type = type;
	}

	@Override
	public String generate(String imageUri) {
		String name = "null";
		try {

			Uri uri = Uri.parse(imageUri);
			String path = uri.getQueryParameter("path");

			String stype = uri.getQueryParameter("type");
			if (path == null)
				name = imageUri.hashCode() + "." + type;
			else {
				if ("s".equals(stype))
                    Log.i("ImagePath: ", GSUtilities.sDecodeBase64(path) + " " + "ImgHash: " + (path + stype).hashCode() + "." + type);

				// The type keeps variants of one path apart: path p with type s hashes "ps", and
				// with no type it hashes "pnull". A negative hash yields a name starting with "-".
				name = (path + stype).hashCode() + "." + type;

			}
		} catch (Exception e) {
			// Any parse failure gives the fixed name null.<type>, so all failing URIs share one
			// cache file.
			name = "null." + type;

		}
		return name;

	}
}
