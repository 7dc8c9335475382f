/*
 * String constants naming the app's custom permissions for its content provider and for
 * cloud-to-device messages.
 */
package com.obrono.gcloudbackup;

public final class Manifest {
	public static final class permission {
		public static final String ACCESS = "com.obrono.gcloudbackup.GCloudContentProvider.ACCESS";

		public static final String C2D_MESSAGE = "com.obrono.gcloudbackup.permission.C2D_MESSAGE";
	}
}
