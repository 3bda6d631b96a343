/*
 * Opens a page from a URI. A /detailpage link is first rewritten to a category-specific path, then
 * host and scheme are adapted through UriUtils.parse, and the result is set as the intent's data.
 * Failures show a toast and return false instead of throwing.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.video.user.R;

public class StartActivityUriUtils {
	/**
	 * 
	 * @param context
	 * @param intent 要传值给相应页面，通过这个property
	 * @param uri 
	 */
	public static boolean startActivityFormUri(Context context, Intent intent, Uri uri) {
		if (intent == null || uri == null || context == null)
			return false;

        Log.i("xwc", "StartActivityUriUtils, before uri: " + uri.toString());
		try {
			if ("/detailpage".equals(uri.getPath())) {
				String catStr = uri.getQueryParameter("cat");
				if (catStr != null) {
					// Byte.parseByte throws for non-numeric values and for values outside
					// -128..127. The catch block below turns that into a toast and a false return.
					byte catNum = Byte.parseByte(catStr);
					if (catNum == 0) {
						catNum = 1;
					}
					// Categories 0 and 1 go to moviedetailpage, 2 and 4 to tvdetailpage, and 3 to
					// varietydetailpage. Any other number keeps /detailpage. Query parameters are
					// carried over by buildUpon.
					switch (catNum) {
						case 1:
							uri = uri.buildUpon().path("moviedetailpage").build();
							break;
						case 2:
						case 4:
							uri = uri.buildUpon().path("tvdetailpage").build();
							break;
						case 3:
							uri = uri.buildUpon().path("varietydetailpage").build();
							break;
					}
				}
			}

			uri = UriUtils.parse(context, uri);
            Log.i("xwc", "StartActivityUriUtils, after uri: " + uri.toString());
			intent.setData(uri);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.browser_unsupported_uri, Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	public static Uri appendUriParameter(Uri uri, String paramName,String appendParemeter) {
		if (uri == null) {
			return null;
		} else {
			// appendQueryParameter adds another entry, so an existing parameter with the same name
			// is not replaced.
			Uri result = uri.buildUpon().appendQueryParameter(paramName, appendParemeter).build();
			return result;
		}
	}
}
