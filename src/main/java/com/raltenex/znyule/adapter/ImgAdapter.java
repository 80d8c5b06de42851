/*
 * Shows ObjImg pictures as square cells, each a third of the screen width after a 40dp margin. A
 * cell whose item has no bitmap yet shows the placeholder and starts a download. The result is
 * stored back into the list item, and notifyDataSetChanged redraws the list, so the next getView
 * for that position takes the scaling branch. The picture list is shared state between getView and
 * these download callbacks.
 */
package com.raltenex.znyule.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.common.Utils;
import com.raltenex.library.obj.ObjImg;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

import java.util.ArrayList;

public class ImgAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ObjImg> picarr = new ArrayList<ObjImg>();
	private int width;
	private SourcePanel sp;

	public ImgAdapter(Context _context, ArrayList<ObjImg> _picarr,
			SourcePanel _sp) {
		this.context = _context;
		this.picarr = _picarr;
		this.sp = _sp;
		// Cell side in pixels: for example, on a 1080px screen where 40dp is 120px, the side is
		// (1080 - 120) / 3 = 320.
		width = (Utils.getScreenWidth(context) - Utils.dip2px(context, 40)) / 3;
	}

	public int getCount() {
		return picarr.size();
	}

	public boolean isEnabled(int arg0) {
		return true;
	}

	public Object getItem(int arg0) {
		return picarr.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) { // 如果当前行不存在，则创建新行
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_img_ad, null);
		}
		final ImageView itempic = (ImageView) convertView
				.findViewById(R.id.itemimg_img);
		// The image's parent must be a LinearLayout, because its layout params are cast to that
		// type.
		LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) itempic
				.getLayoutParams();
		ps.height = width;
		ps.width = width;
		itempic.setLayoutParams(ps);
		// Placeholder first, so a reused cell does not keep the previous position's picture while
		// this one loads.
		itempic.setImageBitmap(Utils.toRectPic(Utils.getbitmapfromdraw(context,
				R.drawable.pic_null)));
		ObjImg obj = picarr.get(position);
		// Each getView call for an item that still lacks a bitmap starts another download.
		if (obj.getImgbt() == null) {
			FQReceiveThread fqr = new FQReceiveThread(obj.getNeturl(),
					sp.data_path, position, new Handler() {
						@SuppressWarnings({ "unchecked", "rawtypes" })
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								Bitmap bitmap = (Bitmap) msg.obj;
								if (bitmap != null) {
									picarr.get(position).setImgbt(bitmap);
									ImgAdapter.this.notifyDataSetChanged();
								}
							}
						}
					});
			fqr.start();
		} else {
			// Both branches scale the stored bitmap by width / bitmap width, so a 640px image in a
			// 320px cell is halved and a 160px one is doubled. The stored bitmap itself stays
			// unscaled.
			if (picarr.get(position).getImgbt().getWidth() > width) {
				Matrix matrix = new Matrix();
				float fw = (float) width
						/ picarr.get(position).getImgbt().getWidth();
				matrix.postScale(fw, fw);
				Bitmap resizeBmp = Bitmap.createBitmap(picarr.get(position)
						.getImgbt(), 0, 0, picarr.get(position).getImgbt()
						.getWidth(), picarr.get(position).getImgbt()
						.getHeight(), matrix, true);
				itempic.setImageBitmap(resizeBmp);
			} else {
				Matrix matrix = new Matrix();
				float fw = (float) width
						/ picarr.get(position).getImgbt().getWidth();
				matrix.postScale(fw, fw);
				Bitmap resizeBmp = Bitmap.createBitmap(picarr.get(position)
						.getImgbt(), 0, 0, picarr.get(position).getImgbt()
						.getWidth(), picarr.get(position).getImgbt()
						.getHeight(), matrix, true);
				itempic.setImageBitmap(resizeBmp);
			}
		}
		return convertView; // 返回当前行
	}
}
