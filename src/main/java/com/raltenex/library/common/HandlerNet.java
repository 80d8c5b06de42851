package com.raltenex.library.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches a URL as text in the background and reports to an OnComPlate listener.
 * */
public class HandlerNet extends AsyncTask
{
	private String url;

	public HandlerNet(String _url, Context context, String notice)
	{
		url = _url;
		System.out.println(url);
		if (!Utils.isNetworkConnected(context))
		{
			if (!notice.equals(""))
				Toast.makeText(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e!", Toast.LENGTH_SHORT).show();
			if (oncom != null)
				oncom.handlererror();
			return;
		} else
		{
			// show the loading indicator only when a notice text is given
			if (notice.length() > 0)
				Utils.showloading(context, notice, false);
			execute();
		}
	}

	public interface OnComPlate
	{
		public abstract void complate(Object rb);
		public abstract void handlererror();
	}

	private OnComPlate oncom = null;
	/**
	 * Sets the listener notified with the result or on error.
	 * */
	public void setcomlistener(OnComPlate _oncom)
	{
		oncom = _oncom;
		// offline the constructor ran no task, before any listener was set: its failure is told now
		if (getStatus() == Status.PENDING)
			oncom.handlererror();
	}

	@Override
	protected void onPreExecute()
	{
	}

	@Override
	protected String doInBackground(Object... par)
	{
		try
		{
			String result = "";
			HttpGet getmoth = new HttpGet(url);
			DefaultHttpClient clients = new DefaultHttpClient();
			HttpResponse httpReponse = clients.execute(getmoth);
			if (httpReponse == null)
			{
				result = null;
			} else
			{
				HttpEntity htentity = httpReponse.getEntity();
				BufferedReader bfr = new BufferedReader(new InputStreamReader(
						htentity.getContent(), "UTF-8"));
				if (bfr != null)
				{
					char[] buff = new char[1024];
					int read = -1;
					int sum = 0;
					while ((read = bfr.read(buff, 0, buff.length)) >= 0)
					{
						String msgg = new String(buff, 0, read);
						sum += msgg.length();
						System.out.println(sum + ">>>>>>>>>>>>>>>>" + msgg);
						result += new String(buff, 0, read);
					}
					System.out.println(result);
					bfr.close();
				} else
				{
					result = null;
				}
				clients.getConnectionManager().shutdown();
				return result;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Utils.hideloading();
		if (oncom != null)
		{
			if(result != null)
			oncom.complate(result);
			else
			oncom.handlererror();
		}
	}
}
