package eu.calsato.vetmapa.readers;

import android.os.AsyncTask;
import android.util.Log;

import eu.calsato.vetmapa.components.interfaces.FileDownloaderParent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] (a URL) into the file params[1] and hands the outcome to the parent. A failed
 * download leaves the file as it was, so a stored copy can still be read.
 */
public class FileDownloader extends AsyncTask<String, Void, Boolean> {

	private final FileDownloaderParent parent;

	public FileDownloader(FileDownloaderParent parent) {
		this.parent = parent;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File outFile = new File(params[1]);
		File partFile = new File(params[1] + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setRequestMethod("GET");
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e("downloader", "Server odpověděl " + code + " pro " + params[0]);
				return false;
			}
			long expected = connection.getContentLengthLong();
			long written = 0;
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(partFile);
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = input.read(buffer)) > 0) {
					output.write(buffer, 0, read);
					written += read;
				}
			} finally {
				output.close();
				input.close();
			}
			if (expected >= 0 && written != expected) {
				Log.e("downloader", "Staženo jen " + written + " z " + expected + " B");
				partFile.delete();
				return false;
			}
			return partFile.renameTo(outFile);
		} catch (IOException e) {
			Log.e("downloader", "Chyba při stahování " + params[0] + ": " + e.getMessage());
			partFile.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		parent.afterFileDownload(result);
	}
}
