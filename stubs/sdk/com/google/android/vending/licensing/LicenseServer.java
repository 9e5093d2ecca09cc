// Stand-in for the Google Play licensing server, which the downloader library asks (through the Play Store) for an app's expansion files: it always refuses.
package com.google.android.vending.licensing;

import java.util.ArrayList;
import java.util.List;

public class LicenseServer
{
	/** Every request the server got, as "<package> <versionCode> <publicKey>". */
	public static final List<String> requests = new ArrayList<String>();

	/** Whether the user holds a licence for the app: this stand-in refuses every request. */
	public static boolean allowAccess(String packageName, int versionCode, String publicKey)
	{
		requests.add(packageName + " " + versionCode + " " + publicKey);
		return false;
	}
}
