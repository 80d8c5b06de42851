/*
 * Loads a "hot" list from the service and appends each entry as an XHList_item view to a
 * LinearLayout inside a pull-to-refresh scroll view that only pulls from the bottom. The
 * constructor sends the first gethot request with a progress notice. Each pull-up sends the same
 * request with currentnum set to the number of entries already loaded, so the server continues
 * from there. handlerdate runs the HandlerNet request, ends the refresh animation on success and
 * on error, then parses the JSON. On result 1 it appends entries; otherwise it shows the server's
 * message in a toast.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.raltenex.library.PullToRefreshBase;
import com.raltenex.library.PullToRefreshScrollView;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.Obj_xiaohua;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Hot implements android.view.View.OnClickListener {

	private SourcePanel sp;
	private Context context;

	private LinearLayout listview;
	/**
	 * The size of this list is the paging offset sent to the server; entries are only appended
	 * here, never removed.
	 */
	private ArrayList<Obj_xiaohua> xiaohualist = new ArrayList<Obj_xiaohua>();

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;

	public Hot(Context _context, View v, SourcePanel _sp) {
		context = _context;
		sp = _sp;

		listview = (LinearLayout) v.findViewById(R.id.homelistview);

		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.home_scrollview);
		// 只负责上拉加载
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// In PULL_FROM_END mode only the footer pulls, so this guard lets the
						// bottom pull-up load more.
						if (!mPullRefreshScrollView.isHeaderShown()) {
							// With 20 entries already loaded, the request ends in
							// "&currentnum=20".
							String url = context.getString(R.string.service_url)
									+ "/api?action=gethot&type=android&version="
									+ sp.version + "&currentnum="
									+ xiaohualist.size();
							handlerdate(url, "getmoredate", "");
						}								
					}
				});

		String url = context.getString(R.string.service_url)
				+ "/api?action=gethot&type=android&version=" + sp.version
				+ "&currentnum=" + xiaohualist.size();
		// Only this first load passes notice text to HandlerNet; later pull-up loads pass none.
		handlerdate(url, "getmoredate", "正在获取数据");
	}

	// 刷新
	private void handlerdate(String neturl, final String kind,
			String shownotice) {
		HandlerNet net = new HandlerNet(neturl, context, shownotice);
		net.setcomlistener(new HandlerNet.OnComPlate() {
			@Override
			public void complate(Object _obj) {
				// Ending the refresh first stops the footer animation even when the response is
				// null or fails to parse.
				mPullRefreshScrollView.onRefreshComplete();
				if (_obj != null) {
					System.out.println(_obj.toString());
					try {
						JSONTokener jsonParser = new JSONTokener(
								_obj.toString());
						// A top-level value that is not a JSON object throws ClassCastException,
						// which the catch below turns into a failure toast.
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						System.out.println("initnotice====" + _obj.toString());
						int code = person.getInt("result");
						if (code == 1) {
							if (kind.equals("getmoredate")) {
								// A missing or mistyped field throws partway through the loop;
								// entries before it stay both in xiaohualist and on screen.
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
									xiaohua.setC_pinglun(rs
											.getInt("c_pinglun"));
									xiaohualist.add(xiaohua);

									// The item is built only for its effect of adding its view to
									// listview; the instance is not kept.
									new XHList_item(context, listview, sp,
											xiaohua, true);
								}
							} else if (kind.equals("addlove")) {
							}
						} else {
							String msg = person.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						Toast.makeText(context, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void handlererror() {
				// On network error only the footer animation stops; the offset is unchanged, so
				// the next pull-up asks for the same page again.
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	}

	// 事件处理
	@Override
	public void onClick(View v) {

	}
}
