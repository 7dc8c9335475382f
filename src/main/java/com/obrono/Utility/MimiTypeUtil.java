/*
 * Maps file extensions, given without a dot, to MIME types through Android's MimeTypeMap.
 */
package com.obrono.Utility;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

public class MimiTypeUtil {

	public static List<String> getMimiTypes(List<String> extensions){
		List<String> mimiTypes = new ArrayList<>();
		for (String extension : extensions) {
			String mimiType = getMimiType(extension);
			// Unknown extensions give null and are dropped; order and duplicates are kept, so
			// "jpg" and "jpeg" each add an image/jpeg entry.
			if(!TextUtils.isEmpty(mimiType)){
				mimiTypes.add(mimiType);
			}
		}
		return mimiTypes;
	}
	
	public static String getMimiType(String extension){
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
}
