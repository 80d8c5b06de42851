/*
 * Loads one image on its own thread and posts it as a Bitmap to a Handler, with what=1 and arg1
 * set to the caller's index. The three-argument constructor leaves his null, so run always fetches
 * through Utils.getBitMap. The four-argument constructor opens a HandlerImgSql cache in datepath,
 * so run tries the cache first and stores a fresh download as PNG bytes. A message is posted
 * either way, so a null bitmap arrives as a null obj.
 */
package com.raltenex.library.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

public class FQReceiveThread extends Thread
{
	String url = "";
	int index = 0;
	Handler handler;
	private HandlerImgSql his;
	public FQReceiveThread(String _url, int _index, Handler _handler)
	{
		url = _url;
		index = _index;
		handler = _handler;
	}
	public FQReceiveThread(String _url, String datepath,int _index, Handler _handler)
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
			Bitmap bitmap;
			if(his == null)
			{
			bitmap = Utils.getBitMap(url);
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = index;
			msg.obj = bitmap;
			handler.sendMessage(msg);
			}else
			{
				byte[] bt = his.getimg(url);
				if(bt == null)
				{
					 bitmap = Utils.getBitMap(url);
					 if(bitmap != null)
					 {
						 ByteArrayOutputStream stream = new ByteArrayOutputStream();
						 // PNG is lossless, so the quality value 60 does not change the stored
						 // bytes.
						 bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream); 
						 byte[] by = stream.toByteArray();
				
						 his.setimg(url, by);
					 }
				}else
				{
					bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length); 
					
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = index;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
		}
	}
}
