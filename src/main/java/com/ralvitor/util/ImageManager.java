/*
 * Loads network images through three tiers: the in-memory LRU cache, a file under CACHE_PATH named
 * by the URL's MD5, then an HTTP download. getImage answers at once from memory and otherwise
 * queues a ThreadPool task that tries loadFromDisk and then download, each filling memCache on
 * success. download also writes the raw bytes to the cache file, which works only once CACHE_PATH
 * is set, because cacheFile returns null while it is empty.
 */
package com.ralvitor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.ralvitor.util.threads.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 网络图片的下载与缓存（内存 + CACHE_PATH 下的文件）
 */
public class ImageManager {
	/** 缓存目录，以 "/" 结尾（MPApplication 设置） */
	public static String CACHE_PATH;
	/** 启动图目录，不以 "/" 结尾（MPApplication 设置） */
	public static String LOGO_IMAGE_PATH;
	/** 拍照图片目录，以 "/" 结尾（MPApplication 设置） */
	public static String SDCARD_IMG_PATH;

	/**
	 * Created lazily by getInstance, whose synchronized lock keeps two threads from each building
	 * one.
	 */
	private static ImageManager instance;

	/**
	 * The limit is one eighth of the maximum heap in bytes, because sizeOf counts bytes; a 256 MB
	 * heap gives a 32 MB cache.
	 */
	private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Row bytes times height is the pixel buffer size: a 100x100 ARGB_8888 bitmap counts
			// 400 * 100 = 40,000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 图片回调：已缓存时在 UI 线程直接调 onGetImageInUIThread，否则在工作线程调 onGetImage（失败时 bm 为 null） */
	public interface ImageCallback {
		void onGetImage(Bitmap bm, String url);

		void onGetImageInUIThread(Bitmap bm, String url);
	}

	// 图片尺寸目录名，配合 YeetouchUtil.getSizedImg 使用
	public static class ThemeOneSizes {
		public static String GOODS_SIZE = "m";
		public static String PROM_SIZE = "l";
	}

	public static class ThemeTwoSizes {
		public static String ALL_SIZE = "m";
	}

	public static class ThemeThreeSizes {
		public static String ALL_SIZE = "m";
		public static String GOODS_SIZE_SMALL = "s";
	}

	public static class BizSize {
		public static String SMALL_SIZE = "s";
	}

	public static class GoodsSize {
		public static String getDetailSize() {
			return "l";
		}
	}

	public static class UserIconSize {
		public static String getSize() {
			return "s";
		}
	}

	public static class OtherSize {
		public static String getSize() {
			return "m";
		}
	}

	public static class LOGOSize {
		public static String getSize() {
			return "s";
		}
	}

	public static class StartPageSize {
		public static String getSize() {
			return "l";
		}
	}

	public static class BannerSize {
		public static String getSize() {
			return "m";
		}
	}

	public static class AdItemSize {
		public static String getSize() {
			return "m";
		}
	}

	public static class AdDetailSize {
		public static String getSize() {
			return "l";
		}
	}

	public static class PoiIconSizes {
		public static String getSize() {
			return "s";
		}
	}

	public static class ShopIconSizes {
		public static String getSize() {
			return "s";
		}
	}

	private ImageManager() {
	}

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/** 取图：内存中有则直接回调 onGetImageInUIThread，否则在线程池中读文件缓存或下载后回调 onGetImage */
	public void getImage(Context ctx, final String url, final ImageCallback cb) {
		// A null or empty url gets an immediate null answer instead of queued work.
		if (TextUtils.isEmpty(url)) {
			cb.onGetImageInUIThread(null, url);
			return;
		}
		Bitmap bm = memCache.get(url);
		if (bm != null) {
			cb.onGetImageInUIThread(bm, url);
			return;
		}
		// From here the callback runs on a pool thread, and a failure in either step still reaches
		// onGetImage with null.
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					b = loadFromDisk(url);
					if (b == null)
						b = download(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cb.onGetImage(b, url);
			}
		});
	}

	/** 只取本地缓存，没有时返回 null */
	public Bitmap getImageFromLocal(Context ctx, String url) {
		if (TextUtils.isEmpty(url))
			return null;
		Bitmap bm = memCache.get(url);
		// Never downloads, but a disk hit is decoded on the calling thread and put into memCache.
		return bm != null ? bm : loadFromDisk(url);
	}

	private Bitmap loadFromDisk(String url) {
		// The url is tried first as a local file path, so local images load directly; only if that
		// is not a file is the MD5-named cache file used.
		File f = new File(url);
		if (!f.isFile())
			f = cacheFile(url);
		if (f == null || !f.isFile())
			return null;
		Bitmap bm = BitmapFactory.decodeFile(f.getPath());
		// Cached under the url, not the file path, so the next memory lookup by url finds it.
		if (bm != null)
			memCache.put(url, bm);
		return bm;
	}

	private Bitmap download(String url) throws IOException {
		// Anything that is not http or https, such as a missing local path, gives null rather than
		// an exception.
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			return null;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		InputStream is = null;
		try {
			// Any final status other than 200 gives null.
			if (conn.getResponseCode() != 200)
				return null;
			is = conn.getInputStream();
			// The whole body is buffered so the same bytes can be both decoded and written to the
			// cache file.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			byte[] data = bos.toByteArray();
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that do not decode are not saved, so the cache directory holds only decodable
			// images.
			if (bm == null)
				return null;
			File f = cacheFile(url);
			if (f != null) {
				// Creates CACHE_PATH/img on first use; a later download of the same url overwrites
				// the file.
				f.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(f);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			}
			memCache.put(url, bm);
			return bm;
		} finally {
			// Closes the stream and the connection on every path, the early null returns included.
			if (is != null)
				is.close();
			conn.disconnect();
		}
	}

	/** 缓存文件：CACHE_PATH/img/<url 的 md5> */
	private static File cacheFile(String url) {
		if (TextUtils.isEmpty(CACHE_PATH))
			return null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			// b & 0xff turns a signed byte such as -1 into 255, printed "ff"; the 16 digest bytes
			// give a 32-character name.
			for (byte b : md.digest(url.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			// CACHE_PATH must end with "/" for this join to land inside it.
			return new File(CACHE_PATH + "img/" + sb);
		} catch (Exception e) {
			// A digest or encoding failure only turns off disk caching for this url.
			return null;
		}
	}
}
