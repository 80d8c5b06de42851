/*
 * Runs the home screen's four-page pager. Header tabs and pager swipes both lead to handlertab,
 * which whitens the selected tab and builds that page's list controller the first time the page is
 * shown. Pages 0 to 2 get an XHList_net for "all", "text" and "img", and page 3 gets an
 * XHList_local. The search header opens PublicActivity with kind "handlersearch". The context must
 * be a PublicActivity, because the tab views are looked up in its head_home view.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

import java.util.ArrayList;

public class Home implements
		android.view.View.OnClickListener {
	private SourcePanel sp;
	private Context context;
	private ArrayList<View> viewarr = new ArrayList<View>();
	private ViewPager mainface;

	// 滑动菜单
	private TextView tab_all;
	private TextView tab_txt;
	private TextView tab_img;
	private TextView tab_old;
	private LinearLayout search;
	private XHList_net allhome = null;
	private XHList_net texthome = null;
	private XHList_net imghome = null;
	private XHList_local localhome = null;

	public Home(Context _context, View v, SourcePanel _sp) {
		context = _context;
		sp = _sp;

		// The cast means a Context that is not a PublicActivity throws ClassCastException here,
		// before any listener is attached.
		tab_all = (TextView) ((PublicActivity) context).head_home
				.findViewById(R.id.head_tab_all);
		tab_txt = (TextView) ((PublicActivity) context).head_home
				.findViewById(R.id.head_tab_text);
		tab_img = (TextView) ((PublicActivity) context).head_home
				.findViewById(R.id.head_tab_img);
		tab_old = (TextView) ((PublicActivity) context).head_home
				.findViewById(R.id.head_tab_old);
		search = (LinearLayout) ((PublicActivity) context).head_home
				.findViewById(R.id.head_seach);

		
		search.setOnClickListener(this);
		tab_all.setOnClickListener(this);
		tab_txt.setOnClickListener(this);
		tab_img.setOnClickListener(this);
		tab_old.setOnClickListener(this);

		mainface = (ViewPager) v.findViewById(R.id.first_scrollview);
		// All four pages inflate the same list layout, and their order in viewarr is the page
		// index that handlertab and onClick use.
		View v0 = View.inflate(context, R.layout.xiaohua_list, null);
		View v1 = View.inflate(context, R.layout.xiaohua_list, null);
		View v2 = View.inflate(context, R.layout.xiaohua_list, null);
		View v3 = View.inflate(context, R.layout.xiaohua_list, null);
		viewarr.add(v0);
		viewarr.add(v1);
		viewarr.add(v2);
		viewarr.add(v3);

		mainface.setAdapter(pagerAdapter);
		// This listener also fires when onClick calls setCurrentItem, so a tab tap reaches
		// handlertab through here rather than directly.
		mainface.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int viewIndex) {
				handlertab(viewIndex);
			}
		});
		// The first page is colored and its list built explicitly here; without this call, page 0
		// stays empty and no tab is highlighted until the user changes page.
		handlertab(0);
	}

	// 界面管理
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewarr.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the container but stays in viewarr, so when the pager instantiates
			// the page again it reuses the same view with the list already built on it.
			container.removeView(viewarr.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int viewIndex) {
			container.addView(viewarr.get(viewIndex));
			return viewarr.get(viewIndex);
		}
	};

	// 处理顶部按钮
	private void handlertab(int index) {
		// Every tab is reset to grey before the selected one is set white, so exactly one tab is
		// white for an index from 0 to 3; any other index leaves all four grey.
		tab_all.setTextColor(0xffc2c2c2);
		tab_txt.setTextColor(0xffc2c2c2);
		tab_img.setTextColor(0xffc2c2c2);
		tab_old.setTextColor(0xffc2c2c2);

		if (index == 0) {
			tab_all.setTextColor(Color.WHITE);
			// Each controller is created once and kept in its field, so swiping back to a page
			// only recolors tabs and keeps that list's loaded state.
			if (allhome == null) {
				allhome = new XHList_net(context, viewarr.get(index), sp, "all");
			}
		} else if (index == 1) {
			tab_txt.setTextColor(Color.WHITE);
			if (texthome == null) {
				texthome = new XHList_net(context, viewarr.get(index), sp, "text");
			}
		} else if (index == 2) {
			tab_img.setTextColor(Color.WHITE);
			if (imghome == null) {
				imghome = new XHList_net(context, viewarr.get(index), sp, "img");
			}
		} else if (index == 3) {
			tab_old.setTextColor(Color.WHITE);
			if (localhome == null) {
				localhome = new XHList_local(context, viewarr.get(index), sp);
			}
		}
	}

//---点击事件---------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		
		if (v == tab_all) {
			mainface.setCurrentItem(0);
		} else if (v == tab_txt) {
			mainface.setCurrentItem(1);
		} else if (v == tab_img) {
			mainface.setCurrentItem(2);
		} else if (v == tab_old) {
			mainface.setCurrentItem(3);
		} else if (v != tab_old && v == search) {
			// Search is handled by PublicActivity, which is told through the "kind" extra which
			// screen to show.
			Intent intent = new Intent();
			intent.putExtra("kind", "handlersearch");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);
		}
	}
}
