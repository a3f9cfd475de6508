/*
 * Receives a requested URL with its cached file, null on failure.
 */
package com.quaratra.system;

import java.io.File;

public interface FileLoaderCallBack {
	
	public void gotFile(String url,File cachedFile);

	
}
