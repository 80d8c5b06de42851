/*
 * Builds a popup of text rows, one per label in itembtnarr, above a cancel entry, and reports
 * which row was tapped. Each row is inflated from its own layout, tagged with its position and
 * added to the list container; the first row hides its divider line. Any tap dismisses the window
 * before calling OnImgCheckClickListener, passing the row index, or -1 for cancel. The constructor
 * ends by setting the content view, full width, wrapped height, focus, the animation style and the
 * background drawable.
 */
package com.raltenex.library.module;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltenex.library.R;

public class ButtomToWindow extends PopupWindow {
    private Activity context;
    private OnImgCheckClickListener onimgcheckclicklistener;
    private TextView cancelbtn;
    private View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == cancelbtn) {
                dismiss();
                if (onimgcheckclicklistener != null) {
                    onimgcheckclicklistener.OnButtonClick(-1);
                }
            }
        }
    };

    public ButtomToWindow(Activity _context, String[] itembtnarr, int[] selArr, OnImgCheckClickListener _onimgcheckclicklistener) {
        super(_context);
        context = _context;
        onimgcheckclicklistener = _onimgcheckclicklistener;
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.checkphoto, null);
        cancelbtn = (TextView) view.findViewById(R.id.photo_cancel);
        cancelbtn.setOnClickListener(onclick);

        LinearLayout itemlistview = (LinearLayout) view.findViewById(R.id.itemlistview);
        for (int i = 0; i < itembtnarr.length; i++) {
            LinearLayout itembtn = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_windowbtn, null);
            if (i == 0) {
                ImageView line = (ImageView) itembtn.findViewById(R.id.btw_line);
                line.setVisibility(View.GONE);
            }
            TextView itembtntxt = (TextView) itembtn.findViewById(R.id.btw_btn);
            itembtntxt.setText(itembtnarr[i]);
            itembtn.setTag(i);
            // When given, selArr supplies one text color per label and must be at least as long as
            // itembtnarr.
            if(selArr != null) {
                itembtntxt.setTextColor( selArr[i] );
            }
            
            itembtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The tag is the Integer set above, whose hashCode is its own value. So
                    // selindex equals the row position i, for example 2 for the third label.
                    int selindex = v.getTag().hashCode();
                    dismiss();
                    if (onimgcheckclicklistener != null) {
                        onimgcheckclicklistener.OnButtonClick(selindex);
                    }
                }
            });
            itemlistview.addView(itembtn);
        }
        setContentView(view);
        this.getBackground().setAlpha(100);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mystyle);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
    }

    /**
     * Receives the tapped row's 0-based index in itembtnarr order, or -1 for cancel, always after
     * the popup has been dismissed.
     */
    public interface OnImgCheckClickListener {
        void OnButtonClick(int index);
    }

}
