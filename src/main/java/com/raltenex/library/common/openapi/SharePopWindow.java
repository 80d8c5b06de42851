package com.raltenex.library.common.openapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.raltenex.library.module.ButtomToWindow;

/**
 * The share popup: a ButtomToWindow whose one row hands the title, summary and link to Android's
 * own share chooser.
 */
public class SharePopWindow extends ButtomToWindow
{

	public SharePopWindow(final Activity _context, final String title, final String summary, final String neturl, String imgurl, Bitmap bit)
	{
		super(_context, new String[] { "分享" }, null, new OnImgCheckClickListener()
		{
			public void OnButtonClick(int index)
			{
				if (index == 0)
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					intent.putExtra(Intent.EXTRA_TEXT, summary + "\n" + neturl);
					_context.startActivity(Intent.createChooser(intent, title));
				}
			}
		});
	}
}
