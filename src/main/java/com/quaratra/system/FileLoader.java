/*
 * Downloads files over HTTP into a cache directory on external storage and returns the cached
 * File, naming each entry by the MD5 hex of its URL. getFile checks that directory first and
 * fetches only on a miss. getFileAsync runs the same lookup on a five-thread pool and hands the
 * result to a FileLoaderCallBack. Counters of requests, disk hits and errors are kept alongside.
 */
package com.quaratra.system;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class FileLoader {

	/**
	 * Appended to the external storage root; the constructor creates the directory so downloads
	 * can write into it.
	 */
	private final String CACHE_DIR = "/quaratra/cache/";
	private final int diskCount = 500;
	private float hits = 0;
	private int requests = 0;
	private int errors = 0;
	private DefaultHttpClient httpClient;

	private Executor threadPool;

	private MessageDigest md;

	public FileLoader() {
		synchronized (this) {
			Log.d("FileLoader", "init with disk count = " + diskCount);
			File f = new File(Environment.getExternalStorageDirectory()	+ CACHE_DIR);
			f.mkdirs();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			HttpParams params = new BasicHttpParams();
			// At most three connections in total, so only three of the five pool threads download
			// at once while the rest wait.
			params.setParameter("http.conn-manager.max-total", 3);
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, new BasicHttpParams());
			// Ten seconds to wait for data and eight to connect, given in milliseconds.
			httpClient.getParams().setParameter("http.socket.timeout", 10000);
			httpClient.getParams().setParameter("http.connection.timeout", 8000);
			threadPool = Executors.newFixedThreadPool(5);
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			Log.d("FileLoader", "started.");
		}
	}

	
	/**
	 * Returns at once; the callback runs on a pool thread, not the caller's, and gets null when
	 * the fetch failed.
	 */
	public void getFileAsync(final String url,final FileLoaderCallBack callback) {
		Runnable thread = new Runnable() {
			public void run() {
				File f = getFile(url);
				callback.gotFile(url, f);
			}
		};
		threadPool.execute(thread);
	}
	
	/**
	 * An existing cache file is returned without any check of its age or content. Otherwise the
	 * URL is downloaded into it, and every failure yields null.
	 */
	public File getFile(String url) {
	
		requests++;
		final long then = System.currentTimeMillis();
		File diskcache = new File(Environment.getExternalStorageDirectory()
				+ CACHE_DIR + getUrlHash(url));
		File ret=null;
		if (diskcache.exists()) {
			ret = diskcache;
			hits++;
		} else {
			try {
				HttpGet imghttp = new HttpGet(url);
				HttpResponse resp = httpClient.execute(imghttp);
				// an error answer is not the file
				if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					// Reads the rest of the error body so the connection returns to the manager
					// before the exception is thrown.
					resp.getEntity().consumeContent();
					throw new IOException("status " + resp.getStatusLine().getStatusCode());
				}
				FileOutputStream fos = new FileOutputStream(diskcache);
				try {
					resp.getEntity().writeTo(fos);
				} finally {
					fos.close();
				}
				Log.d("FileLoader", "file " + url + " fetched in "
						+ (System.currentTimeMillis() - then));
				ret = diskcache.exists() ? diskcache : null;
				
			} catch (Throwable e) {
				Log.d("FileLoader",
						" failed get for " + url + e.getMessage());
				errors++;
				// a part written before the failure is no cache hit
				diskcache.delete();
			}
		}
		return(ret);
	}

	

	/**
	 * Oldest first by modification time, so trimCache can delete from the front; null when the
	 * path is not a directory.
	 */
	@SuppressWarnings("unchecked")
	private File[] dirListByAscendingDate(File folder) {

		if (!folder.isDirectory()) {
			return null;
		}

		File[] files = folder.listFiles();

		Arrays.sort(files, new Comparator() {
			public int compare(Object o1, Object o2) {
				return new Long(((File) o1).lastModified())
						.compareTo(new Long(((File) o2).lastModified()));
			}
		});

		return files;
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	// the shared digest is used from several pool threads
	private synchronized String getUrlHash(String filename) {
		if (filename == null)
			return null;
		md.reset();
		md.update(filename.getBytes());
		String s = byteArrayToHexStr(md.digest());
		return s;
	}

	/**
	 * Two upper-case hex characters per byte, high nibble first; the masks avoid sign extension,
	 * so byte -1 gives "FF" and 0x3C gives "3C".
	 */
	private static String byteArrayToHexStr(byte[] data) {
		int len = data.length;
		char[] out = new char[len << 1];
		int i = 0;
		int j = 0;
		while (i < len) {
			int nh = (data[i] & 0xF0) >> 4;
			int nl = data[i] & 0x0F;

			out[j++] = (char) (nh < 10 ? '0' + nh : 'A' + nh - 10);
			out[j++] = (char) (nl < 10 ? '0' + nl : 'A' + nl - 10);
			i++;
		}

		return new String(out);
	}

	private void trimCache() {

		long then = System.currentTimeMillis();
		File ss = new File(Environment.getExternalStorageDirectory()
				+ CACHE_DIR);
		ss.mkdirs();
		File[] files = dirListByAscendingDate(ss);
		// Deletes only the surplus, oldest first; e.g. 520 files means the 20 oldest go and 500
		// stay.
		if (files.length > diskCount) {
			int o = files.length - diskCount;
			for (int i = 0; i < o; i++) {
				files[i].delete();
			}
			Log.d("FileLoader", "cleaned " + o
					+ " entries from disk cache in "
					+ (System.currentTimeMillis() - then));
		}
	}
}
