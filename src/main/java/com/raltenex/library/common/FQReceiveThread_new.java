/*
 * Loads one image's raw bytes on its own thread, cache first. It looks the URL up in the
 * HandlerImgSql database in datepath, downloads with Utils.getImgStream on a miss, and stores the
 * result. It always posts what=1, arg1=index and the bytes to the Handler, and obj may be null.
 */
package com.raltenex.library.common;

import android.os.Handler;
import android.os.Message;

public class FQReceiveThread_new extends Thread
{
	String url = "";
	int index = 0;
	Handler handler;
	private HandlerImgSql his;
	public FQReceiveThread_new(String _url,String datepath, int _index, Handler _handler)
	{
		url = _url;
		index = _index;
		handler = _handler;
		if(his == null)
		{
			his = new HandlerImgSql(datepath);
		}
	}
	@Override
	public void run()
	{
		System.out.println(url);
		{
				byte[] bt = null;
				// GIFs are cached under a "gif_" prefixed key
				if(url.endsWith(".gif"))
				{
					bt = his.getimg("gif_"+url);
				}else
				{
					bt = his.getimg(url);
				}
				if(bt == null)
				{
					bt = Utils.getImgStream(url);
					
					// Null or empty downloads are not stored, so the next request for that URL
					// tries the network again.
					if(bt != null && bt.length > 0)
					{
						
						if(url.endsWith(".gif"))
						{
							his.setimg("gif_"+url, bt);
						}else
						{
							his.setimg(url, bt);
						}
					}
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = index;
				msg.obj = bt;
				handler.sendMessage(msg);
		}
	}
}
