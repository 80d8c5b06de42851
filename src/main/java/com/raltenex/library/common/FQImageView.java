/*
 * Drives a ViewPager image viewer that inflates one page per ObjImg up front, shows a
 * "current/total" counter, and loads an image only when its page is selected. On each selection it
 * shows a loading indicator and starts an FQReceiveThread_new. That thread's Handler hides the
 * indicator and fills either the GifView or the MatrixImageView, depending on whether the URL ends
 * in .gif. The pages stay in viewarr for the life of the object, so the adapter only attaches and
 * detaches the same views.
 */
package com.raltenex.library.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltenex.library.R;
import com.raltenex.library.gifview.GifView;
import com.raltenex.library.module.MatrixImageView;
import com.raltenex.library.obj.ObjImg;

import java.util.ArrayList;

public class FQImageView
{
	private Context context;
	private ViewPager scrollview;
	private ArrayList<ObjImg> piclistarr = new ArrayList<ObjImg>();
	private ArrayList<View> viewarr = new ArrayList<View>();
	private TextView numtxt;
	private String datepath = "";
	public FQImageView(Context _context, View v,
			ArrayList<ObjImg> _piclistarr,String _datepath, int index)
	{
		context = _context;
		piclistarr = _piclistarr;
		datepath = _datepath;
		numtxt = (TextView) v.findViewById(R.id.imagenum);
		// The counter starts at "1/" for any index; when index is 2 of 5, setCurrentItem then
		// fires onPageSelected(2) and it becomes "3/5".
		numtxt.setText("1/" + piclistarr.size());
		scrollview = (ViewPager) v.findViewById(R.id.image_scrollview);

		// viewarr is indexed like piclistarr, and both the adapter and onPageSelected look pages
		// up by that shared position.
		for (int i = 0; i < piclistarr.size(); i++)
		{
			View page = View.inflate(context, R.layout.imgitem, null);
			viewarr.add(page);
		}
		scrollview.setAdapter(pagerAdapter);
		ViewPager.OnPageChangeListener onpagechange = new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(final int viewIndex)
			{
				numtxt.setText((viewIndex + 1) + "/" + piclistarr.size());
				final MatrixImageView img = (MatrixImageView) (viewarr
						.get(viewIndex)).findViewById(R.id.imgitem_img);
				final GifView gif = (GifView) (viewarr.get(viewIndex)).findViewById(R.id.imgitem_gif);
				if (piclistarr.size() > viewIndex)
				{
					final ObjImg obj = piclistarr.get(viewIndex);
					{
						// No check is made for an image already in obj, so every selection shows
						// the indicator and starts a new thread. On later visits that thread reads
						// the bytes back from the image database instead of the network.
						Utils.showloading(context, "", true);
						// A Handler built without a Looper binds to the current thread, here the
						// UI thread running the listener, so handleMessage may touch the views.
						Handler handler = new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								Utils.hideloading();
								// msg.obj is null when the image could not be loaded
								if (msg.what == 1 && msg.obj != null)
								{
									byte[] bit = (byte[]) msg.obj;
									if (obj.getNeturl().endsWith(".gif"))
									{
										gif.setVisibility(View.VISIBLE);
										img.setVisibility(View.GONE);
										
										gif.setGifImage(bit);
									} else
									{
										// decodeByteArray returns null for bytes it cannot decode;
										// the page then stays empty and obj keeps its previous
										// bitmap.
										Bitmap bitmap = BitmapFactory.decodeByteArray(bit, 0, bit.length);
										if (bitmap != null)
										{
											obj.setImgbt(bitmap);
											img.setImageBitmap(bitmap);
										}
									}
								}
							}
						};
						// datepath is the folder holding the image database that the thread reads
						// and fills.
						new FQReceiveThread_new(obj.getNeturl(),datepath,viewIndex, handler)
								.start();
					}
				}
			}
		};
		scrollview.setOnPageChangeListener(onpagechange);
		scrollview.setCurrentItem(index);
		// the pager fires no onPageSelected for the page it opens on when that is page 0
		if (index == 0)
		{
			onpagechange.onPageSelected(0);
		}
	}

	private PagerAdapter pagerAdapter = new PagerAdapter()
	{

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public int getCount()
		{
			return piclistarr.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Views are only detached, so instantiateItem can re-add the same view with its
			// already loaded image.
			container.removeView(viewarr.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int viewIndex)
		{
			container.addView(viewarr.get(viewIndex));
			return viewarr.get(viewIndex);
		}
	};
}
