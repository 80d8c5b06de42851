/*
 * Hosts one of many screens in a single activity: onCreate reads the "kind" extra, inflates the
 * matching layout into the mainface container under a shared header, and hands that view to a
 * per-screen controller object. The application-wide SourcePanel is passed to every controller and
 * holds a list of open activities. This activity joins that list on create and leaves it on back
 * or destroy, so the back key can send the task to the background instead of closing the last
 * screen. Controllers call public methods here to open share, photo, picture-picker and comment
 * popups anchored to the root view. Camera, gallery and crop results come back through
 * onActivityResult, whose request codes are offsets from a base photo type, and are routed to the
 * post or user controller.
 */
package com.raltenex.znyule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.common.FQImageView;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.common.openapi.ApiUtils;
import com.raltenex.library.common.openapi.SharePopWindow;
import com.raltenex.library.module.ButtomToWindow;
import com.raltenex.library.module.ButtomToWindow.OnImgCheckClickListener;
import com.raltenex.library.module.PictruePickerWindow;
import com.raltenex.library.module.PictruePickerWindow.ObjLocalpic;
import com.raltenex.library.module.PinglunView;
import com.raltenex.library.module.PinglunView.OnPinglunListener;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.internal.OnPLListener;
import com.raltenex.znyule.mainface.Luntan_info;
import com.raltenex.znyule.mainface.Luntan_public;
import com.raltenex.znyule.mainface.MainFace;
import com.raltenex.znyule.mainface.SearchView;
import com.raltenex.znyule.mainface.Search_resultView;
import com.raltenex.znyule.mainface.Web_file;
import com.raltenex.znyule.mainface.XHList_net;
import com.raltenex.znyule.mainface.XH_info;
import com.raltenex.znyule.mainface.mine.Login;
import com.raltenex.znyule.mainface.mine.Login_checkphone;
import com.raltenex.znyule.mainface.mine.Login_setpw;
import com.raltenex.znyule.mainface.mine.Mine_msg;
import com.raltenex.znyule.mainface.mine.SetNicheng;
import com.raltenex.znyule.mainface.mine.Setting;
import com.raltenex.znyule.mainface.mine.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PublicActivity extends Activity implements OnClickListener
{

	private LinearLayout rootview, mainface;// 主界面
	public LinearLayout head_usual, head_home;// 头部的布局
	/**
	 * All three start hidden in onCreate; being public, screen controllers can reach them and show
	 * them.
	 */
	public ImageView writebtn, userbtn, donebtn;// 上有的按钮
	private TextView titleTxt;// 标题
	private LinearLayout backbtn;// 返回按钮
	private Intent intent;// 获取传递过来的参数
	private String kind = "";// 传递过来的类型
	private ButtomToWindow checkphoto;
	private SourcePanel sp;
	private View vv;
	/**
	 * Set only for the "webfile" screen; while non-null, the back key and back button first ask it
	 * whether it can go back.
	 */
	private Web_file webfile;
	public ViewGroup bannerContainer;
	/**
	 * Set only for "luntan_public"; it receives camera pictures (request code 4) and picker
	 * selections.
	 */
	private Luntan_public lt_public = null;
	/**
	 * Set only for "user"; it receives the cropped bitmap and the onResume call.
	 */
	private User user = null;
	/**
	 * Set only for "main"; it receives the onResume call.
	 */
	private MainFace mainfaceview = null;
	/**
	 * Base request code for the current photo flow: the gallery uses it as is, the camera adds 1
	 * and cropping adds 2, so onActivityResult can tell the step from requestCode % 3.
	 */
	private int phototype = 0;
	/**
	 * Pictures already chosen, as passed to handlerphoto; they are handed to the picker so it
	 * opens with them.
	 */
	private ArrayList<PictruePickerWindow.ObjLocalpic> hasselpicarr = new ArrayList<PictruePickerWindow.ObjLocalpic>();
	private PinglunView pinglun = null;
	/**
	 * Kept only so onDestroy can call its ondestroy.
	 */
	private Login_checkphone checkphone_view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicface);
		sp = (SourcePanel) getApplication();
		// Joins the application-wide activity list; onKeyDown checks its size to decide whether
		// this is the last screen.
		sp.activitylistarr.add(this);
		rootview = (LinearLayout) findViewById(R.id.rootview);
		mainface = (LinearLayout) findViewById(R.id.mainface);
		// 头部
		head_usual = (LinearLayout) findViewById(R.id.head_usual);
		head_home = (LinearLayout) findViewById(R.id.head_home);
		head_usual.setVisibility(View.VISIBLE);
		// No branch below makes the home header visible, so every kind shows the usual header.
		head_home.setVisibility(View.GONE);
		// 头部里面的信息
		writebtn = (ImageView) findViewById(R.id.writebtn);
		userbtn = (ImageView) findViewById(R.id.userbtn);
		donebtn = (ImageView) findViewById(R.id.donebtn);
		writebtn.setVisibility(View.GONE);
		userbtn.setVisibility(View.GONE);
		donebtn.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.zuonu_hometxt);
		backbtn = (LinearLayout) findViewById(R.id.head_backbtn);
		backbtn.setOnClickListener(this);
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras with a non-null "kind".
		kind = bundle.getString("kind");
		// Each branch sets the title, inflates one layout, adds it to mainface and passes it to a
		// controller; a kind that matches no branch leaves mainface empty and the title unchanged.
		if (kind.equals("main"))
		{
			backbtn.setVisibility(View.GONE);
			titleTxt.setText("首页");
			vv = View.inflate(this, R.layout.main_tabface, null);
			// The added view is given mainface's own width and height from its layout params.
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			mainfaceview = new MainFace(this, sp, vv, titleTxt);
		}
		else if (kind.equals("bigimg"))
		{
			titleTxt.setText("大图片预览");
			vv = View.inflate(this, R.layout.fq_imageview, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			// The "index" extra selects the starting picture within sp.piclistarr.
			new FQImageView(this, vv, sp.piclistarr, sp.data_path, bundle.getInt("index"));
		}
		else if (kind.equals("webfile"))
		{
			vv = View.inflate(this, R.layout.webview, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			webfile = new Web_file(this, vv, sp, titleTxt);
		}
		else if (kind.equals("handlersearch"))
		{
			titleTxt.setText("搜索");
			vv = View.inflate(this, R.layout.search_handler, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new SearchView(this, vv, sp);
		}
		else if (kind.equals("searchresult"))
		{
			String keyword = bundle.getString("keyword");
			titleTxt.setText(keyword);
			vv = View.inflate(this, R.layout.search_result, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new Search_resultView(this, vv, sp, keyword);
		}
		else if (kind.equals("login"))
		{
			titleTxt.setText("登陆");
			vv = View.inflate(this, R.layout.login, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new Login(this, sp, vv);
		}
		else if (kind.equals("checkphone"))
		{
			titleTxt.setText("验证账号");
			vv = View.inflate(this, R.layout.login_checkphone, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			checkphone_view = new Login_checkphone(this, sp, vv, bundle.getString("type"));
		}
		else if (kind.equals("setpw"))
		{
			titleTxt.setText("设置密码");
			vv = View.inflate(this, R.layout.login_setpw, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new Login_setpw(this, sp, vv, bundle.getString("type"), bundle.getString("phonenum"));
		}
		else if (kind.equals("user"))
		{
			userbtn.setVisibility(View.GONE);
			titleTxt.setText("个人中心");
			vv = View.inflate(this, R.layout.mine, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			user = new User(this, vv, sp);
		}
		else if (kind.equals("setting"))
		{
			titleTxt.setText("设置");
			vv = View.inflate(this, R.layout.setting, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new Setting(this, vv, sp);
		}
		else if (kind.equals("msg"))
		{
			titleTxt.setText("消息中心");
			vv = View.inflate(this, R.layout.mine_msg, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new Mine_msg(this, sp, vv);
		}
		else if (kind.equals("nickname"))
		{
			titleTxt.setText("修改昵称");
			vv = View.inflate(this, R.layout.set_nicheng, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new SetNicheng(this, vv, sp);
		}
		else if (kind.equals("love"))
		{
			titleTxt.setText("我喜欢的");
			vv = View.inflate(this, R.layout.xiaohua_list, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new XHList_net(this, vv, sp, "love");
		}
		else if (kind.equals("luntan_public"))
		{
			titleTxt.setText("发帖");
			vv = View.inflate(this, R.layout.luntan_public, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			lt_public = new Luntan_public(this, vv, sp);
		}
		else if (kind.equals("luntan_info"))
		{
			titleTxt.setText("详情");
			vv = View.inflate(this, R.layout.luntan_info, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new Luntan_info(this, vv, sp);
		}
		else if (kind.equals("xiaohua_info"))
		{
			titleTxt.setText("详情");
			vv = View.inflate(this, R.layout.xh_info, null);
			mainface.addView(vv, mainface.getLayoutParams().width, mainface.getLayoutParams().height);
			new XH_info(this, vv, sp);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{// 按返回键
			// A web page with history goes back inside the web view, and the key is consumed.
			if (webfile != null && webfile.iscanback() == true)
			{
				webfile.handlergobaack();
				return true;
			}
			// With only this activity left in the list, the task is sent to the background so the
			// last screen stays alive.
			if (sp.activitylistarr.size() == 1)
			{
				moveTaskToBack(false);
				return true;
			}
			else
			{
				// Otherwise this activity leaves the list and finishes; the call still falls
				// through to super.onKeyDown, and the later remove in onDestroy simply finds
				// nothing.
				sp.activitylistarr.remove(PublicActivity.this);
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		if (v == backbtn)
		{
			if (webfile != null && webfile.iscanback() == true)
			{
				webfile.handlergobaack();
			}
			else
			{
				// finish does not touch the activity list here; onDestroy removes the entry.
				finish();
			}
		}
	}

	public void handlershare(String title, String summary, String neturl, String imgurl, Bitmap bit)
	{
		// The static share IDs are set on every call, before the popup is built.
		ApiUtils.QQ_APP_ID = "YOUR_QQ_APP_ID";
		ApiUtils.sina_APP_ID = "YOUR_SINA_APP_ID";
		ApiUtils.weixin_APP_ID = "YOUR_WEIXIN_APP_ID";
		if (bit == null)
		{
			// Without a supplied bitmap, the app icon is shared.
			bit = BitmapFactory.decodeResource(getResources(), R.drawable.icon80);
		}
		SharePopWindow shareview = new SharePopWindow(this, title, summary, neturl, imgurl, bit);
		shareview.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void handlerphoto(int _phototype, ArrayList<ObjLocalpic> selpicarr)
	{
		phototype = _phototype;
		// The list is stored by reference and later given to the picker.
		hasselpicarr = selpicarr;
		checkphoto = new ButtomToWindow(PublicActivity.this, new String[] { "系统相机", "手机相册" }, null, new OnImgCheckClickListener()
		{
			@Override
			public void OnButtonClick(int cameratype)
			{
				// cameratype is the index of the tapped label: 0 for the camera, 1 for the album.
				if (cameratype == 0)
				{
					checkphoto.dismiss();
					try
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Photos go to a fixed directory on external storage, which is created if
						// it is missing.
						String filepath = Environment.getExternalStorageDirectory().getCanonicalFile() + "/raltenex/fresh/photo/";
						File photofile = new File(filepath);
						if (!photofile.exists())
						{
							photofile.mkdirs();
						}
						// The path is kept in the shared SourcePanel because onActivityResult
						// reads it back from there; the timestamp name keeps one shot from
						// overwriting another.
						sp.photopath = filepath + System.currentTimeMillis() + ".png";
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sp.photopath)));
						// For example, phototype 0 gives request code 1 and phototype 3 gives 4.
						startActivityForResult(intent, phototype + 1);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else if (cameratype == 1)
				{
					checkphoto.dismiss();
					// Type 3 uses the multi-select picker instead of the system gallery, so
					// request code 3 is never sent for it.
					if (phototype == 3)
					{
						showpicselect();
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, phototype);
					}
				}
			}
		});
		checkphoto.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// a camera, gallery or crop left without a picture gives nothing to add
		if (resultCode != RESULT_OK)
		{
			return;
		}
		// Checked before the modulo branches because 4 % 3 == 1 would otherwise send it to
		// cropping; a camera shot with phototype 3 (3 + 1 = 4) is added to the post uncropped.
		if (requestCode == 4)
		{
			try
			{
				ObjLocalpic objpics = new ObjLocalpic();
				objpics.setPicpath(sp.photopath);
				objpics.setPicbit(Utils.getDiskBitmap(this, sp.photopath));
				if (lt_public != null)
				{
					lt_public.addpic(objpics, null, phototype);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (requestCode % 3 == 0)
		{
			if (data != null)
			{
				try
				{
					Bitmap tbt = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
					System.out.println("tbt.getWidth()=" + tbt.getWidth() + "<<tbt.getHeight()=" + tbt.getHeight());
					if (tbt.getWidth() >= 200 && tbt.getHeight() >= 200)
					{
						startPhotoZoom(data.getData());
					}
					else
					{
						Utils.showalert(PublicActivity.this, "警告", "图片尺寸太小，无法裁减", "确定", null, null, null);
					}
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		}
		else if (requestCode % 3 == 1)
		{
			try
			{
				File temp = new File(sp.photopath);
				startPhotoZoom(Uri.fromFile(temp));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (requestCode % 3 == 2)
		{
			if (data != null)
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					Bitmap photo = extras.getParcelable("data");
					if (user != null)
					{
						user.addpic(photo);
					}
				}
			}
		}
	}

	public void startPhotoZoom(Uri uri)
	{
		// Asks for a square 100 by 100 crop returned inline; the request code uses the current
		// phototype, so handlerphoto must have set it first.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, phototype + 2);
	}

	public void showpicselect()
	{
		// This local picker shadows the field of the same name; it opens with the already chosen
		// pictures.
		PictruePickerWindow checkphoto = new PictruePickerWindow(this, 10, hasselpicarr, new PictruePickerWindow.OnImgPickerClickListener()
		{
			@Override
			public void OnBackClick()
			{
			}

			@Override
			public void onSureClick(ArrayList<PictruePickerWindow.ObjLocalpic> selpicarr)
			{
				if (lt_public != null)
				{
					// The selection is passed as a list with no single picture, and only a post
					// screen takes it.
					lt_public.addpic(null, selpicarr, phototype);
				}
			}
		});
		checkphoto.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void showpinglun(final String ttype, final int id, final OnPLListener onpllistener)
	{
		pinglun = new PinglunView(PublicActivity.this, new OnPinglunListener()
		{
			@Override
			public void OnComple(String info)
			{
				// The GET URL carries the target type and id, the app version and the user id (0
				// when no player is logged in); the comment text passes through Utils.chinesetonet
				// before it is appended.
				HandlerNet net = new HandlerNet(getString(R.string.service_url) + "/api?action=addpinglun&ttype=" + ttype + "&type=android&version=" + sp.version + "&userid="
						+ (sp.player == null ? 0 : sp.player.getUserid()) + "&targetid=" + id + "&msg=" + Utils.chinesetonet(info), PublicActivity.this, "正在提交评论");
				net.setcomlistener(new HandlerNet.OnComPlate()
				{
					@Override
					public void handlererror()
					{
					}

					@Override
					public void complate(Object result)
					{
						// A null result does nothing and leaves the comment popup open;
						// handlererror is empty too.
						if (result != null)
						{
							System.out.println(result.toString());
							try
							{
								JSONTokener jsonParser = new JSONTokener(result.toString());
								JSONObject person = (JSONObject) jsonParser.nextValue();
								// A result of 1 closes the popup and passes the server's new
								// comment count n_pinglun to the caller; any other value shows the
								// server's msg and keeps the popup open for a retry.
								if (person.getInt("result") == 1)
								{
									Toast.makeText(PublicActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
									pinglun.dismiss();
									int n_pinglun = person.getInt("n_pinglun");
									if (onpllistener != null)
									{
										onpllistener.OnComple(n_pinglun);
									}
								}
								else
								{
									String msg = person.getString("msg");
									Toast.makeText(PublicActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							}
							catch (Exception e)
							{
								// Any parse failure, such as a missing key or a reply that is not
								// an object, shows a generic failure toast.
								Toast.makeText(PublicActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}

			@Override
			public void OnCancel()
			{
			}
		});

		pinglun.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The two fields are set by different kinds, so at most one is non-null and the else-if
		// skips nothing.
		if (mainfaceview != null)
		{
			mainfaceview.onresume();
		}
		else if (user != null)
		{
			user.onResume();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// This removes the entry for every exit path, including finish from the back button.
		sp.activitylistarr.remove(PublicActivity.this);
		if (checkphone_view != null)
		{
			checkphone_view.ondestroy();
		}
	}
}
