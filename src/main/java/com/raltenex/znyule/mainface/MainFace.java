/*
 * Runs the main screen: a four-page ViewPager paired with a bottom tab bar. Choosing a tab and
 * swiping a page both end in turnto, which highlights the matching tab, sets the title and the
 * header buttons, and creates that page's controller the first time the page is shown. The label,
 * drawable, tab and page lists are all indexed by the same position 0 to 3, so they must keep the
 * same length and order. The context must be a PublicActivity, because turnto casts it to reach
 * the header views.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltenex.library.module.ButtomView;
import com.raltenex.library.module.PictruePickerWindow;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

import java.util.ArrayList;
import java.util.List;

public class MainFace implements View.OnClickListener {
	private Context context;
	private View v;
	private ViewPager mainface;
	/**
	 * One tab object per page. turnto changes these same objects and hands the list back to the
	 * bottom bar, so the entries are never replaced.
	 */
	private List<ButtomView.TabbtnObj> tablist = new ArrayList<ButtomView.TabbtnObj>();
	private String[] labelArr = { "首页", "热门", "社区", "更多" };
	private int[] selArr = null;
	private int[] unselArr = null;

	private int currentSelect = 0;

	private Resources resource = null;
	private ColorStateList selcsl = null;
	private ColorStateList csl = null;
	private View v0, v1, v2, v3;
	private ArrayList<View> viewarr = new ArrayList<View>();
	private ButtomView buttom;
	private TextView title;

	private SourcePanel sp;

	public MainFace(Context _context, SourcePanel _sp, View _v, TextView _title) {
		context = _context;
		title = _title;
		sp = _sp;
		v = _v;
		mainface = (ViewPager) v.findViewById(R.id.main_scrollview);
		selArr = new int[] { R.drawable.index_sel0, R.drawable.index_sel1,
				R.drawable.index_sel2, R.drawable.index_sel3 };
		unselArr = new int[] { R.drawable.index_unsel0, R.drawable.index_unsel1,
				R.drawable.index_unsel2, R.drawable.index_unsel3 };

		resource = context.getResources();
		selcsl = resource.getColorStateList(R.color.color_green26bba8);
		csl = resource.getColorStateList(R.color.color_black66);

		// Every tab starts unselected with the grey color list; turnto(0) at the end of the
		// constructor sets the first highlight.
		for (int i = 0; i < selArr.length; i++) {
			ButtomView.TabbtnObj tbo = new ButtomView.TabbtnObj();
			tbo.setBtnbg(unselArr[i]);
			tbo.setLabel(labelArr[i]);
			tbo.setLabelcolor(csl);
			tablist.add(tbo);
		}

		v0 = View.inflate(context, R.layout.main_first, null);
		v1 = View.inflate(context, R.layout.main_second, null);
		v2 = View.inflate(context, R.layout.main_third, null);
		v3 = View.inflate(context, R.layout.main_five, null);
		
		

		viewarr.add(v0);
		viewarr.add(v1);
		viewarr.add(v2);
		viewarr.add(v3);
		
		// The adapter field is initialized before this constructor body runs, so it is already
		// non-null here.
		mainface.setAdapter(pagerAdapter);
		mainface.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				turnto(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		buttom = (ButtomView) v.findViewById(R.id.mainbuttom);
		buttom.initTabBtn(tablist);
		buttom.setOnItemSelectListener(new ButtomView.OnItemSelectListener() {
			@Override
			public void OnSelect(View v) {

				currentSelect = v.getTag().hashCode();
				// Moving the pager fires onPageSelected, which calls turnto, so the tab bar does
				// not call turnto itself.
				mainface.setCurrentItem(currentSelect);

			}
		});

		// ViewPager does not report the initial page through onPageSelected, so the first page is
		// set up by this explicit call. It must come after buttom is assigned, because turnto uses
		// it.
		turnto(0);
	}

	/**
	 * Each page object is the pre-inflated view itself, so isViewFromObject is an identity check
	 * and destroyItem only detaches a view that is kept for reuse.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewarr.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(viewarr.get(position));
			return viewarr.get(position);

		}

		@Override
		public int getCount() {
			return viewarr.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	/**
	 * A position outside 0 to 3 throws IndexOutOfBoundsException. The header buttons are first
	 * reset so that only head_usual shows, and then each branch shows its own. For example,
	 * where=2 shows writebtn and creates Luntan on v2, but only on the first visit.
	 */
	private void turnto(int where) {

		for (int i = 0; i < tablist.size(); i++) {
			tablist.get(i).setLabelcolor(csl);
			tablist.get(i).setBtnbg(unselArr[i]);
		}

		tablist.get(where).setLabelcolor(selcsl);
		tablist.get(where).setBtnbg(selArr[where]);

		buttom.initTabBtn(tablist);

		title.setText(labelArr[where]);

		((PublicActivity) context).writebtn.setVisibility(View.GONE);
		((PublicActivity) context).userbtn.setVisibility(View.GONE);
		((PublicActivity) context).head_home.setVisibility(View.GONE);
		((PublicActivity) context).head_usual.setVisibility(View.VISIBLE);
		if (where == 0) {
			((PublicActivity) context).head_home.setVisibility(View.VISIBLE);
			((PublicActivity) context).head_usual.setVisibility(View.GONE);
			if (home == null) {
				home = new Home(context, v0, sp);
			}

		} else if (where == 1) {
			if (hot == null) {

				hot = new Hot(context, v1, sp);
			}
		}

		else if (where == 2) {
			((PublicActivity) context).writebtn.setVisibility(View.VISIBLE);
			if (luntan == null) {

				luntan = new Luntan(context, v2, sp);
			}

		} else if (where == 3) {
			((PublicActivity) context).userbtn.setVisibility(View.VISIBLE);
			if (moreview == null) {
				moreview = new Moreview(context, v3, sp);
			}
		}

	}

	private Home home = null;
	private Hot hot = null;
	private Luntan luntan = null;
	private Moreview moreview = null;

	/**
	 * Only the community page gets a resume call, and only after a visit to page 2 has created it.
	 */
	public void onresume() {

		if (luntan != null) {
			luntan.onResume();
		}

	}

	@Override
	public void onClick(View v) {

	}

	public void handlerphoto(PictruePickerWindow.ObjLocalpic _picobj,
			ArrayList<PictruePickerWindow.ObjLocalpic> _selpicarr, int fromcode) {
	}

}
