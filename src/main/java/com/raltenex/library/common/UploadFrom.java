/*
 * Wraps one file path and its form key in the single-item lists that UploadFile expects, and
 * starts the upload there.
 */
package com.raltenex.library.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Uploads one file through UploadFile.
 */
public class UploadFrom
{
	private static UploadFrom uploadFrom = null;
	private OnUploadProcessListener onUploadProcessListener = null;

	public static synchronized UploadFrom getInstance()
	{
		if (uploadFrom == null)
		{
			uploadFrom = new UploadFrom();
		}
		return uploadFrom;
	}

	/**
	 * Adds nothing to UploadFile.OnUploadListener; it only lets callers register through this
	 * class.
	 */
	public interface OnUploadProcessListener extends UploadFile.OnUploadListener
	{
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener)
	{
		onUploadProcessListener = listener;
	}

	public void uploadFile(Context context, String filepath, String fileKey, String url, Map<String, String> params, String notice)
	{
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File(filepath));
		ArrayList<String> fileKeys = new ArrayList<String>();
		fileKeys.add(fileKey);
		UploadFile upload = UploadFile.getInstance();
		// Replaces whatever listener the shared UploadFile holds, and a null here leaves the
		// upload unreported.
		upload.setOnUploadListener(onUploadProcessListener);
		upload.handleruploadFile(context, files, fileKeys, url, params, notice);
	}
}
