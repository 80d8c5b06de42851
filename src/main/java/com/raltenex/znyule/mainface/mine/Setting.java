/*
 * Wires the settings screen's rows to actions, all sharing state through the SourcePanel passed
 * in. The about, help and agreement rows store a bundled HTML asset path in sp.webfilestr and then
 * open PublicActivity with kind "webfile". Clearing the cache and logging out each ask for
 * confirmation first, then wipe the package's "_logininfo" preferences; logout also clears
 * sp.player and sets sp.isreflushuserinfo. The refresh row asks the service whether a newer build
 * exists for sp.version and shows a dialog for each result code.
 */
package com.raltenex.znyule.mainface.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltenex.library.common.HandlerImgSql;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.internal.OnAlertClickListener;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the one click listener for all six rows and tells them apart by comparing the clicked
 * view's reference with each field.
 */
public class Setting implements View.OnClickListener {
	private Context context;
	private LinearLayout aboutusbtn;
	private LinearLayout cleanbtn;
	private LinearLayout helpbtn;
	private LinearLayout reflushbtn;
	private LinearLayout exitbtn;
	private LinearLayout xieyibtn;
	private SourcePanel sp;

	/**
	 * Each id must exist in v, because a missing row would make findViewById return null and the
	 * following setOnClickListener call would throw.
	 */
	public Setting(Context context, View v, SourcePanel _sp) {
		this.context = context;
		sp = _sp;
		aboutusbtn = (LinearLayout) v.findViewById(R.id.setting_aboutus);
		cleanbtn = (LinearLayout) v.findViewById(R.id.setting_clean);
		helpbtn = (LinearLayout) v.findViewById(R.id.setting_help);
		reflushbtn = (LinearLayout) v.findViewById(R.id.setting_reflushbtn);
		exitbtn = (LinearLayout) v.findViewById(R.id.setting_loginoutbtn);
		xieyibtn = (LinearLayout) v.findViewById(R.id.setting_xieyi);
		aboutusbtn.setOnClickListener(this);
		cleanbtn.setOnClickListener(this);
		helpbtn.setOnClickListener(this);
		reflushbtn.setOnClickListener(this);
		exitbtn.setOnClickListener(this);
		xieyibtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == aboutusbtn) {
			// The path has to be set before startActivity, since the intent itself only carries
			// kind "webfile" and not the page to show.
			sp.webfilestr = "file:///android_asset/aboutus.html";
			Intent intent = new Intent();
			intent.putExtra("kind", "webfile");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);

		} else if (v == helpbtn) {
			sp.webfilestr = "file:///android_asset/help.html";
			Intent intent = new Intent();
			intent.putExtra("kind", "webfile");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);
		} else if (v == xieyibtn) {
			sp.webfilestr = "file:///android_asset/xieyi.html";
			Intent intent = new Intent();
			intent.putExtra("kind", "webfile");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);
		} else if (v == cleanbtn) {
			Utils.showalert(context, "提示", "继续操作将清理掉所有缓存，是否继续?", "清理",
					null, "取消", new OnAlertClickListener() {

						@SuppressWarnings("static-access")
						@Override
						public void OnClick(String clickbtnlabel) {
							// The listener gets the label of the pressed button, so this check
							// must match the "清理" label passed to showalert exactly; any other
							// press, such as "取消", does nothing.
							if (clickbtnlabel.equals("清理")) {
								SharedPreferences logininfo = context
										.getApplicationContext()
										.getSharedPreferences(
												context.getPackageName()
														+ "_logininfo",
												context.MODE_PRIVATE);
								SharedPreferences.Editor editor = logininfo
										.edit();
								// clear followed by commit empties the preferences file
								// synchronously, before the cached data below is cleaned.
								editor.clear();
								editor.commit();
								// sp.his may not have been created yet, so its in-memory and
								// stored data is only cleaned when it exists.
								if (sp.his != null)
									sp.his.cleanalldata();
								// A new HandlerImgSql opened on sp.data_path cleans the stored
								// images, so this step does not depend on sp.his.
								HandlerImgSql his = new HandlerImgSql(
										sp.data_path);
								his.cleanimg();
								Toast.makeText(context, "清理完成",
										Toast.LENGTH_SHORT).show();
							}
						}

					});
		} else if (v == exitbtn) {
			// If no one is logged in, only an information dialog is shown and nothing is cleared.
			if (sp.checkunlogin(context, false)) {
				Utils.showalert(context, "提示", "您尚未登录，无法退出登录", "确定", null,
						null, null);
			} else {
				Utils.showalert(context, "提示", "继续操作将退出该账号，是否继续?", "退出", null,
						"取消", new OnAlertClickListener() {

							@SuppressWarnings("static-access")
							@Override
							public void OnClick(String clickbtnlabel) {
								if (clickbtnlabel.equals("退出")) {
									SharedPreferences logininfo = context
											.getApplicationContext()
											.getSharedPreferences(
													context.getPackageName()
															+ "_logininfo",
													context.MODE_PRIVATE);
									SharedPreferences.Editor editor = logininfo
											.edit();
									editor.clear();
									editor.commit();
									// Dropping the player and raising isreflushuserinfo makes
									// User.onResume redraw the avatar in the logged-out state. The
									// cast below requires context to be a PublicActivity.
									sp.player = null;
									sp.isreflushuserinfo=true;
									((PublicActivity) context).finish();
								}
							}

						});
			}
		} else if (v == reflushbtn) {
			// For example, a version of "1.2" produces a request ending in
			// "/api?action=checkversion&version=1.2&type=android&app=znyule".
			HandlerNet net = new HandlerNet(context
					.getString(R.string.public_service_url)
					+ "/api?action=checkversion&version="
					+ sp.version
					+ "&type=android&app=znyule", context, "正在检查更新");
			net.setcomlistener(new HandlerNet.OnComPlate() {

				@Override
				public void complate(Object backmsg) {
					// A null reply shows nothing, and a parse failure is swallowed by the catch
					// below.
					if (backmsg != null) {
						System.out.println(backmsg.toString());
						try {
							JSONTokener jsonParser = new JSONTokener(
									backmsg.toString());
							JSONObject person = (JSONObject) jsonParser
									.nextValue();
							System.out.println(backmsg.toString());
							// Result codes map as follows: 1 means a newer build exists, 2 means
							// this build is current, 0 means the version is unknown to the server,
							// and anything else is reported as a failed check.
							int result = person.getInt("result");
							if (result == 1) {
								JSONObject opt = person.getJSONArray("list")
										.getJSONObject(0);
								// Only the first entry of "list" is used. Its url is kept in
								// sp.appurl and is also passed to the upgrade button of the
								// dialog.
								sp.appurl = opt.getString("url");
								Utils.showalert(context, null, "有新版本，是否现在更新？",
										"升级", sp.appurl, "取消", null);
							} else if (result == 2) {
								Utils.showalert(context, "提示", "已经是最新版了",
										"确定", null, null, null);
							} else if (result == 0) {
								Utils.showalert(context, "提示", "没检测到该版本",
										"确定", null, null, null);
							} else {
								Utils.showalert(context, "提示", "检测更新失败",
										"确定", null, null, null);
							}
						} catch (Exception e) {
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
