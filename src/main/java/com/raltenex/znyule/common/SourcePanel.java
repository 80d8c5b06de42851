/*
 * Holds app-wide state as the Application object: the logged-in Player, the shared HandlerInfoSql,
 * preferences, paths and the current Obj_box, Obj_xiaohua and Obj_luntan, mostly as public fields
 * that screens read and write directly. handlerlogin fills player from a JSON login response, and
 * checkunlogin treats a null player as not logged in and offers to open the login screen.
 * handlershare keeps the given activity.
 */
package com.raltenex.znyule.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.internal.OnAlertClickListener;
import com.raltenex.library.obj.ObjImg;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.obj.Obj_box;
import com.raltenex.znyule.obj.Obj_luntan;
import com.raltenex.znyule.obj.Obj_xiaohua;
import com.raltenex.znyule.obj.Player;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 全局变量类
 * 
 */
public class SourcePanel extends Application {

	public AMapLocation location;
	/**
	 * null means no one is logged in; handlerlogin sets it only on a successful response, and
	 * nothing here clears it.
	 */
	public Player player = null;
	public String IMEI = "";
	public String version = "1.0";
	public String appurl = "";
	public String phonenum = "";
	public String webfilestr = "";
	public String data_path = "";
	public boolean showapplist = false;
	public boolean showbanner = false;// 是否显示广告图
	public int reflushtimes = 5;
	public boolean isreflushback = false;
	public boolean isreflushuserinfo = false;// 是否需要刷新用户信息
	public String signstr = "";// 签名的内容
	public ArrayList<ObjImg> piclistarr =  new ArrayList<ObjImg>();
	public ArrayList<PublicActivity> activitylistarr =  new ArrayList<PublicActivity>();
	public String photopath = "";
	public HandlerInfoSql his = null;
	public SharedPreferences logininfo;
	public Obj_box currentobj = null;
	public Obj_xiaohua currentxh = null;
	public Obj_luntan currentlt = null;
	/**
	 * 处理自己的登录
	 */
	public void handlerlogin(String url, final Context context) {
		HandlerNet net = new HandlerNet(url, context, "");
		net.setcomlistener(new HandlerNet.OnComPlate() {
			
			@Override
			public void complate(final Object obj) {
				try {
					String jsonstr = obj.toString();
					JSONTokener jsonParser = new JSONTokener(jsonstr);

					// A response that is not a JSON object fails this cast, and like any parse
					// error it is swallowed below, leaving player unchanged.
					JSONObject person = (JSONObject) jsonParser.nextValue();
					System.out.println(person);
					int result = person.getInt("result");
					// Any result other than 1 keeps the previous player, so an earlier login is
					// not cleared.
					if (result == 1) {
						JSONObject userinfo = person.getJSONObject("player");
						player = new Player();
						player.setEmailphone(userinfo.getString("phone"));
						player.setNickname(userinfo.getString("username"));
						player.setUserid(userinfo.getInt("userid"));
						player.setAvatar(userinfo.getString("avator"));
					}
				
				} catch (Exception e) {
				}
			}
			
			@Override
			public void handlererror() {
				
			}
		});
	}

	/**
	 * 判断用户是否尚未登录
	 */
	public boolean checkunlogin(final Context context, final boolean isfinish) {
		// Returns true only when player is null; the alert's outcome does not change the value
		// returned.
		boolean bool = false;
		if (player == null) {
			bool = true;
			Utils.showalert(context, "提示", "您尚未登陆，是否现在登陆?", "登陆", null, "取消",
					new OnAlertClickListener() {
						@Override
						public void OnClick(String clickbtnlabel) {
							// The label is matched against the literals passed to showalert above,
							// so both must stay identical; cancelling closes the context, which
							// must then be a PublicActivity, only when isfinish is true.
							if (clickbtnlabel.equals("登陆")) {
								Intent intent = new Intent();
								intent.putExtra("kind", "login");
								intent.setClass(context, PublicActivity.class);
								context.startActivity(intent);
							} else if (clickbtnlabel.equals("取消") && isfinish) {
								((PublicActivity) context).finish();
							}

						}
					});

		}
		return bool;
	}
	
	/**
	 * 处理分享的功能
	 */
	private WindowManager.LayoutParams wl; 
	private PopupWindow popupWindow;
	private View view;
	private Activity activity;
	public void handlershare(Activity _activity, View view) {
		
		activity  = _activity;
	}
	
	
	
	
}
