/*
 * Fills the home list from the local history store sp.his, twenty items per page, and loads the
 * next page on each pull-from-start refresh. Each page is queried with the number of items already
 * loaded as its offset, and every item is turned into a row by XHList_item with isadd false. The
 * class also holds initview, a row builder like XHList_item that scales against the image view's
 * own width and stops the refresh indicator when a like response arrives. It also holds
 * handlerdate, a HandlerNet wrapper that stops the indicator and shows the server's msg for any
 * code other than 1.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.Intent;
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
import com.raltenex.library.obj.ObjImg;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.internal.OnPLListener;
import com.raltenex.znyule.obj.Obj_xiaohua;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class XHList_local implements View.OnClickListener {
	private Context context = null;
	private View v = null;
	private SourcePanel sp = null;

	/**
	 * This list holds every item loaded so far, in query order. Its size is the SQL offset for the
	 * next page, so it must grow in step with the rows added.
	 */
	private ArrayList<Obj_xiaohua> xiaohualist = new ArrayList<Obj_xiaohua>();

	private PullToRefreshScrollView mPullRefreshScrollView = null;
	private ScrollView mScrollView = null;
	private LinearLayout listview = null;
	private int currentid = 0;

	public XHList_local(Context _context, View _v, SourcePanel _sp) {
		context = _context;
		sp = _sp;
		v = _v;
		listview = (LinearLayout) v.findViewById(R.id.homelistview);

		// When sp.his is null, no rows are loaded here and later refreshes add nothing.
		if (sp.his != null) {
			getdate();
		}
		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.home_scrollview);
		// Only pulling down from the top triggers a refresh, so there is no load-more at the
		// bottom.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Loading is synchronous, and onRefreshComplete runs on every path so the
						// indicator always closes.
						if (mPullRefreshScrollView.isHeaderShown() && sp.his != null) {
							getdate();
						}
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * The query sorts by descending id and uses "limit offset,20". For example, after 20 items it
	 * asks for "limit 20,20", which are the 21st to 40th newest. Because each row is put at index
	 * 0, page one with ids 100 down to 81 shows 81 at the top and 100 at the bottom. Page two, ids
	 * 80 to 61, then goes above it with 61 at the top. The list therefore reads in ascending id
	 * from the top.
	 */
	private void getdate() {
		ArrayList<Obj_xiaohua> locallist = sp.his
				.getxiaohua("select * from table_xiaohua order by id desc limit "
						+ xiaohualist.size() + ",20",null);
		for (int i = 0; i < locallist.size(); i++) {
			xiaohualist.add(locallist.get(i));
			new XHList_item(context, listview, sp, locallist.get(i), false);
		}
	}

	@Override
	public void onClick(View v) {
	}

	// 只处理服务器接口
	private void handlerdate(String neturl, final String kind, String notice) {
		// The refresh indicator is closed on both error and completion. A result code of 1 does
		// nothing here, another code shows the server's msg, and JSON errors are swallowed.
		HandlerNet net = new HandlerNet(neturl, context, notice);
		net.setcomlistener(new HandlerNet.OnComPlate() {
			@Override
			public void handlererror() {
				mPullRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void complate(Object result) {
				mPullRefreshScrollView.onRefreshComplete();
				if (result != null) {
					System.out.println(result.toString());

					try {
						JSONTokener jsonParser = new JSONTokener(result
								.toString());
						JSONObject person = (JSONObject) jsonParser.nextValue();
						System.out.println("initnotice====" + result.toString());
						int code = person.getInt("result");
						if (code == 1) {
							if (kind.equals("addlove")) {

							}
						} else {
							String msg = person.getString("msg");
							Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
							
						}

					} catch (Exception e) {
					}
				}
			}

		});
	}

	/**
	 * isadd chooses between appending at the bottom and inserting at index 0. Unlike XHList_item,
	 * this version never stores the loaded bitmap on the model, so sharing uses whatever getBit
	 * already returns.
	 */
	private void initview(final Obj_xiaohua xiaohua, boolean isadd) {
		final View itemview = View.inflate(context, R.layout.item_list, null);
		if (isadd) {
			listview.addView(itemview);
		} else {
			listview.addView(itemview, 0);
		}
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
		// One listener handles the row and its three buttons by identity comparison. Its casts
		// require context to be a PublicActivity.
		View.OnClickListener handlerclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == sharebtn) {
					((PublicActivity) context).handlershare("幽默漫城",
							xiaohua.getContent().replace("<br />", ""),"http://www.share.example/yule/youmo/com/ym_info.jsp?id="+xiaohua.getId(),
							xiaohua.getImg(), xiaohua.getBit());
				} else if (v == itemview) {
					// Set before starting the activity, because the detail screen reads the item
					// from sp.currentxh.
					sp.currentxh = xiaohua;
					Intent intent = new Intent();
					intent.putExtra("kind", "xiaohua_info");
					intent.setClass(context, PublicActivity.class);
					context.startActivity(intent);
				} else if (v == pinglunbtn) {

					if (!sp.checkunlogin(context, false)) {
						((PublicActivity) context).showpinglun("xiaohua",
								xiaohua.getId(), new OnPLListener() {

									@Override
									public void OnComple(int n_pinglun) {
										// The count is stored even when it is zero, but then the
										// label keeps its previous text.
										xiaohua.setC_pinglun(n_pinglun);
										if (xiaohua.getC_pinglun() > 0) {
											c_pinglun.setText("评论("
													+ xiaohua.getC_pinglun()
													+ ")");
										}
									}
								});
					}
				} else if (v == lovebtn) {
					if (!sp.checkunlogin(context, false)) {
						// When no player is loaded, userid is sent as 0.
						String url = context.getString(R.string.service_url)
								+ "/api?action=addlove&ttype=xiaohua&type=android&version="
								+ sp.version
								+ "&userid="
								+ (sp.player != null ? sp.player.getUserid() : 0)
								+ "&targetid=" + xiaohua.getId();
						final HandlerNet net = new HandlerNet(url, context, "");
						net.setcomlistener(new HandlerNet.OnComPlate() {

							@Override
							public void handlererror() {

							}

							@Override
							public void complate(Object result) {

								// Any like response, even a null one, also closes the list's
								// refresh indicator.
								mPullRefreshScrollView.onRefreshComplete();
								if (result != null) {
									System.out.println(result.toString());
									try {
										JSONTokener jsonParser = new JSONTokener(
												result.toString());
										JSONObject person = (JSONObject) jsonParser
												.nextValue();
										System.out.println("initnotice===="
												+ result.toString());
										int code = person.getInt("result");
										// Code 1 highlights the icon and label with the new count,
										// code 2 greys them and shows the bare label at zero, and
										// any other code shows msg. Unlike XHList_item, a parse
										// error here gives no notice.
										if (code == 1) {
											int nlove = person
													.getInt("n_love");
											xiaohua.setC_love(nlove);
											if (xiaohua.getC_love() > 0) {
												c_love.setText("喜欢("
														+ xiaohua.getC_love()
														+ ")");

											}
											c_love.setTextColor(0XFF26BBA8);
											c_icon.setBackgroundResource(R.drawable.list_zan_sel);
										} else if (code == 2) {
											int nlove = person
													.getInt("n_love");
											xiaohua.setC_love(nlove);
											if (xiaohua.getC_love() > 0) {
												c_love.setText("喜欢("
														+ xiaohua.getC_love()
														+ ")");

											} else {
												c_love.setText("喜欢");
											}
											c_love.setTextColor(0XFF666666);
											c_icon.setBackgroundResource(R.drawable.list_zan);
										} else {
											String msg = person
													.getString("msg");
											Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
											
										}
									} catch (Exception e) {
									}

								}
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
		// A zero count leaves the label text from the layout.
		if (xiaohua.getC_love() > 0) {
			c_love.setText("喜欢(" + xiaohua.getC_love() + ")");
		}
		if (xiaohua.getC_pinglun() > 0) {
			c_pinglun.setText("评论(" + xiaohua.getC_pinglun() + ")");
		}
		contexttxt.setText(xiaohua.getContent().replace("<br />", ""));

		final ImageView img = (ImageView) itemview
				.findViewById(R.id.xiaohua_img);
		TextView gif = (TextView) itemview.findViewById(R.id.xiaohua_gif);
		String imgstr = xiaohua.getImg();
		// The gif badge depends only on a case-sensitive ".gif" ending of the URL.
		if(imgstr != null && imgstr.endsWith(".gif")){
			gif.setVisibility(View.VISIBLE);
		}
		if (imgstr != null && imgstr.length() > 0) {
			// This Handler is bound to the creating thread's looper, so the view updates below run
			// on that thread.
			new FQReceiveThread(imgstr, sp.data_path, 0, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Bitmap bitmap = (Bitmap) msg.obj;
						if (bitmap != null) {
							// The thresholds use the current laid-out width of the ImageView. With
							// a width of 900, a 250px bitmap scales by 300/250 = 1.2 to 300px, a
							// 600px bitmap is shown as is, and a 1200px bitmap scales by 0.75 to
							// 900px.
							if (bitmap.getWidth() < img.getWidth() / 3) {
								Matrix matrix = new Matrix();
								float fw = (float) (img.getWidth() / 3)
										/ bitmap.getWidth();
								matrix.postScale(fw, fw);

								Bitmap resizeBmp = Bitmap.createBitmap(bitmap,
										0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);

								img.setImageBitmap(resizeBmp);
							} else if (bitmap.getWidth() < img.getWidth()) {
								img.setImageBitmap(bitmap);
							} else {
								Matrix matrix = new Matrix();
								float fw = (float) img.getWidth()
										/ bitmap.getWidth();
								matrix.postScale(fw, fw);

								Bitmap resizeBmp = Bitmap.createBitmap(bitmap,
										0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);

								img.setImageBitmap(resizeBmp);
							}
							img.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The viewer gets a fresh one-entry list opened at index 0. It
									// holds the unscaled bitmap and its URL.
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
}
