/*
 * Builds the detail view for the forum post held in sp.currentlt and wires up its actions. The
 * constructor fills in the author, time, text, avatar and image grid. One shared click listener
 * handles share, comment, like and delete, and each action sends a request and updates the labels
 * from the JSON reply. SourcePanel is the shared state: it carries the current post, the logged-in
 * player, the version, the cache path and the picture list handed to the big-image screen. After
 * the row views are set up, the comments are fetched through handerdate, and initview renders each
 * one into listview.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.common.EmojiParser;
import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.internal.OnAlertClickListener;
import com.raltenex.library.module.GridView_noscroll;
import com.raltenex.library.obj.ObjImg;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.adapter.ImgAdapter;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.internal.OnPLListener;
import com.raltenex.znyule.obj.Obj_pinglun;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Luntan_info implements View.OnClickListener {

	private Context context;
	private SourcePanel sp;
	private LinearLayout listview;
	private ArrayList<Obj_pinglun> listarr = new ArrayList<Obj_pinglun>();

	public Luntan_info(final Context _context, View itemview, SourcePanel _sp) {
		context = _context;
		sp = _sp;

		TextView lt_name = (TextView) itemview.findViewById(R.id.item_lt_nickname);
		TextView lt_time = (TextView) itemview.findViewById(R.id.item_lt_time);
		TextView contexttxt = (TextView) itemview.findViewById(R.id.item_lt_info);
		// An empty message hides the text view entirely. Otherwise the text gets two leading
		// spaces as an indent and emoji codes are parsed before display.
		if (sp.currentlt.getMsg().length() > 0) {
			contexttxt.setText("  " + EmojiParser.getInstance(context).parseEmoji(sp.currentlt.getMsg()));
		} else
			contexttxt.setVisibility(View.GONE);

		lt_name.setText(sp.currentlt.getNickname());
		// addtime is held as a floating number and truncated to long before formatting. The same
		// pattern is used for comment rows.
		lt_time.setText(Utils.getDateToString((long) sp.currentlt.getAddtime(), "yyyy年MM月dd日 HH:mm"));

		final ImageView avatar = (ImageView) itemview.findViewById(R.id.item_lt_avatar);
		String imgstr = sp.currentlt.getAvatar();
		if (imgstr != null && imgstr.length() > 0) {
			// The avatar is fetched on a background thread from public_service_url plus "/" plus
			// the stored path, with sp.data_path passed as the cache directory. The Handler is
			// created here on the constructing thread, so handleMessage touches the ImageView on
			// that thread. A radius of half the width makes a square bitmap round.
			FQReceiveThread rthread = new FQReceiveThread(context.getString(R.string.public_service_url) + "/"
					+ imgstr, sp.data_path, 0, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Bitmap bitmap = (Bitmap) msg.obj;
						if (bitmap != null) {
							avatar.setImageBitmap(Utils.toRoundCorner(bitmap, bitmap.getWidth() / 2));
						}
					}
				}
			});
			rthread.start();
		}
		// getImg() is a '#'-separated list of paths, and empty segments are skipped. For example,
		// "a.jpg##b.jpg#" yields two entries. Unlike avatars, post images are prefixed with
		// service_url.
		String[] imgarr = sp.currentlt.getImg().split("#");
		final ArrayList<ObjImg> picarr = new ArrayList<ObjImg>();
		for (int i = 0; i < imgarr.length; i++) {
			if (imgarr[i].length() > 0) {
				ObjImg obj = new ObjImg();
				obj.setNeturl(context.getString(R.string.service_url) + "/" + imgarr[i]);
				picarr.add(obj);
			}

		}
		GridView_noscroll gridview = (GridView_noscroll) itemview.findViewById(R.id.item_lt_gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is stored on the shared panel at click time so the PublicActivity
				// opened with kind "bigimg" can read it and start at the tapped position. The cast
				// requires context to be a PublicActivity.
				sp.piclistarr = picarr;
				Intent intent = new Intent();
				intent.putExtra("kind", "bigimg");
				intent.putExtra("index", position);
				intent.setClass(context, PublicActivity.class);
				context.startActivity(intent);
				((PublicActivity) context).overridePendingTransition(R.anim.toptobuttom, 0);
			}
		});
		// With no images, no adapter is set and the grid stays empty.
		if (picarr.size() > 0) {
			gridview.setAdapter(new ImgAdapter(context, picarr, sp));
		}

		final LinearLayout sharebtn = (LinearLayout) itemview.findViewById(R.id.xiaohua_share);
		final LinearLayout pinglunbtn = (LinearLayout) itemview.findViewById(R.id.xiaohua_pinglun);
		final LinearLayout lovebtn = (LinearLayout) itemview.findViewById(R.id.xiaohua_love);
		final TextView c_pinglun = (TextView) pinglunbtn.findViewById(R.id.xiaohua_pinglun_label);
		final ImageView c_icon = (ImageView) lovebtn.findViewById(R.id.xiaohua_love_icon);
		final ImageView del = (ImageView) itemview.findViewById(R.id.item_lt_del);
		// The delete icon is made visible only when a player is logged in and owns the post;
		// otherwise it keeps its layout visibility.
		if (sp.player != null && sp.currentlt.getUserid() == sp.player.getUserid()) {
			del.setVisibility(View.VISIBLE);
		}
		c_icon.setBackgroundResource(R.drawable.list_zan);

		final TextView c_love = (TextView) lovebtn.findViewById(R.id.xiaohua_love_label);
		// A single listener serves every button and picks the branch by comparing v with the
		// captured views.
		final View.OnClickListener handlerclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == sharebtn) {
					((PublicActivity) context).handlershare("幽默漫城", sp.currentlt.getMsg(), "http://downloads.example/app/ZNyule.apk", "", null);
				} else if (v == pinglunbtn) {
					// Comment, delete and like proceed only when sp.checkunlogin returns false.
					if (!sp.checkunlogin(context, false)) {
						((PublicActivity) context).showpinglun("luntan", sp.currentlt.getId(), new OnPLListener() {
							@Override
							public void OnComple(int n_pinglun) {
								// The count reported back by the comment dialog replaces the
								// stored one. The label is only rewritten when the count is above
								// zero, then the rendered rows are removed and the list is
								// requested again.
								sp.currentlt.setC_pinglun(n_pinglun);
								if (sp.currentlt.getC_pinglun() > 0) {
									c_pinglun.setText("评论(" + sp.currentlt.getC_pinglun() + ")");
								}
								listview.removeAllViews();
								handerdate(context.getString(R.string.service_url) + "/api?action=getpinglun&ttype=luntan&type=android&version=" + sp.version + "&targetid=" + sp.currentlt.getId(), "getpinglun", "正在刷新评论");
							}
						});
					}
				} else if (v == del) {
					if (!sp.checkunlogin(context, false)) {
						Utils.showalert(context, "提示", "继续操作将删除该贴，是否继续?", "删除", null, "取消", new OnAlertClickListener() {
							@Override
							public void OnClick(String clickbtnlabel) {
								if (clickbtnlabel.equals("删除")) {
									// The delete request carries the player's id and the post id.
									// A result of 1 closes the activity; any other result shows
									// the server's msg.
									HandlerNet net = new HandlerNet(context.getString(R.string.service_url) + "/api?action=delluntan&type=android&version=" + sp.version + "&userid=" + sp.player.getUserid() + "&id=" + sp.currentlt.getId(), context, "正在删除");
									net.setcomlistener(new HandlerNet.OnComPlate() {

										@Override
										public void complate(Object result) {
											if (result != null) {
												System.out.println(result.toString());
												try {
													JSONTokener jsonParser = new JSONTokener(result.toString());
													JSONObject person = (JSONObject) jsonParser.nextValue();
													System.out.println("initnotice====" + result.toString());
													// Replies are JSON objects whose "result" field is
													// the status code. Parse errors or missing fields
													// land in the catch and show a generic failure
													// toast.
													int code = person.getInt("result");
													if (code == 1) {
														((PublicActivity) context).finish();
														Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
													} else {
														String msg = person.getString("msg");
														Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													}

												} catch (Exception e) {
													Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
												}
											}
										}

										@Override
										public void handlererror() {

										}

									});
								}
							}
						});
					}
				} else if (v == lovebtn) {
					if (!sp.checkunlogin(context, false)) {
						// addlove acts as a toggle, and the user id falls back to 0 when no player
						// is set. Result 1 means liked: the label gets the teal colour and the
						// selected icon. Result 2 means unliked: grey text and the plain icon,
						// with the label reset to "喜欢" when the count drops to 0. Both cases take
						// the new count from n_love.
						HandlerNet net = new HandlerNet(context.getString(R.string.service_url) + "/api?action=addlove&ttype=luntan&type=android&version=" + sp.version + "&userid=" + (sp.player != null ? sp.player.getUserid() : 0) + "&targetid=" + sp.currentlt.getId(), context, "");
						net.setcomlistener(new HandlerNet.OnComPlate() {

							@Override
							public void complate(Object result) {
								if (result != null) {
									System.out.println(result.toString());
									try {
										JSONTokener jsonParser = new JSONTokener(result.toString());
										JSONObject person = (JSONObject) jsonParser.nextValue();
										System.out.println("initnotice====" + result.toString());
										int code = person.getInt("result");
										if (code == 1) {
											int nlove = person.getInt("n_love");
											sp.currentlt.setC_love(nlove);
											if (sp.currentlt.getC_love() > 0) {
												c_love.setText("喜欢(" + sp.currentlt.getC_love() + ")");
											}
											c_love.setTextColor(0xff26bba8);
											c_icon.setBackgroundResource(R.drawable.list_zan_sel);
										} else if (code == 2) {
											int nlove = person.getInt("n_love");
											sp.currentlt.setC_love(nlove);
											if (sp.currentlt.getC_love() > 0) {
												c_love.setText("喜欢(" + sp.currentlt.getC_love() + ")");
											} else
												c_love.setText("喜欢");
											c_love.setTextColor(0xff666666);
											c_icon.setBackgroundResource(R.drawable.list_zan);
										} else {
											String msg = person.getString("msg");
											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e) {
										Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
									}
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
		del.setOnClickListener(handlerclick);
		// The initial counts are shown only when positive, so a zero keeps the layout's default
		// label text.
		if (sp.currentlt.getC_love() > 0) {
			c_love.setText("喜欢(" + sp.currentlt.getC_love() + ")");
		}
		if (sp.currentlt.getC_pinglun() > 0) {
			c_pinglun.setText("评论(" + sp.currentlt.getC_pinglun() + ")");
		}

		// listview must be assigned before handerdate runs, because its reply callback appends
		// rows into it.
		listview = (LinearLayout) itemview.findViewById(R.id.luntan_pinglunlist);
		handerdate(context.getString(R.string.service_url) + "/api?action=getpinglun&ttype=luntan&type=android&version=" + sp.version + "&targetid=" + sp.currentlt.getId(), "getpinglun", "正在获取数据");
	}

	/**
	 * Issues a request through HandlerNet, with notice as the progress text. On result 1 with kind
	 * "getpinglun", each comment is appended to listarr and rendered at the bottom in server
	 * order. Other kinds are parsed but produce nothing.
	 */
	private void handerdate(String neturl, final String kind, String notice) {

		HandlerNet net = new HandlerNet(neturl, context, notice);
		net.setcomlistener(new HandlerNet.OnComPlate() {

			@Override
			public void complate(Object result) {
				if (result != null) {
					System.out.println(result.toString());
					try {
						JSONTokener jsonParser = new JSONTokener(result.toString());
						JSONObject person = (JSONObject) jsonParser.nextValue();
						int code = person.getInt("result");
						if (code == 1) {
							if (kind.equals("getpinglun")) {
								JSONArray datalist = person.getJSONArray("list");
								for (int i = 0; i < datalist.length(); i++) {
									// Each entry must have id, userid, username, avatar, msg and
									// addtime. If a field is missing, an exception jumps to the
									// catch, and the comments already added before it stay on
									// screen.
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
			}

			@Override
			public void handlererror() {

			}

		});
	}

	/**
	 * Inflates one comment row. isadd true appends it at the bottom, and false inserts it at index
	 * 0 at the top. The avatar is loaded the same way as the post author's.
	 */
	private void initview(Obj_pinglun pinglun, boolean isadd) {
		View itemview = View.inflate(context, R.layout.item_pinglun, null);
		if (isadd) {
			listview.addView(itemview);
		} else
			listview.addView(itemview, 0);
		TextView lt_name = (TextView) itemview.findViewById(R.id.item_lt_nickname);
		TextView lt_time = (TextView) itemview.findViewById(R.id.item_lt_time);
		TextView contexttxt = (TextView) itemview.findViewById(R.id.item_lt_info);
		if (pinglun.getMsg().length() > 0) {
			// Comment text is shown as-is, without the emoji parsing applied to the post body.
			contexttxt.setText("  " + pinglun.getMsg());
		} else
			contexttxt.setVisibility(View.GONE);

		lt_name.setText(pinglun.getUsername());
		lt_time.setText(Utils.getDateToString((long) pinglun.getAddtime(), "yyyy年MM月dd日 HH:mm"));

		final ImageView avatar = (ImageView) itemview.findViewById(R.id.item_lt_avatar);
		String imgstr = pinglun.getAvatar();
		if (imgstr != null && imgstr.length() > 0) {
			FQReceiveThread rthread = new FQReceiveThread(context.getString(R.string.public_service_url) + "/" + imgstr, sp.data_path, 0, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Bitmap bitmap = (Bitmap) msg.obj;
						if (bitmap != null) {
							avatar.setImageBitmap(Utils.toRoundCorner(bitmap, bitmap.getWidth() / 2));
						}
					}
				}
			});
			rthread.start();
		}
	}

	@Override
	public void onClick(View v) {

	}

}
