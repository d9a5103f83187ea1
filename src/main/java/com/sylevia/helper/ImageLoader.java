/*
 * Gets a network image as a Bitmap, looking in a shared memory cache, then a cache file named by
 * the URL's hash code, then downloading it. Only data that decodes is saved to the file, and any
 * bitmap found is put back into memory. getMemoryBitmap reads only the memory cache; getBitmap may
 * do disk and network I/O. Every instance shares the same memory cache, but each one picks its own
 * cache directory.
 */
package com.sylevia.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片的取得：先查内存缓存(全应用共用)，再查文件缓存，最后从网络下载并存入两级缓存。
 * 文件缓存在SD卡的 X_paper 目录(设置中的"清除缓存"删除的就是它)，没有SD卡时用应用的缓存目录。
 */
public class ImageLoader {
	/**
	 * The cache limit is counted in bytes and set to an eighth of the maximum heap; a 64 MB heap
	 * gives an 8 MB cache.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Each entry is sized by its pixel bytes, row bytes × height, to match the byte limit
			// above.
			return value.getRowBytes() * value.getHeight();
		}
	};

	private File cacheDir;

	public ImageLoader(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			cacheDir = new File(Environment.getExternalStorageDirectory(), "X_paper");
		else
			cacheDir = context.getCacheDir();
		cacheDir.mkdirs();
	}

	/**
	 * 只查内存缓存，可在界面线程调用；没有时返回null
	 */
	public Bitmap getMemoryBitmap(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		return memoryCache.get(url);
	}

	/**
	 * 取得图片，可能要访问网络，须在后台线程调用；取不到时返回null
	 */
	public Bitmap getBitmap(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
			return bitmap;
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists())
			bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			byte[] data = download(url);
			if (data == null)
				return null;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Undecodable data is never written, so the file cache only holds bytes that decoded
			// once.
			if (bitmap != null)
				saveFile(file, data);
		}
		if (bitmap != null)
			memoryCache.put(url, bitmap);
		return bitmap;
	}

	private byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200 counts as failure, and no body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	// 先写临时文件再改名，同一图片并发下载时不会读到写了一半的文件
	private void saveFile(File file, byte[] data) {
		try {
			// The temporary name ends in the thread id, so two threads saving the same image never
			// write to the same temporary file.
			File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
