/*
 * Backs a list of Obj_box entries, showing each entry's name and an icon fetched from the service
 * URL joined by "/" with the entry's icon path. getView inflates or reuses a row, fills in the
 * text, and starts one FQReceiveThread per call. The thread reports back through a Handler created
 * on the calling thread, and the bitmap is applied only while the icon's tag still points at the
 * same entry.
 */
package com.raltenex.znyule.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.Obj_box;

import java.util.ArrayList;

public class BoxAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Obj_box> boxlist = new ArrayList<Obj_box>();
	private SourcePanel sp;

	public BoxAdapter(Context _context, ArrayList<Obj_box> _boxlist,
			SourcePanel _sp) {
		this.context = _context;
		this.boxlist = _boxlist;
		this.sp = _sp;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must do that for
	 * the list to redraw.
	 */
	public void setListItem(ArrayList<Obj_box> _listItems) {
		this.boxlist = _listItems;
	}

	public int getCount() {
		return boxlist.size();
	}

	public boolean isEnabled(int arg0) {
		return true;
	}

	public Object getItem(int arg0) {
		return boxlist.get(arg0);
	}

	/**
	 * Uses the position as the id, so an id follows the slot rather than the entry when the list
	 * changes.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) { // 如果当前行不存在，则创建新行
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_box, null);
		}
		final Obj_box obj = boxlist.get(position); // 获得分类中每个项
		final TextView boxname = (TextView) convertView
				.findViewById(R.id.item_boxname);
		final ImageView boxicon = (ImageView) convertView
				.findViewById(R.id.item_boxicon);
		boxname.setText(obj.getAppname());
		// a reused cell shows no earlier item's icon, and takes only its own item's download
		boxicon.setImageResource(R.drawable.pic_null);
		boxicon.setTag(obj);
		new FQReceiveThread(context.getString(R.string.service_url) + "/"
				+ obj.getAppicon(), sp.data_path, 0, new Handler() {
			public void handleMessage(Message msg) {
				// Only a message with what == 1 and a non-null Bitmap in obj is applied; any other
				// message leaves the placeholder showing.
				if (msg.what == 1) {
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap != null) {
						if (boxicon != null && boxicon.getTag() == obj) {
							boxicon.setImageBitmap(bitmap);
						}
					}
				}
			}
		}).start();
		return convertView; // 返回当前行
	}
}
