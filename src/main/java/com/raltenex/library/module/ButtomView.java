/*
 * Builds a row of equally wide tabs, each a picture over its label, and passes a tap on any tab to
 * the one listener.
 */
package com.raltenex.library.module;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The bottom tab bar: one item a TabbtnObj, its picture over its label, tagged with its index.
 */
public class ButtomView extends LinearLayout {
	private OnItemSelectListener onItemSelectListener = null;

	public ButtomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void initTabBtn(List<TabbtnObj> tablist) {
		// Earlier tabs are dropped first, so calling this again rebuilds the bar from the new
		// list.
		removeAllViews();
		for (int i = 0; i < tablist.size(); i++) {
			TabbtnObj obj = tablist.get(i);
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(VERTICAL);
			item.setGravity(Gravity.CENTER);
			ImageView img = new ImageView(getContext());
			img.setImageResource(obj.getBtnbg());
			// The picture gets all the height the label leaves.
			item.addView(img, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
			TextView label = new TextView(getContext());
			label.setText(obj.getLabel());
			label.setTextColor(obj.getLabelcolor());
			item.addView(label);
			// The listener gets the tab view itself, so its position is read back from this
			// Integer tag.
			item.setTag(i);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is read at tap time, so it may be set before or after the tabs
					// are built.
					if (onItemSelectListener != null) {
						onItemSelectListener.OnSelect(v);
					}
				}
			});
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		onItemSelectListener = listener;
	}

	public interface OnItemSelectListener {
		public void OnSelect(View v);
	}

	public static class TabbtnObj {
		/**
		 * A drawable resource id, given to setImageResource.
		 */
		private int btnbg;
		private String label;
		/**
		 * Colours the label by state, as setTextColor takes it.
		 */
		private ColorStateList labelcolor;

		public int getBtnbg() {
			return btnbg;
		}

		public void setBtnbg(int btnbg) {
			this.btnbg = btnbg;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public ColorStateList getLabelcolor() {
			return labelcolor;
		}

		public void setLabelcolor(ColorStateList labelcolor) {
			this.labelcolor = labelcolor;
		}
	}
}
