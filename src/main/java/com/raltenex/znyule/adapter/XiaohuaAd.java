/*
 * Lists Obj_xiaohua entries as numbered text rows, each with an optional picture and a label shown
 * for .gif URLs. getView resets the reused row, tags the image with its entry, and starts a
 * download. The download's Handler fits the bitmap to the image view's width and then makes the
 * picture tappable. A tap stores the bitmap in SourcePanel.piclistarr and opens PublicActivity to
 * show it large, so the shared panel carries the picture from one screen to the next.
 */
package com.raltenex.znyule.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.obj.ObjImg;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.Obj_xiaohua;

import java.util.ArrayList;

public class XiaohuaAd extends BaseAdapter {
	private Context context;
	private ArrayList<Obj_xiaohua> listItems = new ArrayList<Obj_xiaohua>();
	private SourcePanel sp;

	public XiaohuaAd(Context _context, ArrayList<Obj_xiaohua> _listItems,
			SourcePanel _sp) {
		this.listItems = _listItems;
		this.context = _context;
		this.sp = _sp;
	}

	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged.
	 */
	public void setListItem(ArrayList<Obj_xiaohua> _listItems) {
		this.listItems = _listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public boolean isEnabled(int arg0) {
		return true;
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Obj_xiaohua xiaohua = listItems.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list, null);
		}
		TextView contexttxt = (TextView) convertView
				.findViewById(R.id.xiaohua_content);
		// Numbering comes from the position, so the first row reads "1.".
		contexttxt.setText((position + 1) + "." + xiaohua.getContent());
		final ImageView img = (ImageView) convertView
				.findViewById(R.id.xiaohua_img);
		final TextView gif = (TextView) convertView
				.findViewById(R.id.xiaohua_gif);
		final String imgstr = xiaohua.getImg();
		if (imgstr != null && imgstr.endsWith(".gif")) {
			gif.setVisibility(View.VISIBLE);
		} else {
			gif.setVisibility(View.GONE);
		}
		// a reused row keeps no earlier entry's picture or tap, and takes only its own entry's download
		img.setImageBitmap(null);
		img.setOnClickListener(null);
		img.setTag(xiaohua);
		// A null or empty URL starts no download, leaving the row with no picture and no click
		// handler.
		if (imgstr != null && imgstr.length() > 0) {
			FQReceiveThread fqr = new FQReceiveThread(imgstr, sp.data_path, 0,
					new Handler() {
						@SuppressWarnings("deprecation")
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								final Bitmap bitmap = (Bitmap) msg.obj;
								if (bitmap != null && img.getTag() == xiaohua) {
									// Pictures narrower than a third of the view are enlarged to
									// that third. For example, a 900px view gives 300, so a 200px
									// bitmap is scaled by 1.5. Widths from a third up to the full
									// view are shown unchanged, and wider ones are shrunk to the
									// view's width, so an 1800px bitmap in that view is scaled by
									// 0.5.
									if (bitmap.getWidth() < (img.getWidth() / 3)) {
										Matrix matrix = new Matrix();
										float fw = (float) (img.getWidth() / 3)
												/ bitmap.getWidth();
										matrix.postScale(fw, fw);
										Bitmap resizeBmp = Bitmap
												.createBitmap(bitmap, 0, 0,
														bitmap.getWidth(),
														bitmap.getHeight(),
														matrix, true);
										img.setImageBitmap(resizeBmp);
									} else {
										if (bitmap.getWidth() < img.getWidth()) {
											img.setImageBitmap(bitmap);
										} else {
											Matrix matrix = new Matrix();
											float fw = (float) img.getWidth()
													/ bitmap.getWidth();
											matrix.postScale(fw, fw);
											Bitmap resizeBmp = Bitmap
													.createBitmap(bitmap, 0, 0,
															bitmap.getWidth(),
															bitmap.getHeight(),
															matrix, true);
											img.setImageBitmap(resizeBmp);
										}
									}
									// The listener is set only after a successful download, so the
									// picture cannot be opened before it arrives.
									img.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// A fresh one-item list holding the unscaled bitmap
											// replaces any earlier list, matching the index 0
											// passed below.
											sp.piclistarr = new ArrayList<ObjImg>();
											ObjImg obj = new ObjImg();
											obj.setImgbt(bitmap);
											obj.setNeturl(imgstr);
											sp.piclistarr.add(obj);
											Intent intent = new Intent();
											intent.putExtra("kind", "bigimg");
											intent.putExtra("index", 0);
											intent.setClass(context,
													PublicActivity.class);
											context.startActivity(intent);
											((PublicActivity) context)
													.overridePendingTransition(
															R.anim.toptobuttom,
															0);
										}
									});
								}
							}
						}
					});
			fqr.start();
		}
		return convertView;
	}
}
