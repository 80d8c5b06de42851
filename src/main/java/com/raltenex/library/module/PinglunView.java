/*
 * Shows a full-width popup where the user types a comment, and reports the outcome through
 * OnPinglunListener. The constructor inflates the layout, focuses the text field and raises the
 * soft keyboard after a short delay. One shared click listener serves both the confirm button and
 * the root scroll view. Confirm hands over non-empty text, and a tap on the root cancels. A null
 * listener is allowed, and then the popup only closes.
 */
package com.raltenex.library.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class PinglunView extends PopupWindow {
	private EditText infotxt;
	private Activity context;
	private OnPinglunListener onpinglunlistener;
	private ScrollView contentview;
	private TextView surebtn;

	/**
	 * OnComple receives the entered text, which is never empty. OnCancel fires when the root view
	 * is tapped.
	 */
	public interface OnPinglunListener {
		void OnComple(String str);
		void OnCancel();
	}

	public PinglunView(Activity _context, OnPinglunListener _onpinglunlistener) {
		super(_context);
		this.context = _context;
		this.onpinglunlistener = _onpinglunlistener;

		this.contentview = (ScrollView) LayoutInflater.from(this.context).inflate(R.layout.pinglun, null);
		this.infotxt = (EditText) contentview.findViewById(R.id.pinglun_txt);
		// Focus is taken in the constructor, before the popup is shown, so the field is the target
		// once the keyboard appears.
		infotxt.setFocusable(true);
		infotxt.setFocusableInTouchMode(true);
		infotxt.requestFocus();
		// 确定
		this.surebtn = (TextView) contentview.findViewById(R.id.pinglun_surebtn);
		surebtn.setOnClickListener(onclick);
		contentview.setOnClickListener(onclick);
		this.setContentView(contentview);
		this.getBackground().setAlpha(100);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup lets the EditText inside it receive keyboard input.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Show the soft keyboard once the popup has had time to appear
		final Timer timer = new Timer();
        // The task runs after 300 ms and cancels its own Timer first, so it runs once and the
        // timer thread ends.
        timer.schedule(new TimerTask(){
			public void run() {
			    timer.cancel();
			    InputMethodManager inputManager =
			        (InputMethodManager)infotxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.showSoftInput(infotxt, 0);}
        },300);
        
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the two views given this listener reach it, and comparing by identity picks the
			// branch.
			if (v  == surebtn) {
				if(infotxt.getText().toString().length()>0){
					// Dismissing first means the listener sees the popup already closed. The text
					// is still read from the field afterwards.
					dismiss();
					if (onpinglunlistener != null)
						onpinglunlistener.OnComple(infotxt.getText().toString());
				}else{
					// Empty input keeps the popup open and shows a short toast instead of calling
					// OnComple. Text made only of spaces passes, since the length is not trimmed.
					Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
				
			}else if (v  == contentview) {
				// Cancel is reported before dismiss, the reverse of the confirm path.
				if (onpinglunlistener != null)
					onpinglunlistener.OnCancel();
				dismiss();
			}
		}
	};

}
