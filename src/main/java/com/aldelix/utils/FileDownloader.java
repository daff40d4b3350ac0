package com.aldelix.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a document with a plain HTTP(S) GET and writes the response body to a file.
 */
public class FileDownloader {

	private static final int BUFFER_SIZE = 1024 * 1024;

	/**
	 * GET without authentication. A connection error or an error status throws IOException.
	 */
	public static void downloadFile(String url, File file) throws IOException {
		download(url, null, file);
	}

	/**
	 * GET with "Authorization: Bearer <token>". Errors are logged, not thrown: the file is then
	 * deleted and false is returned.
	 */
	public static boolean downloadDocumentFile(String token, String url, File file) {
		try {
			download(url, token, file);
			return true;
		} catch (IOException e) {
			Log.e("FileDownloader", "Erreur lors du téléchargement de " + url, e);
			file.delete();
			return false;
		}
	}

	private static void download(String url, String token, File file) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
		try {
			urlConnection.setRequestMethod("GET");
			if (token != null)
				urlConnection.setRequestProperty("Authorization", "Bearer " + token);
			InputStream in = urlConnection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			urlConnection.disconnect();
		}
	}
}
