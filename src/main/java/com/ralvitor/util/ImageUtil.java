/*
 * Starts the gallery and camera intents and provides helpers that turn a result Uri into a path,
 * decode a file at a bounded size, and save a bitmap. getBitmap first subsamples by a power of two
 * while decoding, then passes the result to getScaleBm for exact scaling.
 */
package com.ralvitor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图、拍照、图片缩放与保存
 */
public class ImageUtil {

	/** 从图库选图 */
	public static void intentToGetImg(Activity act, int requestCode) {
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		act.startActivityForResult(it, requestCode);
	}

	/** 从图库选图并裁切为 outX*outY，结果在 extra "data" */
	public static void intentToGetImg(Activity act, int requestCode, int outX, int outY) {
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		// These extras ask for a square crop of outX by outY returned inside the result intent;
		// whether they are honored depends on the app that handles the pick.
		it.putExtra("crop", "true");
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", outX);
		it.putExtra("outputY", outY);
		it.putExtra("return-data", true);
		act.startActivityForResult(it, requestCode);
	}

	/** 拍照，缩略图在 extra "data" */
	public static void toGetImgFromCamera(Activity act, int requestCode) {
		act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
	}

	/** 拍照，原图存到 outPath */
	public static void toGetImgFromCamera(Activity act, int requestCode, String outPath) {
		File f = new File(outPath);
		// Creates the parent folders first so the directory exists when the camera app writes the
		// file.
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		act.startActivityForResult(it, requestCode);
	}

	/** Uri 对应的文件路径，找不到时返回 null */
	public static String getImagePath(Context ctx, Uri uri) {
		if (uri == null)
			return null;
		// A file Uri already carries the path; any other Uri is looked up in the media DATA
		// column, and a missing row or a failed query gives null.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cur = null;
		try {
			cur = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cur != null && cur.moveToFirst())
				return cur.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/** 读文件并缩到长边不超过 maxSize，失败返回 null */
	public static Bitmap getBitmap(String path, int maxSize) {
		if (path == null)
			return null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A bounds-only pass reads the size without allocating pixels; an unreadable file leaves
		// the size non-positive and returns null.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0)
			return null;
		int sample = 1;
		// Doubles the sample while one more halving would still leave the long side at least
		// maxSize: for 4000 px and maxSize 800, 4000/2=2000 and 4000/4=1000 pass but 4000/8=500
		// stops, so sample is 4, the decode gives about 1000 px, and getScaleBm brings it to 800.
		while (Math.max(opt.outWidth, opt.outHeight) / (sample * 2) >= maxSize)
			sample *= 2;
		// A fresh Options object clears inJustDecodeBounds so this pass decodes pixels.
		opt = new BitmapFactory.Options();
		opt.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opt);
		return bm == null ? null : getScaleBm(maxSize, bm);
	}

	/** 把图片写到 path（.png 存 PNG，其他存 JPEG） */
	public static boolean saveBitmap(Bitmap bm, String path) {
		if (bm == null || path == null)
			return false;
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			// The extension check ignores case; quality 90 matters only for JPEG, since PNG is
			// lossless.
			Bitmap.CompressFormat fmt = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			boolean ok = bm.compress(fmt, 90, fos);
			fos.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 缩到长边不超过 max 的副本（已够小时原样返回） */
	public static Bitmap getScaleBm(int max, Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		int longer = Math.max(w, h);
		if (longer <= max || longer == 0)
			return bm;
		float r = (float) max / longer;
		// Both sides use one ratio and are rounded, with at least 1 px each; 1000x500 with max 800
		// gives r = 0.8 and 800x400.
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * r)), Math.max(1, Math.round(h * r)), true);
	}
}
