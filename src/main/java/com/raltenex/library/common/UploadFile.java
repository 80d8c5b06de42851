/*
 * Sends form fields and files to a URL as one multipart/form-data POST on a new thread while a
 * loading dialog shows. The fields are written first, then each file as its own part, then the
 * closing boundary. The status code and body are then posted to the main thread, which hides the
 * dialog and calls the listener. One shared instance holds the listener, and each upload reads it
 * once, when it starts.
 */
package com.raltenex.library.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Posts params and files as multipart/form-data off the main thread, then tells the listener on
 * the main thread.
 */
public class UploadFile
{
	private static final String BOUNDARY = "----raltenexFormBoundary";
	private static UploadFile uploadFile = null;
	private OnUploadListener onUploadListener = null;

	public static synchronized UploadFile getInstance()
	{
		if (uploadFile == null)
		{
			uploadFile = new UploadFile();
		}
		return uploadFile;
	}

	public interface OnUploadListener
	{
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void onError(int responseCode);
	}

	public void setOnUploadListener(OnUploadListener listener)
	{
		onUploadListener = listener;
	}

	/**
	 * Each file goes under the key of the same index in fileKeys.
	 */
	public void handleruploadFile(Context context, final ArrayList<File> files, final ArrayList<String> fileKeys, final String url,
			final Map<String, String> params, String notice)
	{
		// The listener is read here, so one set after this call only affects later uploads, and a
		// running upload keeps reporting to this one.
		final OnUploadListener listener = onUploadListener;
		final Handler handler = new Handler(Looper.getMainLooper());
		Utils.showloading(context, notice, false);
		new Thread()
		{
			@Override
			public void run()
			{
				int code = -1;
				String message = null;
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					for (Map.Entry<String, String> entry : params.entrySet())
					{
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n")
								.getBytes("UTF-8"));
					}
					for (int i = 0; i < files.size(); i++)
					{
						File file = files.get(i);
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKeys.get(i) + "\"; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0)
						{
							out.write(buf, 0, n);
							if (listener != null)
							{
								// Runs on the upload thread, not the main thread; the count is
								// every byte written so far, with headers and earlier parts
								// included, not only this file's.
								listener.onUploadProcess(out.size());
							}
						}
						in.close();
						out.write("\r\n".getBytes("UTF-8"));
					}
					out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.flush();
					code = conn.getResponseCode();
					// A body is kept only when the status and the whole response are read without
					// an exception; for an error status getInputStream throws, so message stays
					// null.
					message = new String(Utils.readall(conn.getInputStream()), "UTF-8");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				final int responseCode = code;
				final String result = message;
				handler.post(new Runnable()
				{
					public void run()
					{
						Utils.hideloading();
						if (listener == null)
						{
							return;
						}
						// A null result means the request failed somewhere, and responseCode is
						// then the status read, or -1 when none was read.
						if (result != null)
						{
							listener.onUploadDone(responseCode, result);
						} else
						{
							listener.onError(responseCode);
						}
					}
				});
			}
		}.start();
	}
}
