/*
 * Runs a keyword search and shows the results as rows in a pull-to-refresh list. The constructor
 * fetches the first page and a pull at the end fetches more, both through handlerdate. Paging
 * sends the number of rows already loaded as the offset. Every returned row is saved or updated in
 * the local store on sp.his before it is added to the list and drawn.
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
import com.raltenex.library.common.Utils;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.Obj_xiaohua;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Search_resultView implements View.OnClickListener {
	private Context context;
	private LinearLayout listview;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;

	private SourcePanel sp;
	private ArrayList<Obj_xiaohua> xiaohualist = new ArrayList<Obj_xiaohua>();

	public Search_resultView(Context _context, View v,
			SourcePanel _sp,final String keyword) {
		context = _context;

		sp = _sp;

		listview = (LinearLayout) v.findViewById(R.id.homelistview);

		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.home_scrollview);
		// Only a pull past the end of the list starts a refresh, and that refresh is used to load
		// more.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mScrollView = mPullRefreshScrollView.getRefreshableView();

		// The offset is read when the pull happens: after a first page of 20 rows, the next
		// request asks for currentnum=20.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (!mPullRefreshScrollView.isHeaderShown()) {
							// 判断是加载更多
							handlerdate(
									context.getString(R.string.service_url)
											+ "/api?action=search_xiaohua&type=android&version="
											+ sp.version
											+ "&keyword="
											+Utils.chinesetonet(keyword)
											+ "&currentnum="
											+ xiaohualist.size(),
									"handlersearch", "正在加载更多");

						}

					}
				});
		// The first request is made while the list is empty, so it always asks from offset 0.
		handlerdate(context.getString(R.string.service_url)
				+ "/api?action=search_xiaohua&type=android&version="
				+ sp.version // 接口版本号
				+ "&keyword="+Utils.chinesetonet(keyword)
				+ "&currentnum=" + xiaohualist.size(), "handlersearch",
				"正在搜索");

	}

	private void handlerdate(String neturl, final String kind, String notice) {
		HandlerNet net = new HandlerNet(neturl, context, notice);
		net.setcomlistener(new HandlerNet.OnComPlate() {

			@Override
			public void complate(Object result) {
				// The refresh indicator is cleared before the result is checked, and again in
				// handlererror, so it stops on success, on failure and on a null result.
				mPullRefreshScrollView.onRefreshComplete();

				if (result != null) {

					System.out.println(result.toString());
					try {
						JSONTokener jsonParser = new JSONTokener(
								result.toString());
						JSONObject person = (JSONObject) jsonParser
								.nextValue();

						System.out.println("initnotice====" + result.toString());
						int code = person.getInt("result");
						if (code == 1) {

							if (kind.equals("handlersearch")) {
								JSONArray datalist = person
										.getJSONArray("list");

								for (int i = 0; i < datalist.length(); i++) {
									JSONObject rs = (JSONObject) datalist.get(i);

									Obj_xiaohua xiaohua = new Obj_xiaohua();
									xiaohua.setId(rs.getInt("id"));
									xiaohua.setContent(rs.getString("content"));


									xiaohua.setImg(rs
											.getString("img"));

									xiaohua.setUrl(rs.getString("url"));

									xiaohua.setTime(rs.getString("time"));
									xiaohua.setAddtime(rs.getDouble("addtime"));
									xiaohua.setC_love(rs.getInt("c_love"));
									xiaohua.setC_pinglun(rs.getInt("c_pinglun"));

									// Works as an upsert keyed on the row id: the row is inserted
									// when table_xiaohua has no row with that xid yet, and updated
									// otherwise.
									if (!sp.his
											.checkhas(
													"select * from table_xiaohua where xid="
															+ xiaohua.getId(),
													null)) {
										sp.his.setxiaohua(xiaohua);
									} else {
										sp.his.updatexiaohua(xiaohua);
									}

									// Rows are appended in reply order and never cleared here, so
									// the list size stays equal to the offset sent by the next
									// load.
									xiaohualist.add(xiaohua);
									new XHList_item(context, listview, sp,
											xiaohua, true);
								}

							}

						} else {
							// Any result other than 1 shows the server's msg. A JSON error
							// shows a failure notice.
							String msg = person.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}

					} catch (Exception e) {
						// Rows added before the error stay on screen and count toward the next
						// offset.
						Toast.makeText(context, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();

					}

				}

			}

			@Override
			public void handlererror() {
				mPullRefreshScrollView.onRefreshComplete();

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

}
