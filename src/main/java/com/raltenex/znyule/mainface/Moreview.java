/*
 * Builds the "more" page from three server requests: a grid of function boxes, a banner strip and
 * a horizontal row of recommended apps. Tapping these launches PublicActivity with a kind extra or
 * opens an app link. Each request goes through handlernet, whose kind string picks the JSON branch
 * that parses the reply, and only replies whose result field is 1 are used. Grid positions map
 * straight to boxlist, and each app row's tag maps to listapp. The context must be a
 * PublicActivity, since its userbtn and layout inflater are used.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.module.GridView_noscroll;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.adapter.BoxAdapter;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.Obj_app;
import com.raltenex.znyule.obj.Obj_box;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Moreview implements View.OnClickListener {
	private Context context;
	private SourcePanel sp;
	
	private ArrayList<Obj_box> boxlist = new ArrayList<Obj_box>();

	private ArrayList<Obj_app> listapp = new ArrayList<Obj_app>();
	private LinearLayout applist, apphlistview;
	private FrameLayout guanggao;
	private GridView_noscroll gridview;

	public Moreview(Context _context, View v, SourcePanel _sp) {
		context = _context;
		sp = _sp;

		guanggao = (FrameLayout) v.findViewById(R.id.guanggao);

		applist = (LinearLayout) v.findViewById(R.id.applist);
		// The app section stays hidden until at least one app has been parsed.
		applist.setVisibility(View.GONE);

		apphlistview = (LinearLayout) v.findViewById(R.id.app_hlistview);
		
		gridview=(GridView_noscroll) v.findViewById(R.id.box_gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped box is stored in the shared SourcePanel before the launch, and for a
				// type 0 box its targetinfo also goes to webfilestr. Types other than 0, 1 and 2
				// do nothing.
				sp.currentobj = boxlist.get(position);
				if(sp.currentobj.getType()==0){
					sp.webfilestr=sp.currentobj.getTargetinfo();
					Intent intent=new Intent();
					intent.putExtra("kind", "webfile");
					intent.setClass(context, PublicActivity.class);
					context.startActivity(intent);
				}else if(sp.currentobj.getType()==1){
					Intent intent=new Intent();
					intent.putExtra("kind", "textinfo");
					intent.setClass(context, PublicActivity.class);
					context.startActivity(intent);
				}else if(sp.currentobj.getType()==2){
					Intent intent=new Intent();
					intent.putExtra("kind", "piclistview");
					intent.setClass(context, PublicActivity.class);
					context.startActivity(intent);
				}
			}
		});

		// Each of the three replies updates only its own section: the grid, the banner frame or
		// the app row.
		handlernet("getboxlist", context.getString(R.string.service_url)
				+ "/api?action=getboxlist&version=" + sp.version
				+ "&type=android&app=yule", "正在更新功能列表");

		handlernet("getbanner",
				context.getString(R.string.public_service_url)
						+ "/api?action=getbanner&version=" + sp.version
						+ "&type=android&app=yule", "正在更新数据");

		handlernet("getapplist", context.getString(R.string.public_service_url)
				+ "/api?action=getapplist&version=" + sp.version
				+ "&type=android&app=yule", "");

		((PublicActivity) context).userbtn.setOnClickListener(this);

	}

	/**
	 * kind must be getboxlist, getbanner or getapplist; any other value is fetched but then
	 * ignored. A parse error or a missing field ends the handling without any notice, and items
	 * added before it are kept.
	 */
	private void handlernet(final String kind, String url, String notice) {
		HandlerNet net = new HandlerNet(url, context, notice);
		net.setcomlistener(new HandlerNet.OnComPlate() {

			@Override
			public void complate(Object result) {

				if (result != null) {
					System.out.println(result.toString());
					try {
						JSONTokener jsonParser = new JSONTokener(
								result.toString());
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						System.out.println(result.toString());
						int code = person.getInt("result");
						if (code == 1) {
							if (kind.equals("getboxlist")) {
								JSONArray schoolarr = person
										.getJSONArray("list");
								for (int i = 0; i < schoolarr.length(); i++) {
									Obj_box obj = new Obj_box();
									JSONObject objjson = schoolarr
											.getJSONObject(i);
									obj.setId(objjson.getInt("id"));
									obj.setAppname(objjson.getString("appname"));
									obj.setType(objjson.getInt("type"));
									obj.setAppicon(objjson.getString("appicon"));
									obj.setTargetinfo(objjson.getString("targetinfo"));
									boxlist.add(obj);
								}
								
								// The adapter gets the whole boxlist, whose indexes match the grid
								// positions used by the click listener.
								gridview.setAdapter(new BoxAdapter(context, boxlist, sp));
								
							} else if (kind.equals("getbanner")) {
								ArrayList<HomeBanner.Guanggao> listImage = new ArrayList<HomeBanner.Guanggao>();
								JSONArray datalist = person
										.getJSONArray("list");

								listImage.clear();

								for (int i = 0; i < datalist.length(); i++) {
									JSONObject personchild = (JSONObject) datalist
											.get(i);
									HomeBanner.Guanggao gg = new HomeBanner.Guanggao();
									gg.setId(personchild.getInt("id"));
									gg.setimgurl(personchild
											.getString("imgurl"));
									gg.setLink(personchild.getString("weburl"));
									gg.setType(personchild.getInt("type"));	
									
									listImage.add(gg);
								}

								// A banner is built only when the reply lists at least one entry,
								// so an empty list leaves the banner frame untouched.
								if (listImage.size() > 0) {

									new HomeBanner(context, sp, guanggao, listImage);
								}
							} else if (kind.equals("getapplist")) {

								JSONArray datalist = person
										.getJSONArray("list");
								// The list is cleared before parsing so that each row's tag, the
								// loop index, matches its position in listapp.
								listapp.clear();
								for (int i = 0; i < datalist.length(); i++) {
									JSONObject personchild = (JSONObject) datalist
											.get(i);

									Obj_app obj = new Obj_app();
									obj.setId(personchild.getInt("id"));
									obj.setAppname(personchild
											.getString("appname"));
									obj.setApplogo(personchild
											.getString("applogo"));
									obj.setAppurl(personchild
											.getString("appurl"));

									listapp.add(obj);

									LinearLayout list = (LinearLayout) ((PublicActivity) context)
											.getLayoutInflater().inflate(
													R.layout.item_app, null);
									final ImageView logo = (ImageView) list
											.findViewById(R.id.appicon);
									String logostr = obj.getApplogo();
									// A logo is fetched only when its path is non-empty, relative
									// to the public service URL. Without a path, the row's image
									// view is left as inflated.
									if (logostr != null
											&& logostr.length() > 0) {
										new FQReceiveThread(
												context.getString(R.string.public_service_url)
														+ "/" + logostr,
												sp.data_path, i, new Handler() {
													public void handleMessage(
															Message msg) {

														if (msg.what == 1) {
															final Bitmap bitmap = (Bitmap) msg.obj;
															if (bitmap != null) {
																// A corner radius of half the width turns a square
																// logo into a circle; a bitmap 96 pixels wide gets a
																// radius of 48.
																logo.setImageBitmap(Utils
																		.toRoundCorner(
																				bitmap,
																				bitmap.getWidth() / 2));
															}

														}

													}
												}).start();
									}
									TextView appnametxt = (TextView) list
											.findViewById(R.id.appname);
									appnametxt.setText(obj.getAppname());

									// The tag is the autoboxed loop index, and Integer.hashCode
									// returns that value, so a click on row 3 reads back index 3
									// in listapp.
									list.setTag(i);
									list.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											int index = v.getTag().hashCode();
											Obj_app selobj = listapp.get(index);
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri.parse(selobj
													.getAppurl()));
											context.startActivity(intent);

										}
									});

									apphlistview.addView(list);

								}

								if (listapp.size() > 0) {
									applist.setVisibility(View.VISIBLE);
								}

							}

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

	@Override
	public void onClick(View v) {
		// The user screen opens only for the activity's userbtn. The constructor registers this
		// listener, so it exists only once the more page has been created.
		if (v == ((PublicActivity) context).userbtn) {

			Intent intent = new Intent();
			intent.putExtra("kind", "user");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);

		}

	}

}
