/*
 * Builds a horizontal row of an add image, a count label and a subtract image, and keeps an int
 * count in step with the label. Each constructor sets num before calling control(), because
 * initialise() writes num into the label. control() then creates the children, adds them in that
 * order, and only then attaches the click listeners, since those listeners compare the clicked
 * view with the button fields. A click on add raises the count and a click on subtract lowers it,
 * never below 0, and each change that goes through is reported to an optional OnNumChangeListener.
 */
package com.raltenex.library.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.R;

public class AddAndSubView extends LinearLayout {
	Context context;
	ImageView addButton, subButton;
	TextView editText;

	/**
	 * The count that clicks change. setNum and the clicks also write it to the label, while getNum
	 * parses the label instead of reading this field.
	 */
	int num;// 数量

	public AddAndSubView(Context context) {
		super(context);
		this.context = context;
		this.num = 0;
		control();
	}

	public AddAndSubView(Context context, int num) {
		super(context);
		this.context = context;
		this.num = num;
		control();
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.num = 0;
		control();
	}

	private void control() {
		initialise();
		insertView();
		setViewListener();
	}

	// 初始化一些属性
	private void initialise() {
		LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		addButton = new ImageView(context);
		subButton = new ImageView(context);
		editText = new TextView(context);

		addButton.setBackgroundResource(R.drawable.control_add);
		subButton.setBackgroundResource(R.drawable.control_jian);

		editText.setText(String.valueOf(num));
		editText.setTextSize( 14 );

		addButton.setLayoutParams(viewLayoutParams);
		subButton.setLayoutParams(viewLayoutParams);

		LayoutParams viewLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Only the label gets a fixed width, 80 pixels; the two buttons keep WRAP_CONTENT.
		viewLayoutParam.width = 80;
		editText.setLayoutParams(viewLayoutParam);
		editText.setPadding(10, 0, 0, 10);
		editText.setGravity(Gravity.CENTER);

	}

	private void insertView() {
		addView(addButton);
		addView(editText);
		addView(subButton);
	}

	/**
	 * 设置初始数量
	 */
	public void setNum(int num) {
		this.num = num;
		editText.setText(String.valueOf(num));
	}

	/**
	 * 获取数量
	 * 
	 * @return
	 */
	public int getNum() {
		if(null != editText.getText().toString()) {
			return Integer.parseInt(editText.getText().toString());
		}
		return 0;
		
	}

	/**
	 * 设置字体大小
	 * 
	 * @param spValue
	 */
	public void setTextSize(int spValue) {
		editText.setTextSize( spValue );
	}

	/**
	 * 设置按钮背景图
	 */
	public void setButtonBgResource(int addBtnResource, int subBtnResource) {
		addButton.setBackgroundResource(addBtnResource);
		subButton.setBackgroundResource(subBtnResource);
	}

	/**
	 * 设置按钮背景色
	 */
	public void setButtonBgColor(int addBtnColor, int subBtnColor) {
		addButton.setBackgroundColor(addBtnColor);
		subButton.setBackgroundColor(subBtnColor);
	}

	/**
	 * 设置数量变化监听
	 */
	OnNumChangeListener onNumChangeListener;

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	/**
	 * 设置加减监听
	 */
	private void setViewListener() {
		addButton.setOnClickListener(new OnButtonClickListener());
		subButton.setOnClickListener(new OnButtonClickListener());
	}

	/**
	 * 加减按钮点击
	 */
	class OnButtonClickListener implements OnClickListener {

		/**
		 * Both buttons share this listener and are told apart by identity. Example: with num 2,
		 * add gives 3 and calls onNumChange(this, 3); subtract at num 0 only shows the minimum-0
		 * toast and leaves num and the label unchanged. An empty label resets num and the text to
		 * 0 without notifying the listener.
		 */
		public void onClick(View v) {
			String numString = editText.getText().toString();
			if(numString != null && !numString.equals("")){
				if (v == addButton) {
					// 数量自增
					num++;
					editText.setText(String.valueOf(num));
					if (null != onNumChangeListener) {
						onNumChangeListener.onNumChange(AddAndSubView.this, num);
					}
				} else if (v == subButton) {
					if (num < 1) {
						Toast.makeText(context, "数量至少为0", Toast.LENGTH_SHORT).show();
					} else {
						// 数量自减
						num--;
						editText.setText(String.valueOf(num));
						if (null != onNumChangeListener) {
							onNumChangeListener.onNumChange(AddAndSubView.this, num);
						}
					}
				}
			}else{
				num = 0;
				editText.setText("0");
			}			
		}
	}

	/**
	 * 数量变化接口
	 */
	public interface OnNumChangeListener {
		public void onNumChange(View view, int num);
	}

}
