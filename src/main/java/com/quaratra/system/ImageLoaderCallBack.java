/*
 * Is tagged with a URL, then receives its bitmap or null.
 */
package com.quaratra.system;

import android.graphics.Bitmap;

public interface ImageLoaderCallBack {
	
	public void gotImage(String url,Bitmap b);
	public void setTag(String tag);
	
}
