/*
 * Builds a paged, pull-to-load list of entries for one category. The constructor first fills the
 * list container with up to 20 rows cached in the local store. If nothing was cached, it asks the
 * server for entries after a saved id cursor. Pulling from the bottom requests the next page,
 * using the id of the last entry in xiaohualist as the cursor. handlerdate parses the JSON reply,
 * inserts or updates each entry in the local store, appends it to the list and saves the new
 * cursor in shared preferences under a per-category key.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.PullToRefreshBase;
import com.raltenex.library.PullToRefreshScrollView;
import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.obj.ObjImg;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.internal.OnPLListener;
import com.raltenex.znyule.obj.Obj_xiaohua;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XHList_net implements View.OnClickListener {

	private Context context;
	private SourcePanel sp;

	private View v;

	private ScrollView mScrollView;
	private PullToRefreshScrollView mPullRefreshScrollView;

	private LinearLayout listview;

	/**
	 * Paging cursor sent as currentid. It holds the id of the last entry loaded, is saved per
	 * category, and 0 is sent when no entry is held.
	 */
	private int currentid = 0;

	/**
	 * Category key. It picks the cache query in the constructor: "all", "text" for entries with an
	 * empty img, "img" for the rest. It is also sent as ctype and forms part of the preference key
	 * for the cursor. Any other value, such as "love", leaves the cached list empty.
	 */
	private String type = "all";
	/**
	 * Stays 0 when sp.player is null at construction; it is sent with every page request.
	 */
	private int userid = 0;

	/**
	 * Entries in the order they were loaded, cached ones first; only its last element is read, to
	 * derive the next cursor.
	 */
	private ArrayList<Obj_xiaohua> xiaohualist = new ArrayList<Obj_xiaohua>();

	public XHList_net(Context _context, View _v, SourcePanel _sp, String _type) {
		this.context = _context;
		this.sp = _sp;
		this.type = _type;
		this.v = _v;

		if (sp.player != null)
			userid = sp.player.getUserid();
		listview = (LinearLayout) v.findViewById(R.id.homelistview);

		if (sp.logininfo != null) {
			// Restores the saved cursor for this category. For "love" it is forced back to 0, so
			// that category always requests from 0. Without sp.logininfo the cursor stays 0.
			currentid = sp.logininfo.getInt("currentid_" + type, 0);
			if (type.equals("love"))
				currentid = 0;
		}

		if (sp.his != null) {
			if (type.equals("all")) {
				xiaohualist = sp.his
						.getxiaohua("select * from table_xiaohua order by id limit 0,20",
								null);
			} else if (type.equals("text")) {
				xiaohualist = sp.his
						.getxiaohua("select * from table_xiaohua where img='' order by id limit 0,20",
								null);
			} else if (type.equals("img")) {
				xiaohualist = sp.his
						.getxiaohua("select * from table_xiaohua where img!='' order by id limit 0,20",
								null);
			}
			// Walking the list backwards while initview inserts each row at index 0 leaves the
			// rows in list order. For ids [1,2,3] the inserts go 3, then 2 before it, then 1
			// before that, giving 1,2,3 top to bottom.
			for (int i = 0; i < xiaohualist.size(); i++) {
				initview(xiaohualist.get(xiaohualist.size() - i - 1), false);
			}
		}
		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.home_scrollview);

		// Only pulling past the bottom triggers a refresh, so the gesture loads more rather than
		// reloading.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Requests only when the footer, not the header, is showing. The cursor is
						// recomputed from the last held entry: with entries 5,6,7 loaded it sends
						// currentid=7, and with none it sends 0.
						if (!mPullRefreshScrollView.isHeaderShown()) {
							currentid = 0;
							if (xiaohualist.size() > 0) {
								currentid = xiaohualist
										.get(xiaohualist.size() - 1).getId();
							}
							handlerdate(context.getString(R.string.service_url)
									+ "/api?action=getxiaohua&ctype=" + type
									+ "&type=android&version=" + sp.version
									+ "&userid=" + userid + "&currentid="
									+ currentid, "getmoredate", "");
						}
					}
				});

		// With nothing cached (no local store, a type without a cache query, or an empty table),
		// the first page is fetched at once with a loading notice. Otherwise the cached rows stand
		// until the user pulls.
		if (xiaohualist.isEmpty()) {
			handlerdate(context.getString(R.string.service_url)
					+ "/api?action=getxiaohua&ctype=" + type
					+ "&type=android&version=" + sp.version + "&userid="
					+ userid + "&currentid=" + currentid, "getmoredate", "正在获取数据");
		}

	}

	/**
	 * Sends the request through HandlerNet and handles its JSON reply. kind selects the reply
	 * handling, and only "getmoredate" is acted on; notice is handed to HandlerNet unchanged.
	 */
	private void handlerdate(String neturl, final String kind, String notice) {
		HandlerNet net = new HandlerNet(neturl, context, notice);
		net.setcomlistener(new HandlerNet.OnComPlate() {
			@Override
			public void complate(Object result) {
				// Ends the pull indicator before any check, so it is dismissed even for a null
				// reply or a parse failure; handlererror does the same.
				mPullRefreshScrollView.onRefreshComplete();
				if (result == null) {
					return;
				}
				System.out.println(result.toString());
				try {
					JSONTokener jsonParser = new JSONTokener(result.toString());
					JSONObject person = (JSONObject) jsonParser.nextValue();

					System.out.println("initnotice====" + result.toString());
					// A result of 1 means success, and any other value shows the server's msg text
					// as a toast. A missing field or a non-object reply lands in the catch and
					// shows a generic failure toast.
					int code = person.getInt("result");
					if (code == 1) {
						if (kind.equals("getmoredate")) {
							JSONArray datalist = person.getJSONArray("list");
							for (int i = 0; i < datalist.length(); i++) {
								JSONObject rs = (JSONObject) datalist.get(i);
								Obj_xiaohua xiaohua = new Obj_xiaohua();

								xiaohua.setId(rs.getInt("id"));
								xiaohua.setContent(rs.getString("content"));
								xiaohua.setImg(rs.getString("img"));
								xiaohua.setUrl(rs.getString("url"));
								xiaohua.setTime(rs.getString("time"));
								xiaohua.setAddtime(rs.getDouble("addtime"));

								xiaohua.setC_love(rs.getInt("c_love"));
								xiaohua.setC_pinglun(rs.getInt("c_pinglun"));
								// Keeps the local store free of duplicate ids: an entry whose id
								// already exists under xid is updated, otherwise it is inserted.
								if (!sp.his
										.checkhas(
												"select * from table_xiaohua where xid="
														+ xiaohua.getId(),
												null))
									sp.his.setxiaohua(xiaohua);
								else
									sp.his.updatexiaohua(xiaohua);
								xiaohualist.add(xiaohua);
								// Only the last entry of the batch moves the cursor and saves it
								// under "currentid_" plus the type. A later list of the same
								// category therefore restores that id. An empty list leaves both
								// cursor and preferences unchanged.
								if (i == datalist.length() - 1) {
									currentid = xiaohua.getId();
									SharedPreferences.Editor editor = sp.logininfo
											.edit();
									editor.putInt("currentid_" + type,
											currentid);
									editor.commit();
								}
								// Rows for fetched entries are built by XHList_item with the
								// append flag set, after the rows already in the container.
								new XHList_item(context, listview, sp, xiaohua,
										true);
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
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	}

	/**
	 * Builds one row for an entry and adds it to the container, at the end when isadd is true and
	 * at the top otherwise. One listener serves the row and its three buttons, telling them apart
	 * by view identity.
	 */
	private void initview(final Obj_xiaohua xiaohua, boolean isadd) {
		final View itemview = View.inflate(context, R.layout.item_list, null);

		if (isadd)
			listview.addView(itemview);
		else
			listview.addView(itemview, 0);
		final LinearLayout sharebtn = (LinearLayout) itemview
				.findViewById(R.id.xiaohua_share);
		final LinearLayout pinglunbtn = (LinearLayout) itemview
				.findViewById(R.id.xiaohua_pinglun);
		final LinearLayout lovebtn = (LinearLayout) itemview
				.findViewById(R.id.xiaohua_love);
		final TextView c_pinglun = (TextView) pinglunbtn
				.findViewById(R.id.xiaohua_pinglun_label);
		final ImageView c_icon = (ImageView) lovebtn
				.findViewById(R.id.xiaohua_love_icon);
		final TextView c_love = (TextView) lovebtn
				.findViewById(R.id.xiaohua_love_label);

		final TextView contexttxt = (TextView) itemview
				.findViewById(R.id.xiaohua_content);

		View.OnClickListener handlerclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the content with its line-break tags removed, a link built from the entry
				// id, the image path and whatever bitmap setBit last stored on the entry.
				if (v == sharebtn) {
					((PublicActivity) context).handlershare("幽默漫城", xiaohua
							.getContent().replace("<br />", ""), "http://share.example/info.jsp?id="+xiaohua.getId(), 
							xiaohua.getImg(), xiaohua.getBit());
				} else if (v == itemview) {
					// The entry is passed through sp.currentxh rather than the intent; XH_info's
					// constructor reads it from there.
					sp.currentxh = xiaohua;
					Intent intent = new Intent();
					intent.putExtra("kind", "xiaohua_info");
					intent.setClass(context, PublicActivity.class);
					context.startActivity(intent);
				} else if (v == pinglunbtn) {
					// 评论
					if (!sp.checkunlogin(context, false))
						((PublicActivity) context).showpinglun("xiaohua",
								xiaohua.getId(), new OnPLListener() {
									@Override
									public void OnComple(int n_pinglun) {
										// Stores the new count from the comment dialog. The label
										// only changes when the count is above 0, so a drop to 0
										// leaves the old text.
										xiaohua.setC_pinglun(n_pinglun);
										if (xiaohua.getC_pinglun() > 0)
											c_pinglun.setText("评论("
													+ xiaohua.getC_pinglun()
													+ ")");
									}
								});
				} else if (v == lovebtn) {
					// 喜欢
					if (!sp.checkunlogin(context, false)) {
						// The like request is sent only for a logged-in user; userid falls back to
						// 0 when no player is set.
						HandlerNet net = new HandlerNet(context.getString(R.string.service_url)
								+ "/api?action=addlove&ttype=xiaohua&type=android&version="
								+ sp.version + "&userid="
								+ (sp.player != null ? sp.player.getUserid() : 0)
								+ "&targetid=" + xiaohua.getId(), context, "");
						net.setcomlistener(new HandlerNet.OnComPlate() {
							@Override
							public void complate(Object result) {
								if (result == null) {
									return;
								}
								System.out.println(result.toString());
								try {
									JSONTokener jsonParser = new JSONTokener(
											result.toString());
									JSONObject person = (JSONObject) jsonParser
											.nextValue();

									int code = person.getInt("result");
									// Results 1 and 2 both carry the new n_love count. Result 1
									// marks the entry as liked with the highlight text color and
									// the selected icon. Result 2 restores the normal color and
									// icon, and drops the count from the label when it reaches 0.
									if (code == 1) {
										int nlove = person.getInt("n_love");
										xiaohua.setC_love(nlove);
										if (xiaohua.getC_love() > 0)
											c_love.setText("喜欢("
													+ xiaohua.getC_love() + ")");
										c_love.setTextColor(0xff26bba8);
										c_icon.setBackgroundResource(R.drawable.list_zan_sel);
									} else if (code == 2) {
										int nlove = person.getInt("n_love");
										xiaohua.setC_love(nlove);
										if (xiaohua.getC_love() > 0)
											c_love.setText("喜欢("
													+ xiaohua.getC_love() + ")");
										else
											c_love.setText("喜欢");
										c_love.setTextColor(0xff666666);
										c_icon.setBackgroundResource(R.drawable.list_zan);
									} else {
										String msg = person.getString("msg");
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void handlererror() {
							}
						});
					}

				}
			}
		};

		itemview.setOnClickListener(handlerclick);
		sharebtn.setOnClickListener(handlerclick);
		pinglunbtn.setOnClickListener(handlerclick);
		lovebtn.setOnClickListener(handlerclick);

		// Counts of 0 leave the layout's default label text.
		if (xiaohua.getC_love() > 0)
			c_love.setText("喜欢(" + xiaohua.getC_love() + ")");
		if (xiaohua.getC_pinglun() > 0)
			c_pinglun.setText("评论(" + xiaohua.getC_pinglun() + ")");

		contexttxt.setText(xiaohua.getContent().replace("<br />", ""));

		final ImageView img = (ImageView) itemview
				.findViewById(R.id.xiaohua_img);

		final TextView gif = (TextView) itemview.findViewById(R.id.xiaohua_gif);
		final String imgstr = xiaohua.getImg();

		if (imgstr.endsWith(".gif"))
			gif.setVisibility(View.VISIBLE);
		// Loads the image on a background thread. The handler is created here, so its messages run
		// on the thread that called initview, and only what == 1 with a non-null bitmap changes
		// the row.
		if (imgstr != null && imgstr.length() > 0) {
			new FQReceiveThread(imgstr, sp.data_path, 0, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						final Bitmap bitmap = (Bitmap) msg.obj;
						if (bitmap != null) {
							// Available width is the screen width minus 20dp. A bitmap narrower
							// than a third of that is scaled up to a third; one narrower than the
							// full width is kept as is; anything wider is scaled down to exactly
							// the width. With 1020px available, a 200px image is scaled by 1.7 to
							// 340px, a 500px one is kept and a 2040px one is halved to 1020px.
							int imgwidth = Utils.getScreenWidth(context)
									- Utils.dp2px(context, 20);
							if (bitmap.getWidth() < imgwidth / 3) {
								// 图片过小时放大到可用宽度的三分之一
								Matrix matrix = new Matrix();
								// imgwidth / 3 is integer division before the cast, so 1021 gives
								// 340.
								float fw = (float) (imgwidth / 3)
										/ bitmap.getWidth();
								matrix.postScale(fw, fw);

								Bitmap resizeBmp = Bitmap.createBitmap(bitmap,
										0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);
								// The bitmap shown is stored on the entry so sharing can reuse it.
								xiaohua.setBit(resizeBmp);
								img.setImageBitmap(resizeBmp);
							} else if (bitmap.getWidth() < imgwidth) {
								xiaohua.setBit(bitmap);
								img.setImageBitmap(bitmap);
							} else {
								// 图片过宽时缩小到可用宽度
								Matrix matrix = new Matrix();
								float fw = (float) imgwidth
										/ bitmap.getWidth();
								matrix.postScale(fw, fw);

								Bitmap resizeBmp = Bitmap.createBitmap(bitmap,
										0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);

								xiaohua.setBit(resizeBmp);
								img.setImageBitmap(resizeBmp);
							}

							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the large-image view with a fresh single-item list.
									// That list holds the unscaled bitmap and the image path, and
									// index 0 selects that item.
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
													R.anim.toptobuttom, 0);
								}
							});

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
