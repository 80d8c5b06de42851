/*
 * Builds one list row for an Obj_xiaohua inside the given LinearLayout, fills in its text and
 * counts, and loads its picture in the background. A single click listener serves the row and its
 * share, comment and like buttons, and picks the action by comparing the clicked view with each
 * captured view. Liking calls the addlove API through HandlerNet and writes the returned count
 * back into the model and its label. Other screens get the item through the SourcePanel fields
 * currentxh and piclistarr, and the shared bitmap through setBit.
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
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;
import org.json.JSONTokener;

public class XHList_item {
	private Context context = null;
	private SourcePanel sp = null;

	public XHList_item(Context _context, LinearLayout listview,
			SourcePanel _sp, final Obj_xiaohua xiaohua, boolean isadd) {
		context = _context;
		sp = _sp;
		final View itemview = View.inflate(context, R.layout.item_list, null);
		// When isadd is true the row goes to the bottom. When it is false the row goes to index 0,
		// so rows added one after another with false end up in reverse order.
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
		// Every branch casts context to PublicActivity or starts that activity, so the row must be
		// built inside a PublicActivity.
		View.OnClickListener handlerclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == sharebtn) {
					((PublicActivity) context).handlershare("幽默漫城",
							xiaohua.getContent().replace("<br />", ""),"http://www.share.example/yule/youmo/com/ym_info.jsp?id="+xiaohua.getId(),
							xiaohua.getImg(), xiaohua.getBit());
				} else if (v == itemview) {
					// The detail screen reads the item from sp.currentxh, not from the intent, so
					// this field must be set before startActivity.
					sp.currentxh = xiaohua;
					Intent intent = new Intent();
					intent.putExtra("kind", "xiaohua_info");
					intent.setClass(context, PublicActivity.class);
					context.startActivity(intent);
				} else if (v == pinglunbtn) {

					// The comment and like actions run only when sp.checkunlogin returns false.
					if (!sp.checkunlogin(context, false)) {
						((PublicActivity) context).showpinglun("xiaohua",
								xiaohua.getId(), new OnPLListener() {

									@Override
									public void OnComple(int n_pinglun) {
										// The new count is always stored, but the label changes
										// only when the count is above zero, so a drop to zero
										// keeps the old text.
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
						// The user id falls back to 0 when sp.player is null, and targetid is the
						// item's id.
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
								// A null result leaves the row unchanged, and handlererror does
								// nothing, so a network failure shows nothing.
								if (result != null) {
									System.out.println(result.toString());
									try {
										JSONTokener jsonParser = new JSONTokener(
												result.toString());
										JSONObject person = (JSONObject) jsonParser
												.nextValue();
										int code = person.getInt("result");
										// Result 1 stores the new count and highlights the icon.
										// Result 2 stores it, greys the icon and shows the bare
										// label at zero. Any other code shows the server's msg,
										// and a parse error shows a failure notice.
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
										Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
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
		// A count of zero leaves the label text from the layout unchanged.
		if (xiaohua.getC_love() > 0) {
			c_love.setText("喜欢(" + xiaohua.getC_love() + ")");
		}
		if (xiaohua.getC_pinglun() > 0) {
			c_pinglun.setText("评论(" + xiaohua.getC_pinglun() + ")");
		}
		// Only the exact text "<br />" is removed. Any other markup is shown as it is.
		contexttxt.setText(xiaohua.getContent().replace("<br />", ""));

		final ImageView img = (ImageView) itemview
				.findViewById(R.id.xiaohua_img);
		TextView gif = (TextView) itemview.findViewById(R.id.xiaohua_gif);
		String imgstr = xiaohua.getImg();
		// The ".gif" check is case-sensitive, so a URL ending in ".GIF" shows no badge.
		if(imgstr != null && imgstr.endsWith(".gif")){
			gif.setVisibility(View.VISIBLE);
		}
		if (imgstr != null && imgstr.length() > 0) {
			// The no-argument Handler is bound to the looper of the constructing thread, so
			// handleMessage runs there and can update views. Only a message with what == 1 and a
			// non-null Bitmap in obj has any effect.
			new FQReceiveThread(imgstr, sp.data_path, 0, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Bitmap bitmap = (Bitmap) msg.obj;
						if (bitmap != null) {
							// available width: screen width minus 20dp of margins
							int imgwidth = Utils.getScreenWidth(context)
									- Utils.dp2px(context, 20);

							// There are three cases. Under a third of the width, the bitmap is
							// scaled up to a third. Up to the full width, it is kept as is.
							// Otherwise it is scaled down to fit. With imgwidth 1000, integer
							// division gives 333, so a 200px bitmap scales by 1.665 to about
							// 333px, and a 1500px bitmap scales by 0.667 to 1000px.
							if (bitmap.getWidth() < imgwidth / 3) {
								Matrix matrix = new Matrix();
								float fw = (float) (imgwidth / 3)
										/ bitmap.getWidth();
								matrix.postScale(fw, fw);

								Bitmap resizeBmp = Bitmap.createBitmap(bitmap,
										0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);
								// The displayed bitmap is stored on the model so that sharing can
								// pass it through getBit. Until the load finishes, getBit returns
								// whatever the model already held.
								xiaohua.setBit(resizeBmp);

								img.setImageBitmap(resizeBmp);
							} else if (bitmap.getWidth() < imgwidth) {
								xiaohua.setBit(bitmap);
								img.setImageBitmap(bitmap);
							} else {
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
							
							// The full-screen listener is attached only after a bitmap has
							// arrived, so tapping the image before then does nothing here.
							img.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// The big-image screen reads a fresh one-entry list at index
									// 0. That entry holds the original unscaled bitmap and its
									// URL.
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
