/*
 * Fills the detail screen for the entry held in sp.currentxh, which must be set before
 * construction. It shows the entry's text, loads its image in the background and requests the
 * comments for the entry's id. handlerdate parses the comment list and hands each comment to
 * initview. initview appends a row with name, formatted time, message and a round avatar loaded in
 * the background.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.common.FQReceiveThread_new;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.gifview.GifView;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.Obj_pinglun;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XH_info implements View.OnClickListener {

	private Context context;
	private SourcePanel sp;

	private View v;

	private LinearLayout listview;

	/**
	 * Comments in the order the server listed them.
	 */
	private ArrayList<Obj_pinglun> listarr = new ArrayList<Obj_pinglun>();

	public XH_info(Context _context, View _v, SourcePanel _sp) {
		this.context = _context;
		this.sp = _sp;
		this.v = _v;

		TextView contexttxt = (TextView) v.findViewById(R.id.xiaohua_content);

		final ImageView img = (ImageView) v.findViewById(R.id.xiaohua_img);
		final GifView gif = (GifView) v.findViewById(R.id.imgitem_gif);
		contexttxt.setText(sp.currentxh.getContent()
				.replace("<br />", ""));
		final String imgstr = sp.currentxh.getImg();
		// GIF paths show the GifView at once, before the data arrives.
		if (imgstr != null && imgstr.endsWith(".gif"))
			gif.setVisibility(View.VISIBLE);
		if (imgstr != null && imgstr.length() > 0) {
			new FQReceiveThread_new(imgstr, sp.data_path, 0, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The loading indicator is hidden for every message from the loader, whether
					// or not it succeeded.
					Utils.hideloading();
					if (msg.what == 1) {
						// This loader delivers raw bytes rather than a Bitmap, so a GIF can be
						// handed to GifView whole while other formats are decoded here. A null
						// decode leaves the image view untouched.
						byte[] bit = (byte[]) msg.obj;
						if (imgstr.endsWith(".gif")) {
							gif.setVisibility(View.VISIBLE);
							img.setVisibility(View.GONE);
							gif.setGifImage(bit);
						}else{//非GIF图片：解码为 Bitmap 后显示
							Bitmap bitmap=BitmapFactory.decodeByteArray(bit, 0, bit.length);
							if (bitmap != null) {								
								img.setImageBitmap(bitmap);	
							}
						}
					}
				}
			}).start();
		}

		listview = (LinearLayout) v.findViewById(R.id.xiaohua_pinglunlist);

		// Comments are fetched once at construction for the current entry's id, with the loading
		// notice passed to HandlerNet.
		handlerdate(context.getString(R.string.service_url)
				+ "/api?action=getpinglun&ttype=xiaohua&type=android&version="
				+ sp.version + "&targetid=" + sp.currentxh.getId(), "getpinglun",
				"正在获取数据");
	}

	private void handlerdate(String neturl, final String kind, String notice) {
		HandlerNet net = new HandlerNet(neturl, context, notice);
		net.setcomlistener(new HandlerNet.OnComPlate() {
			@Override
			public void complate(Object result) {
				if (result == null) {
					return;
				}
				System.out.println(result.toString());
				try {
					JSONTokener jsonParser = new JSONTokener(result.toString());
					JSONObject person = (JSONObject) jsonParser.nextValue();

					// Result 1 with kind "getpinglun" appends every comment in order. Other
					// results show the server's msg, and any parse error shows a generic failure
					// toast.
					int code = person.getInt("result");
					if (code == 1) {
						if (kind.equals("getpinglun")) {
							JSONArray datalist = person.getJSONArray("list");
							for (int i = 0; i < datalist.length(); i++) {
								JSONObject rs = (JSONObject) datalist.get(i);
								Obj_pinglun pinglun = new Obj_pinglun();
								pinglun.setId(rs.getInt("id"));
								pinglun.setUserid(rs.getInt("userid"));
								pinglun.setUsername(rs.getString("username"));
								pinglun.setAvatar(rs.getString("avatar"));
								pinglun.setMsg(rs.getString("msg"));
								pinglun.setAddtime(rs.getDouble("addtime"));
								listarr.add(pinglun);

								initview(pinglun, true);
							}
						}
					} else {
						String msg = person.getString("msg");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(context, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void handlererror() {
			}
		});
	}

	/**
	 * Builds one comment row; isadd true appends it, false puts it first.
	 */
	private void initview(final Obj_pinglun pinglun, boolean isadd) {
		View itemview = View.inflate(context, R.layout.item_pinglun, null);
		if (isadd)
			listview.addView(itemview);
		else
			listview.addView(itemview, 0);
		TextView lt_name = (TextView) itemview.findViewById(R.id.item_lt_nickname);
		TextView lt_time = (TextView) itemview.findViewById(R.id.item_lt_time);
		TextView contexttxt = (TextView) itemview.findViewById(R.id.item_lt_info);
		// An empty message hides the text view; otherwise it is shown with two leading spaces.
		if (pinglun.getMsg().length() > 0)
			contexttxt.setText("  " + pinglun.getMsg());
		else
			contexttxt.setVisibility(View.GONE);

		lt_name.setText(pinglun.getUsername());
		// addtime arrives as a double and is truncated to long before formatting.
		lt_time.setText(Utils.getDateToString((long) pinglun.getAddtime(),
				"yyyy年MM月dd日 HH:mm"));

		final ImageView avatar = (ImageView) itemview
				.findViewById(R.id.item_lt_avatar);
		final String imgstr = pinglun.getAvatar();
		// Avatar paths are relative: they are joined to public_service_url with a slash. The
		// bitmap is rounded with a corner radius of half its width, e.g. 40 for an 80px image.
		if (imgstr != null && imgstr.length() > 0) {
			new FQReceiveThread(
					context.getString(R.string.public_service_url) + "/"
							+ imgstr, sp.data_path, 0,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								Bitmap bitmap = (Bitmap) msg.obj;
								if (bitmap != null) {
									avatar.setImageBitmap(Utils.toRoundCorner(
											bitmap, bitmap.getWidth() / 2));
								}
							}
						}
					}).start();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
