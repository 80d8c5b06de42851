/*
 * Splash screen that prepares shared app state, shows a cached start image and then opens
 * PublicActivity. onCreate fills the SourcePanel application object with preferences, the
 * signature, the database path, the version and device data, and logs in again when credentials
 * are stored. Offline, it starts a plain countdown. Online, it asks GetArea for a location and
 * then requests the initnotice endpoint. The reply sets display flags, may show a dialog that
 * gates moving on, and may supply a new start image that is downloaded, scaled and cached. isover
 * lets handlernext open the next screen at most once.
 */
package com.raltenex.znyule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.internal.OnAlertClickListener;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.GetArea;
import com.raltenex.znyule.common.HandlerInfoSql;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.Loading;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity {
	private SourcePanel sp = null;
	private ImageView bgimg;
	Loading loadobj = null;
	/**
	 * Milliseconds the splash waits before moving on. It is 3000 unless a cached loading row
	 * supplies its own value.
	 */
	private int showtime = 3000;
	int showload = 0;
	/**
	 * Set by the first handlernext call and by onDestroy. Once true, no later callback starts
	 * PublicActivity.
	 */
	boolean isover = false;
	/**
	 * Only one countdown is tracked, and handlernt overwrites this reference each time it runs.
	 */
	private CountDownTimer cdtimer = null;
	private TelephonyManager tm = null;
	private String phonenum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bgimg = (ImageView) findViewById(R.id.app_loadingimg);

		sp = (SourcePanel) getApplication();
		// Preferences are keyed by package name, e.g. "com.raltenex.znyule_logininfo", and supply
		// the username and password read below.
		sp.logininfo = getApplicationContext().getSharedPreferences(getPackageName() + "_logininfo", Activity.MODE_PRIVATE);
		sp.signstr = this.getSign();
		// getDataDirectory normally returns "/data", so this builds
		// "/data/data/<package>/databases/", the folder used by the database helper and the image
		// download.
		sp.data_path = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + this.getPackageName() + "/databases/";
		String username = sp.logininfo.getString("username", "");
		String password = sp.logininfo.getString("password", "");
		// Login runs only when both stored values are non-empty. The password is sent after
		// passing through Utils.string2MD5, together with the signature from getSign.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
			sp.handlerlogin(getString(R.string.public_service_url) + "/api?action=login" + "&version=" + sp.version + "&type=android&appsign=" + sp.signstr + "&username=" + username + "&password="+Utils.string2MD5(password)+"&app=znyule", MainActivity.this);
		if (sp.his == null)
			sp.his = new HandlerInfoSql(sp.data_path);
		// initdata runs before the initnotice URLs are built, and those URLs read sp.version and
		// sp.IMEI.
		this.initdata();
		// 处理UI
		loadobj = sp.his.getloading("select * from loading_table where loadid=?", new String[] { "0" });
		if (loadobj != null) {
			if (loadobj.getImg() != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(loadobj.getImg(), 0, loadobj.getImg().length);
				if (bitmap != null && bgimg != null)
					bgimg.setImageBitmap(bitmap);
				showtime = loadobj.getShowtime();
			}
		}

		// Offline, the splash just waits showtime and continues. Online, a countdown starts only
		// after the server answers.
		if (!Utils.isNetworkConnected(this))
			handlernt();
		else {
			GetArea getarea = new GetArea(this);
			getarea.setOnGetArea(new GetArea.OnGetArea() {
				public void oncomple(AMapLocation location) {
					// With a location fix the request also carries latitude, longitude, province
					// and city. On error the same request goes out without them, so the server is
					// asked either way.
					initcount(getString(R.string.public_service_url) + "/api?action=initnotice" + "&version=" + sp.version + "&type=android&ime=" + sp.IMEI + "&app=znyule" + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&province=" + location.getProvince() + "&city=" + location.getCity());
				}
				public void onerror(int code) {
					initcount(getString(R.string.public_service_url) + "/api?action=initnotice" + "&version=" + sp.version + "&type=android&ime=" + sp.IMEI + "&app=znyule");
				}
			});
		}
	}

	/**
	 * Walks every installed package with its signatures and returns the first signature of this
	 * app's own package as a character string. It returns null when that package is not in the
	 * list.
	 */
	private String getSign() {
		List<PackageInfo> apps = getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo packageinfo = iter.next();
			String packageName = packageinfo.packageName;
			if (packageName.equals(this.getPackageName()))
				return packageinfo.signatures[0].toCharsString();
		}
		return null;
	}

	private void handlernext() {
		// A timer, a dialog button and the error callback can each call this, but only the first
		// call opens PublicActivity and finishes this activity.
		if (!isover) {
			isover = true;
			Intent intent = new Intent();
			intent.putExtra("kind", "main");
			intent.setClass(MainActivity.this, PublicActivity.class);
			MainActivity.this.startActivity(intent);
			MainActivity.this.finish();
		}
	}

	private void handlernt() {
		// With the default showtime of 3000 and a 1000 ms tick, onFinish fires after about three
		// seconds. onTick does nothing.
		cdtimer = new CountDownTimer(showtime, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				handlernext();
			}
		}.start();
	}

	private void initcount(String neturl) {
		HandlerNet net = new HandlerNet(neturl, MainActivity.this, "");
		net.setcomlistener(new HandlerNet.OnComPlate() {
			public void complate(Object result) {
				if (result != null) {
					System.out.println(result.toString());
					// Any running countdown is stopped so that the server reply alone decides the
					// next step.
					if (cdtimer != null) {
						cdtimer.cancel();
						cdtimer = null;
					}
					try {
						JSONTokener jsonParser = new JSONTokener(result.toString());
						JSONObject person = (JSONObject) jsonParser.nextValue();
						System.out.println("initnotice====" + result.toString());
						int code = person.getInt("result");
						// A result of 0, or any value other than 1, just runs the countdown. Only
						// 1 carries a config list, and its first entry is read.
						if (code == 0)
							handlernt();
						else if (code == 1) {
							JSONObject appversion = person.getJSONArray("list").getJSONObject(0);
							sp.appurl = appversion.getString("url");
							int actiontype = appversion.getInt("actiontype");
							showload = appversion.getInt("showload");
							int showbanner = appversion.getInt("showbanner");
							int showapplist = appversion.getInt("showapplist");
							// Flags arrive as integers and only 1 turns them on, so showbanner 2
							// is stored as false.
							sp.showapplist = (showapplist == 1);
							sp.showbanner = (showbanner == 1);
							sp.reflushtimes = appversion.getInt("bannertimes");
							// actiontype 0 continues after the countdown, and 1 to 3 wait for a
							// dialog button. 4 ends the process, and 5 shows a dialog with no
							// listener, so nothing leads on from it. Any other value starts
							// neither a countdown nor a dialog.
							if (actiontype == 0)
								handlernt();
							else if (actiontype == 1) {
								String infostr = appversion.getString("actioninfo");
								Utils.showalert(MainActivity.this, null, infostr, "升级", sp.appurl, "取消", new OnAlertClickListener() {
									public void OnClick(String clickbtnlabel) {
										// The 升级 button is given sp.appurl, and any other label,
										// such as 取消, moves on to the next screen.
										if (!clickbtnlabel.equals("升级"))
											handlernext();
									}
								});
							} else if (actiontype == 2) {
								String infostr = appversion.getString("actioninfo");
								Utils.showalert(MainActivity.this, "通知", infostr, "确定", null, null, new OnAlertClickListener() {
									public void OnClick(String clickbtnlabel) {
										if (clickbtnlabel.equals("确定"))
											handlernext();
									}
								});
							} else if (actiontype == 3) {
								String infostr = appversion.getString("actioninfo");
								Utils.showalert(MainActivity.this, "公告", infostr, "确定", null, null, new OnAlertClickListener() {
									public void OnClick(String clickbtnlabel) {
										if (clickbtnlabel.equals("确定"))
											handlernext();
									}
								});
							} else if (actiontype == 4) {
								String infostr = appversion.getString("actioninfo");
								Utils.showalert(MainActivity.this, "强制关闭通知", infostr, "退出", null, null, new OnAlertClickListener() {
									public void OnClick(String clickbtnlabel) {
										// System.exit ends the whole process, so handlernext is
										// never reached on this path.
										if (clickbtnlabel.equals("退出"))
											System.exit(0);
									}
								});
							} else if (actiontype == 5) {
								String infostr = appversion.getString("actioninfo");
								Utils.showalert(MainActivity.this, "该版本已停用", infostr, "升级", sp.appurl, null, null);
							}
						} else
							handlernt();
						// The loading block is read whatever the result code. A new image is
						// fetched only when its id differs from the cached one, so an unchanged id
						// costs no download.
						if (person.has("loading")) {
							JSONObject loadjson = person.getJSONObject("loading");
							if (loadobj == null || loadobj.getId() != loadjson.getInt("id")) {
								loadobj = new Loading();
								loadobj.setId(loadjson.getInt("id"));
								loadobj.setShowtime(loadjson.getInt("showtime"));
								loadobj.setUrl(loadjson.getString("picurl"));
								// showload keeps the value parsed above, or its earlier value,
								// initially 0, when the reply had no config list.
								loadobj.setShowload(showload);
								// An empty picurl keeps the new Loading object in memory but
								// fetches and stores nothing.
								if (!loadobj.getUrl().equals("")) {
									FQReceiveThread recthread = new FQReceiveThread(getString(R.string.public_service_url) + "/" + loadobj.getUrl(), sp.data_path, 0, new Handler() {
										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case 1:
												Bitmap bitmap = (Bitmap) msg.obj;
												if (bgimg != null && bitmap != null) {
													Matrix matrix = new Matrix();
													// Separate factors stretch the bitmap to exactly the
													// view size. A 540x960 image in a 1080x1920 view
													// gives fw = fh = 2.0, while a 1080x1080 image gives
													// 1.0 and about 1.78, so it is stretched vertically.
													float fw = ((float) bgimg.getWidth()) / ((float) bitmap.getWidth());
													float fh = ((float) bgimg.getHeight()) / ((float) bitmap.getHeight());
													matrix.postScale(fw, fh);
													Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
													if (resizeBmp != null && bgimg != null) {
														bgimg.setImageBitmap(resizeBmp);
														ByteArrayOutputStream stream = new ByteArrayOutputStream();
														// The scaled image, not the downloaded original, is
														// encoded to PNG bytes and cached, so the next start
														// shows it at this view size.
														resizeBmp.compress(Bitmap.CompressFormat.PNG, 60, stream);
														byte[] by = stream.toByteArray();
														loadobj.setImg(by);
														// The old cached entry is cleared before the new one
														// is written, and each step runs only when the
														// database helper exists.
														if (sp.his != null)
															sp.his.cleanloading();
														if (sp.his != null)
															sp.his.setloading(loadobj);
													}
												}
												break;
											}
										}
									});
									recthread.start();
								}
							}
						}
					} catch (Exception e) {
						// A malformed reply or a missing field falls back to the plain countdown.
						// A dialog may already be showing if the failure came in the loading
						// block.
						handlernt();
					}
				}
			}
			// A failed request skips the countdown and moves on at once.
			public void handlererror() {
				handlernext();
			}
		});
	}

	private void initdata() {
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			// The version name is sent with every request URL built in this activity.
			sp.version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (tm == null)
			tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI and line number go onto the shared SourcePanel. A leading "+86" is stripped
		// from the number, and a null number is stored as null.
		sp.IMEI = tm.getDeviceId();
		phonenum = tm.getLine1Number();
		if ((phonenum != null) && (phonenum.startsWith("+86")))
			phonenum = phonenum.substring(3);
		sp.phonenum = phonenum;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a splash left early leads on to nothing
		isover = true;
		if (cdtimer != null)
			cdtimer.cancel();
	}
}
