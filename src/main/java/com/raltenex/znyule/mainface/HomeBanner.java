/*
 * Shows a banner of ad entries (Guanggao) in a MyGallery, with one dot indicator per entry below
 * it. The constructor makes the banner visible and builds the dots, then binds an ImageAdapter
 * that shares the given list. Selecting an item moves the highlighted dot. Tapping an item opens
 * its link in an external viewer for type 0, or inside PublicActivity as "webfile" for type 1, by
 * passing the link through the shared SourcePanel. An entry without an image is downloaded in the
 * background and stored on the entry as PNG bytes, and then the gallery is refreshed.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.module.MyGallery;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.HandlerInfoSql;
import com.raltenex.znyule.common.SourcePanel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class HomeBanner {
	private ArrayList<Guanggao> listImage = new ArrayList<Guanggao>();
	/**
	 * Index of the dot currently highlighted; it starts at 0, so the first selection resets dot 0.
	 */
	private int preSelImgIndex = 0;
	private SourcePanel sp;
	private View v;
	private Context context;
	private MyGallery gallery;
	private LinearLayout pointcontainer;
	private HandlerInfoSql his;
	private Intent intent;

	public HomeBanner(Context _context, SourcePanel _sp, View _v,
			ArrayList<Guanggao> _listImage) {
		context = _context;
		sp = _sp;
		v = _v;
		v.setVisibility(View.VISIBLE);
		his = new HandlerInfoSql(sp.data_path);
		listImage = _listImage;
		pointcontainer = (LinearLayout) v.findViewById(R.id.fpcontainer);// 点点
		// The dots must exist before the gallery is bound, because onItemSelected finds them by
		// tag and would get null otherwise.
		InitFocusIndicatorContainer();
		gallery = (MyGallery) v.findViewById(R.id.banner_gallery);
		gallery.setAdapter(new ImageAdapter(context, listImage, his));
		gallery.setFocusable(true);
		// A negative spacing makes neighbouring images overlap by one pixel, so no gap shows
		// between them.
		gallery.setSpacing(-1);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Guanggao gg = listImage.get(position);
				// Type 0 opens the link with ACTION_VIEW outside the app, type 1 shows it in
				// PublicActivity, and any other type ignores the tap. Entries default to type 1.
				if (gg.getType() == 0) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(gg.getLink()));
					context.startActivity(intent);
				}else if (gg.getType() == 1) {
					// The link travels in sp.webfilestr rather than in an intent extra, so
					// PublicActivity must read it from the shared SourcePanel.
					sp.webfilestr = gg.getLink();
					Intent intent = new Intent();
					intent.putExtra("kind", "webfile");
					intent.setClass(context, PublicActivity.class);
					context.startActivity(intent);
				}
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			/**
			 * 选择gallery中当前item的事件监听
			 */
			public void onItemSelected(AdapterView<?> parent, View view,
					int selIndex, long id) {
				// 找到上次选择的imageview，将其图标更换掉
				ImageView preSelImg = (ImageView) pointcontainer.findViewWithTag("gg"
						+ String.valueOf(preSelImgIndex));
				// Dots are found by the tag "gg" plus index, matching InitFocusIndicatorContainer:
				// selecting item 2 after item 0 resets "gg0" and highlights "gg2". When both
				// indices are equal, the same dot is reset and then highlighted again.
				preSelImg.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ic_focus));
				// 找到本次选择的imageview，将其图标更换掉
				ImageView curSelImg = (ImageView) pointcontainer.findViewWithTag("gg"
						+ String.valueOf(selIndex));
				curSelImg.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ic_focus_select));
				preSelImgIndex = selIndex;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 初始化点点
	 */
	private void InitFocusIndicatorContainer() {
		// Clearing first keeps dots from doubling if the container is filled again.
		pointcontainer.removeAllViews();
		for (int i = 0; i < listImage.size(); i++) {
			final ImageView point = new ImageView(context);
			point.setTag("gg" + String.valueOf(i));
			point.setScaleType(ImageView.ScaleType.FIT_XY);
			// The size is in pixels, 24 by 24, and the 5-pixel padding on each side leaves a
			// 14-pixel icon.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					24, 24);
			point.setLayoutParams(params);
			point.setPadding(5, 5, 5, 5);
			point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_focus));
			pointcontainer.addView(point);
		}
	}

	/**
	 * 网络-图片相册适配器类
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context _context;
		private ArrayList<Guanggao> imgList = new ArrayList<Guanggao>();
		private HandlerInfoSql his;

		public ImageAdapter(Context context, ArrayList<Guanggao> _imgList,
				HandlerInfoSql _his) {
			_context = context;
			imgList = _imgList;
			his = _his;
		}

		public int getCount() {
			return imgList.size();
		}

		public void setList(ArrayList<Guanggao> _imgList) {
			imgList = _imgList;
		}

		/**
		 * The item is just its position; callers index listImage themselves, as the click listener
		 * does.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// An image is set only when a new view is made; a recycled convertView is returned
			// unchanged.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				ImageView imageView = new ImageView(_context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				convertView = imageView;
				viewHolder.imageView = (ImageView) convertView;
				// The empty-list return comes before the modulo below, which would divide by zero.
				if (imgList.size() == 0) {
					return null;
				}
				// The modulo maps the position into the list, for example position 4 with 3
				// entries gives entry 1.
				int currentindex = position % imgList.size();
				Guanggao gg = imgList.get(currentindex);
				if (gg.getImg() == null) {
					// The bundled banner drawable shows as background until the download fills the
					// entry.
					imageView.setBackgroundResource(R.drawable.banner);
					// The URL is public_service_url, a slash and the entry's image path. The
					// handler below treats what == 1 as success, with arg1 as the position passed
					// here and obj as the Bitmap.
					new FQReceiveThread(_context.getString(R.string.public_service_url)
							+ "/" + gg.getimgurl(), sp.data_path, position,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									if (msg.what == 1) {
										int index = msg.arg1;
										// If an earlier download already filled this entry, the
										// result is dropped so the image is not encoded twice.
										if (imgList.get(index).getImg() == null) {
											Bitmap bitmap = (Bitmap) msg.obj;
											if (bitmap != null) {
												ByteArrayOutputStream stream = new ByteArrayOutputStream();
												// PNG is lossless, so the quality value of 60 has no
												// effect. notifyDataSetChanged then makes the
												// gallery request views again.
												bitmap.compress(
														Bitmap.CompressFormat.PNG,
														60, stream);
												byte[] b = stream.toByteArray();
												imgList.get(index).setImg(b);
												ImageAdapter.this
														.notifyDataSetChanged();
											}
										}
									}
								}
							}).start();
				} else {
					// The stored bytes are decoded again for every new view; no decoded Bitmap is
					// cached.
					Bitmap sceneicon = BitmapFactory.decodeByteArray(
							gg.getImg(), 0, gg.getImg().length);
					imageView.setImageBitmap(sceneicon);
				}
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			return convertView;
		}

		public class ViewHolder {
			ImageView imageView;
		}
	}

	/**
	 * Holds one banner entry. img stays null until its download completes, and type defaults to 1,
	 * so an entry whose type is never set opens inside the app.
	 */
	public static class Guanggao {
		byte[] img;
		int id;
		String imgurl;
		int type = 1;
		String link;

		public long getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getimgurl() {
			return imgurl;
		}

		public void setimgurl(String _imgurl) {
			this.imgurl = _imgurl;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public byte[] getImg() {
			return img;
		}

		public void setImg(byte[] img) {
			this.img = img;
		}
	}
}
