/*
 * Provides the startup logo bitmap. It prefers a downloaded image stored under
 * ImageManager.LOGO_IMAGE_PATH and otherwise uses the first file in the maapin_logo assets folder.
 * saveBitmap downloads one image into that folder after emptying it, so the folder holds at most
 * the newest download. getBitmapForShow and getSavedName both read only the folder's first entry.
 * getSavedName reports the name of whichever image would be used.
 */
package com.ralvitor.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvitor.application.MPApplication;
import com.ralvitor.util.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogoManager {

	public Bitmap getBitmapForShow() {
		Bitmap bm;
		// An unset path means there is no download location, so only the bundled asset can be
		// shown.
		if (TextUtils.isEmpty(ImageManager.LOGO_IMAGE_PATH)) {
			bm = getBmFromAssent();
		} else {
			File logo = new File(ImageManager.LOGO_IMAGE_PATH);
			if (logo.exists() && logo.list().length != 0) {
				bm = BitmapFactory.decodeFile(logo.listFiles()[0].getPath());
				// A file that does not decode, or decodes to zero width, is treated as unusable:
				// the asset is shown instead and delete is called on the logo folder.
				if (bm == null || bm.getWidth() == 0) {
					bm = getBmFromAssent();
					logo.delete();
				}
			} else {
				bm = getBmFromAssent();
			}
		}
		return bm;
	}

	public void saveBitmap(String remote, String saveName) {
		// The remote part is appended directly to a fixed host, so it has to begin with the path
		// separator itself.
		String url = "http://www.startup-image.example" + remote;
		File file = new File(ImageManager.LOGO_IMAGE_PATH + "/" + saveName);
		file.getParentFile().mkdirs();
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			int rs = conn.getResponseCode();
			// Any status other than 200 leaves the existing logo untouched, because the folder is
			// only cleared once a response body is available.
			if (rs == 200) {
				is = conn.getInputStream();
				// only one logo is kept: clear the folder before saving
				for (File f : file.getParentFile().listFiles()) {
					f.delete();
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
				byte[] buff = new byte[512];
				int len;
				while ((len = is.read(buff)) > 0) {
					fos.write(buff, 0, len);
				}
				fos.flush();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			file.delete();
		} finally {
			if (conn != null)
				conn.disconnect();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getSavedName() {
		String[] s = null;
		File logo = new File(ImageManager.LOGO_IMAGE_PATH);
		if (logo.exists()) {
			s = logo.list();
		} else {
			try {
				s = MPApplication.appContext.getAssets().list("maapin_logo");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns null when neither the folder nor the assets list any file.
		return s == null || s.length == 0 ? null : s[0];
	}

	private Bitmap getBmFromAssent() {
		try {
			String[] s = MPApplication.appContext.getAssets().list("maapin_logo");
			return s == null || s.length == 0 ? null : BitmapFactory
					.decodeStream(MPApplication.appContext.getAssets().open("maapin_logo/" + s[0]));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
