/*
 * Downloads a URL on a background thread into a timestamp-named .apk under a fixed sdcard folder,
 * reports progress to a listener, then asks the system to open the file with the package
 * installer. The constructor fixes the target name, downloadApk starts the worker, and the worker
 * calls installApk once the copy loop ends. Set the listener with SetOnViewChangeListener before
 * calling downloadApk, since the worker calls it without a null check. Every callback runs on the
 * worker thread, not the UI thread.
 */
package com.raltenex.library.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownFiles
{
	private OnViewDownloadListener mylistener;
	private String apkUrl = "";
	private String savePath = "/sdcard/raltenexDownload/";
	private String saveFileName = "";
	private Context context = null;
	public DownFiles(String strPath, final Context _context)
	{
		apkUrl = strPath;
		context = _context;
		// The name uses the construction time in milliseconds, so each instance writes a new file
		// even for the same URL.
		saveFileName = savePath + System.currentTimeMillis() + ".apk";
	}
	
	public void downloadApk()
	{
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private Thread downLoadThread;
	private Runnable mdownApkRunnable = new Runnable()
	{

		public void run()
		{
			try
			{
				mylistener.OnStart();
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				// getContentLength gives -1 when the server sends no length, so OnProcess can
				// receive -1 as its total.
				int totalnum = conn.getContentLength();
				int hasdown = 0;
				File file = new File(savePath);
				if (!file.exists())
				{
					file.mkdir();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				byte[] buf = new byte[1024];
				int numread;
				while ((numread = is.read(buf)) > 0)
				{
					fos.write(buf, 0, numread);
					hasdown += numread;
					// The count passed here is cumulative. If each read fills the buffer, a
					// 3000-byte file reports 1024, 2048, then 3000 against a total of 3000.
					mylistener.OnProcess(hasdown, totalnum);
				}
				mylistener.OnEnd();
				installApk();
				fos.close();
				is.close();
			} catch (Exception e)
			{
				e.printStackTrace();
				mylistener.OnError();
			}
		}
	};

	/**
	 * Hands the downloaded APK to the package installer.
	 */
	private void installApk()
	{
		File apkfile = new File(saveFileName);
		if (!apkfile.exists())
		{
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	public interface OnViewDownloadListener
	{
		public void OnStart();

		public void OnProcess(int i, int j);

		public void OnEnd();

		public void OnError();
	}

	public void SetOnViewChangeListener(OnViewDownloadListener listener)
	{
		this.mylistener = listener;
	}

}
