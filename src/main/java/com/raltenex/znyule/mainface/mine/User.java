/*
 * Drives the "mine" panel, which shows the user's avatar and sends each row tap to the matching
 * PublicActivity screen. Most rows first check sp.checkunlogin, while tapping the avatar either
 * opens login or asks PublicActivity to pick a photo. getuserinfo picks the avatar image, in
 * order: the cached bitmap, a default drawable with a download from the service, or the login
 * placeholder. addpic stores, shows and uploads a newly chosen picture. onResume reloads the
 * avatar once sp.isreflushuserinfo has been raised, for example after Setting logs the user out.
 */
package com.raltenex.znyule.mainface.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.common.UploadFrom;
import com.raltenex.library.common.Utils;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class User implements View.OnClickListener {
	private Context context;
	private ImageView avatar;
	private LinearLayout msgbtn;
	private LinearLayout pinglunbtn;
	private LinearLayout lovebtn;
	private LinearLayout settingbtn;
	private SourcePanel sp;
	private boolean isinit = true;
	private LinearLayout nicknamebtn;
	/**
	 * Holds the local path returned by Utils.savePic, which is the file handed to the upload.
	 */
	private String filepath;

	public User(Context context, View v, SourcePanel _sp) {
		this.context=context;
		sp = _sp;
		isinit = false;
		avatar = (ImageView) v.findViewById(R.id.mine_avatar);
		msgbtn = (LinearLayout) v.findViewById(R.id.mine_msg);
		pinglunbtn = (LinearLayout) v.findViewById(R.id.mine_pinglun);
		pinglunbtn.setVisibility(View.GONE);
		lovebtn = (LinearLayout) v.findViewById(R.id.mine_love);
		nicknamebtn = (LinearLayout) v.findViewById(R.id.mine_nickname);
		settingbtn = (LinearLayout) v.findViewById(R.id.mine_setting);
		avatar.setOnClickListener(this);
		msgbtn.setOnClickListener(this);
		pinglunbtn.setOnClickListener(this);
		lovebtn.setOnClickListener(this);
		nicknamebtn.setOnClickListener(this);
		settingbtn.setOnClickListener(this);
		// The avatar is drawn at construction, so every view lookup above must already have
		// happened.
		getuserinfo();
	}

	@Override
	public void onClick(View v) {
		// A null sp.player means nobody is logged in, so the tap opens login. Otherwise the cast
		// requires context to be a PublicActivity.
		if (v == avatar) {
			if(sp.player==null)
			{
				Intent intent = new Intent();
				intent.putExtra("kind", "login");
				intent.setClass(context, PublicActivity.class);
				context.startActivity(intent);
			}
			else{
				((PublicActivity)context).handlerphoto(0,null);
			}
		} else if (v == msgbtn) {
			// The message, comment, favourites and nickname screens open only when checkunlogin
			// reports false.
			if(!sp.checkunlogin(context, false))
			{
				Intent intent = new Intent();
				intent.putExtra("kind", "msg");
				intent.setClass(context, PublicActivity.class);
				context.startActivity(intent);
			}
		} else if (v == pinglunbtn) {
			if(!sp.checkunlogin(context, false))
			{
				Intent intent = new Intent();
				intent.putExtra("kind", "pinglun");
				intent.setClass(context, PublicActivity.class);
				context.startActivity(intent);
			}
		} else if (v == lovebtn) {
			if(!sp.checkunlogin(context, false))
			{
				Intent intent = new Intent();
				intent.putExtra("kind", "love");
				intent.setClass(context, PublicActivity.class);
				context.startActivity(intent);
			}
		} else if (v == nicknamebtn) {
			if(!sp.checkunlogin(context, false))
			{
				Intent intent = new Intent();
				intent.putExtra("kind", "nickname");
				intent.setClass(context, PublicActivity.class);
				context.startActivity(intent);
			}
		} else if (v == settingbtn) {
			Intent intent = new Intent();
			intent.putExtra("kind", "setting");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);
		}
	}


	/**
	 * Requires a logged-in sp.player. The picture is cached on the player and shown right away,
	 * before the upload result is known, so a failed upload only produces a toast.
	 */
	public void addpic(Bitmap pic) {
		sp.player.setAvatarbit(pic);
		// Half the width is passed, so a 200-pixel-wide image gives 100.
		avatar.setImageBitmap(Utils.toRoundCorner(pic,
				pic.getWidth() / 2));
		filepath=Utils.savePic(pic, context);
		UploadFrom uploadUtil = UploadFrom.getInstance();
		uploadUtil
				.setOnUploadProcessListener(new UploadFrom.OnUploadProcessListener() {
					@Override
					public void onUploadDone(int responseCode, String message) {
						try {
							JSONTokener jsonParser = new JSONTokener(
									message.toString());
							JSONObject person = (JSONObject) jsonParser
									.nextValue();
							int result = person.getInt("result");
							if (result == 1) {
								Toast.makeText(context, "保存成功",Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(context, "保存失败",Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(context, "保存失败",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onUploadProcess(int uploadSize) {
					}
					@Override
					public void onError(int responseCode) {
						Toast.makeText(context, "保存失败",Toast.LENGTH_SHORT).show();
					}
				});
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "android");
			params.put("version", sp.version);
			params.put("action", "useravatar");
			// The user id is sent as text, and the file goes up as the "avatar" field to the
			// service's /api endpoint.
			params.put("userid", String.valueOf(sp.player.getUserid()));
			uploadUtil.uploadFile(context,filepath, "avatar",
					context.getString(R.string.public_service_url)
							+ "/api", params, "正在保存数据");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 获取用户信息
	private void getuserinfo() {
		// A logged-out state shows the login placeholder and starts no download.
		if (sp.player == null) {
			avatar.setImageBitmap(Utils.toRectPic(Utils.getbitmapfromdraw(context,
					R.drawable.avatar_login)));

		} else {
			if (sp.player.getAvatarbit() != null) {
				if (avatar != null)
					avatar.setImageBitmap(Utils.toRoundCorner(
							sp.player.getAvatarbit(),
							sp.player.getAvatarbit().getWidth() / 2));
			} else {
				avatar.setImageBitmap(Utils.toRectPic(Utils.getbitmapfromdraw(
						context, R.drawable.avatar)));
				// The default avatar stays visible unless a relative avatar path exists, in which
				// case it is fetched from the service root plus that path.
				if (sp.player.getAvatar().length() > 0) {
					System.out.println(context
							.getString(R.string.public_service_url)
							+ "/"
							+ sp.player.getAvatar());
					new FQReceiveThread(context
							.getString(R.string.public_service_url)
							+ "/"
							+ sp.player.getAvatar(),sp.data_path, 0, new Handler() {

						@Override
						public void handleMessage(Message msg) {
							// 1: download finished
							if (msg.what == 1) {
								// The downloaded bitmap is cached on sp.player, so later calls
								// take the cached branch instead of downloading again.
								Bitmap bitmap = (Bitmap) msg.obj;
								if (bitmap != null) {
									sp.player.setAvatarbit(bitmap);
									if (avatar != null)
										avatar.setImageBitmap(Utils
												.getcirclerect(bitmap,
														bitmap.getWidth() / 2));
								}
							}
						}
					}).start();
				}

			}
		}

	}
	
	public void onResume()
	{
		// The flag is reset before the reload so that each raised flag causes exactly one refresh.
		if(sp.isreflushuserinfo)
		{
			sp.isreflushuserinfo=false;
			getuserinfo();
		}
	}
}
