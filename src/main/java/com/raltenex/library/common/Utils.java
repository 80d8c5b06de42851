package com.raltenex.library.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;

import com.raltenex.library.internal.OnAlertClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shared helpers: the loading and alert dialogs, network and picture loading, picture shapes, and
 * text conversions.
 */
public class Utils
{
	private static ProgressDialog loading = null;

	/**
	 * Shows one modal loading dialog with the notice; a dialog still shown is replaced.
	 */
	public static void showloading(Context context, String notice, boolean cancelable)
	{
		hideloading();
		loading = new ProgressDialog(context);
		loading.setMessage(notice);
		loading.setCancelable(cancelable);
		loading.show();
	}

	public static void hideloading()
	{
		if (loading != null)
		{
			loading.dismiss();
			loading = null;
		}
	}

	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The picture at url decoded, or null when it can't be fetched or decoded.
	 */
	public static Bitmap getBitMap(String url)
	{
		byte[] bt = getImgStream(url);
		return bt == null ? null : BitmapFactory.decodeByteArray(bt, 0, bt.length);
	}

	/**
	 * The bytes at url, or null when the request fails.
	 */
	public static byte[] getImgStream(String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			return readall(conn.getInputStream());
		} catch (Exception e)
		{
			return null;
		}
	}

	/** the whole stream, which is then closed */
	static byte[] readall(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}

	public static String string2MD5(String str)
	{
		try
		{
			byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5)
			{
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * A dialog with btn1 and, when given, btn2; the listener is told the label pressed. With a url,
	 * btn1 also downloads it through DownFiles, with its progress shown.
	 */
	public static void showalert(final Context context, String title, String msg, final String btn1, final String url, final String btn2,
			final OnAlertClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
		{
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(btn1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (url != null)
				{
					download(context, url);
				}
				if (listener != null)
				{
					listener.OnClick(btn1);
				}
			}
		});
		if (btn2 != null)
		{
			builder.setNegativeButton(btn2, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (listener != null)
					{
						listener.OnClick(btn2);
					}
				}
			});
		}
		builder.show();
	}

	private static void download(Context context, String url)
	{
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载");
		progress.setCancelable(false);
		final Handler handler = new Handler(Looper.getMainLooper());
		final Runnable dismiss = new Runnable()
		{
			public void run()
			{
				progress.dismiss();
			}
		};
		DownFiles down = new DownFiles(url, context);
		down.SetOnViewChangeListener(new DownFiles.OnViewDownloadListener()
		{
			public void OnStart()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						progress.show();
					}
				});
			}

			public void OnProcess(final int i, final int j)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						progress.setMax(j);
						progress.setProgress(i);
					}
				});
			}

			public void OnEnd()
			{
				handler.post(dismiss);
			}

			public void OnError()
			{
				handler.post(dismiss);
			}
		});
		down.downloadApk();
	}

	/**
	 * The centre square of the picture.
	 */
	public static Bitmap toRectPic(Bitmap bitmap)
	{
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int radius)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * A round picture: the centre square with its corners rounded by radius.
	 */
	public static Bitmap getcirclerect(Bitmap bitmap, int radius)
	{
		return toRoundCorner(toRectPic(bitmap), radius);
	}

	public static Bitmap getbitmapfromdraw(Context context, int resid)
	{
		return BitmapFactory.decodeResource(context.getResources(), resid);
	}

	/**
	 * The paths of the picture files on the external storage.
	 */
	public static ArrayList<String> listAlldir(Context context)
	{
		ArrayList<String> list = new ArrayList<String>();
		listpics(Environment.getExternalStorageDirectory(), list);
		return list;
	}

	private static void listpics(File dir, ArrayList<String> list)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			String name = f.getName().toLowerCase();
			if (f.isDirectory())
			{
				listpics(f, list);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif"))
			{
				list.add(f.getAbsolutePath());
			}
		}
	}

	/**
	 * The picture file at path decoded, or null when it can't be.
	 */
	public static Bitmap getDiskBitmap(Context context, String path)
	{
		if (path == null || !new File(path).exists())
		{
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue)
	{
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dpValue)
	{
		return dip2px(context, dpValue);
	}

	/**
	 * The text URL-encoded as UTF-8, for a query string.
	 */
	public static String chinesetonet(String str)
	{
		try
		{
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e)
		{
			return str;
		}
	}

	/**
	 * The time, in Unix seconds, formatted with the pattern.
	 */
	public static String getDateToString(long seconds, String pattern)
	{
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/**
	 * A mainland mobile number: 11 digits, a 1 and then 3 to 9.
	 */
	public static boolean isphonenum(String str)
	{
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/**
	 * Saves the picture as a PNG file in the app's storage and returns its path.
	 */
	public static String savePic(Bitmap bitmap, Context context)
	{
		File file = new File(context.getFilesDir(), "pic_" + System.currentTimeMillis() + ".png");
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * The typed text ready for the server: each emoji (a character outside the BMP) is written as
	 * [e]hex[/e], which EmojiParser turns back.
	 */
	public static String convertToMsg(Editable text, Context context)
	{
		String str = text.toString();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i = str.offsetByCodePoints(i, 1))
		{
			int cp = str.codePointAt(i);
			if (Character.isSupplementaryCodePoint(cp))
			{
				sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
			} else
			{
				sb.append((char) cp);
			}
		}
		return sb.toString();
	}

	public static SpannableString getExpressionString(Context context, String str)
	{
		return new SpannableString(str);
	}
}
