/*
 * Loads bitmaps by URL through three tiers: a static in-memory LRU map shared by every instance, a
 * file cache on external storage named by the MD5 hex of the URL, and an HTTP fetch. getBitmap
 * walks these tiers on the calling thread. The two getBitmapAsync forms run it on a five-thread
 * pool and deliver the result either to a callback or, on the main thread, to an ImageView. A
 * download enters both caches only when it decodes and is narrower than 1024 pixels.
 */
package com.quaratra.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class ImageLoader {

	private final String CACHE_DIR = "/quaratra/cache/";
	/**
	 * Capacity of the shared memory map; putting a 51st entry evicts the least recently used one.
	 */
	private final int memCount = 50;
	private final int diskCount = 500;
	private float hits = 0;
	private int requests = 0;
	private int errors = 0;
	private DefaultHttpClient httpClient;

	private Executor threadPool;

	/**
	 * Static, so all instances share one map; the first constructor call creates it.
	 */
	private static Map<String, Bitmap> imageCache;

	private MessageDigest md;

	@SuppressWarnings("serial")
	public ImageLoader(Context c) {
		Log.d("ImageLoader", "init with mem count = " + memCount);
		Log.d("ImageLoader", "init with disk count = " + diskCount);
		File f = new File(Environment.getExternalStorageDirectory()
				+ CACHE_DIR);
		f.mkdirs();
		synchronized (this) {
			if (imageCache == null) {
				// the pool threads share it, and each get reorders it
				imageCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(memCount,
						(float) Math.ceil(memCount * 1.33f) + 1, true) {
					protected boolean removeEldestEntry(
							Map.Entry<String, Bitmap> eldest) {
						return size() > memCount;
					}
				});
			}
		}
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		HttpParams params = new BasicHttpParams();
		// Three connections in total across five pool threads, so extra downloads wait for a free
		// one.
		params.setParameter("http.conn-manager.max-total", 3);
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		httpClient = new DefaultHttpClient(cm, new BasicHttpParams());
		httpClient.getParams().setParameter("http.socket.timeout", 10000);
		httpClient.getParams().setParameter("http.connection.timeout", 8000);
		threadPool = Executors.newFixedThreadPool(5);
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		Log.d( "ImageLoader", "started.");
	}

	/**
	 * Tags the callback with the URL before queuing; gotImage then runs on a pool thread with the
	 * bitmap or null.
	 */
	public void getBitmapAsync(final String url, final ImageLoaderCallBack callback) {
		callback.setTag(url);
		Runnable thread = new Runnable() {
			public void run() {
				Bitmap b = getBitmap(url);
				callback.gotImage(url, b);
			}
		};
		threadPool.execute(thread);
	}
	
	/**
	 * The tag set here is checked before drawing: if the view was tagged with another URL
	 * meanwhile, this bitmap is dropped.
	 */
	public void getBitmapAsync(final String url, final ImageView iv) {
		iv.setTag(url);
		Runnable thread = new Runnable() {
			public void run() {
				final Bitmap b = getBitmap(url);
				// views are touched on the main thread only
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (iv.getTag().equals(url) ) {
							iv.setImageBitmap(b);
						}
					}
				});
			}
		};
		threadPool.execute(thread);
	}
	/**
	 * Tries the memory map, then the disk file, then the network; null means every tier failed or
	 * the bytes did not decode. requests counts every call, hits only disk hits.
	 */
	public Bitmap getBitmap(String url) {
		requests++;
		final long then = System.currentTimeMillis();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at full size; purgeable with shareable input lets the system drop pixel memory
		// and decode again from the kept bytes.
		options.inSampleSize = 1;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = imageCache.get(url);
		
		if (bitmap == null) {
			File diskcache = new File( Environment.getExternalStorageDirectory()
					+ CACHE_DIR + getUrlHash(url));
			if (diskcache.exists()) {
				hits++;
				byte[] imgBytes = readRawFromSD(url);
				// null when the cached file could not be read
				if (imgBytes != null) {
					bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
							imgBytes.length, options);
					// A disk hit goes into memory without the width check used for downloads.
					imageCache.put(url, bitmap);
				}
			} else {
				try {
					final HttpGet imghttp = new HttpGet(url);
					HttpResponse resp = httpClient.execute(imghttp);
					ByteArrayOutputStream bab = new ByteArrayOutputStream();
					resp.getEntity().writeTo(bab);
					final byte[] imgBytes = bab.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
							imgBytes.length, options);
					// e.g. a 2048-pixel-wide image is still returned but is cached nowhere, so the
					// next request fetches it again.
					if (bitmap != null && bitmap.getWidth() < 1024) {
						imageCache.put(url, bitmap);
						writeRawToSD(url, imgBytes);
					}
					
				} catch (Throwable e) {
					Log.d("ImageLoader", " failed get for " + url + e.getMessage());
					errors++;
				}
			}
		}
		Log.d( "ImageLoader", "time :" + (System.currentTimeMillis() - then));
		return (bitmap);
	}

	private byte[] readRawFromSD(String url) {

		try {
			File in = new File(Environment.getExternalStorageDirectory()
					+ CACHE_DIR + getUrlHash(url));
			FileInputStream fis = new FileInputStream(in);
			byte[] raw = new byte[(int) in.length()];
			fis.read(raw);
			fis.close();
			return raw;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void writeRawToSD(String url, byte[] raw) {
		try {
			File out = new File(Environment.getExternalStorageDirectory()
					+ CACHE_DIR + getUrlHash(url));
			out.createNewFile();

			FileOutputStream fos = new FileOutputStream(out);
			try {
				fos.write(raw);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Oldest first by modification time; null when the path is not a directory.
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

	// the shared digest is used from several pool threads
	private synchronized String getUrlHash(String filename) {
		// A null URL gives a null name, so the cache path becomes the directory path followed by
		// "null".
		if (filename == null)
			return null;
		md.reset();
		md.update(filename.getBytes());
		String s = byteArrayToHexStr(md.digest());
		return s;
	}

	private void trimCache() {

		long then = System.currentTimeMillis();
		File ss = new File(Environment.getExternalStorageDirectory()
				+ CACHE_DIR);
		ss.mkdirs();
		File[] files = dirListByAscendingDate(ss);
		if (files.length > diskCount) {
			int o = files.length - diskCount;
			for (int i = 0; i < o; i++) {
				files[i].delete();
			}
			Log.d("ImageLoader", "cleaned " + o
					+ " entries from disk cache in "
					+ (System.currentTimeMillis() - then));
		}
	}

	/**
	 * Upper-case hex, two characters per byte; masking avoids sign extension, so byte -1 gives
	 * "FF".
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

	/**
	 * Empties the shared memory map for every instance; files on disk stay.
	 */
	public void clearCaches() {
		imageCache.clear();
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}
}
