/*
 * Builds the same add / count / subtract row, but the count sits in a number-only EditText that
 * the user can type into. Button clicks change num and write it into the field. A TextWatcher then
 * parses every edit back into num and reports it to an optional OnNumChangeListener. The watcher
 * is attached last in control(), so the starting setText in initialise() produces no callback.
 * Every later setText, whether from setNum, a click or the watcher itself, runs afterTextChanged.
 * Negative entries are replaced, and so are numbers too large for an int, which re-enters the
 * watcher with the corrected text.
 */
package com.raltenex.library.module;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltenex.library.R;

public class AddAndSub_InputView extends LinearLayout {
    Context context;
    ImageView addButton, subButton;
    EditText editText;

    /**
     * Last accepted count. The watcher overwrites it with every parsable non-negative entry, and
     * an empty field sets it to 0.
     */
    int num;// 数量

    public AddAndSub_InputView(Context context) {
        super(context);
        this.context = context;
        this.num = 0;
        control();
    }

    public AddAndSub_InputView(Context context, int num) {
        super(context);
        this.context = context;
        this.num = num;
        control();
    }

    public AddAndSub_InputView(Context context, AttributeSet attrs) {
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
        editText = new EditText(context);

        addButton.setBackgroundResource(R.drawable.control_add);
        subButton.setBackgroundResource(R.drawable.control_jian);

        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(String.valueOf(num));
        editText.setTextSize( 14 );

        addButton.setLayoutParams(viewLayoutParams);
        subButton.setLayoutParams(viewLayoutParams);

        LayoutParams viewLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the input gets a fixed 80-pixel width; the image buttons stay WRAP_CONTENT.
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
        // Setting the text next runs the watcher, so setNum also reports the new count to the
        // listener; a negative value is turned into 0 there.
        this.num = num;
        editText.setText(String.valueOf(num));
    }

    /**
     * 获取数量
     * 
     * @return
     */
    public int getNum() {
        // An empty field reads as 0 here, matching the 0 the watcher stores in num for the same
        // case.
        if(null != editText.getText().toString() && !editText.getText().toString().equals("")) {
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
     * 设置加减、文本监听
     */
    private void setViewListener() {
        addButton.setOnClickListener(new OnButtonClickListener());
        subButton.setOnClickListener(new OnButtonClickListener());
        editText.addTextChangedListener(new OnTextChangeListener());
    }

    /**
     * 加减按钮点击
     */
    class OnButtonClickListener implements OnClickListener {

        /**
         * A successful click notifies the listener twice. setText first runs afterTextChanged,
         * which parses the new text into num and calls onNumChange; then the click itself calls
         * onNumChange with the same value. Example: with num 4, add sets the text to "5", the
         * watcher reports 5, and the click reports 5 again.
         */
        public void onClick(View v) {
            String numString = editText.getText().toString();
            if(numString != null && !numString.equals("")){
                if (v == addButton) {
                    // 数量自增
                    num++;
                    editText.setText(String.valueOf(num));
                    if (null != onNumChangeListener) {
                        onNumChangeListener.onNumChange(AddAndSub_InputView.this, num);
                    }
                } else if (v == subButton) {
                    if (num < 1) {
                        Toast.makeText(context, "数量至少为0", Toast.LENGTH_SHORT).show();
                    } else {
                        // 数量自减
                        num--;
                        editText.setText(String.valueOf(num));
                        if (null != onNumChangeListener) {
                            onNumChangeListener.onNumChange(AddAndSub_InputView.this, num);
                        }
                    }
                }
            }else{
                // The setText("0") below also runs the watcher, which reports 0 to the listener.
                num = 0;
                editText.setText("0");
            }            
        }
    }

    /**
     * 输入框文本相应
     */
    class OnTextChangeListener implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Example: typing "12" leaves num at 12 and reports 12. "-3" shows the toast and becomes
         * "0", which re-enters and reports 0. Clearing the field sets num to 0 and reports it
         * without changing the text.
         */
        public void afterTextChanged(Editable s) {
            String numString = s.toString();
            if(numString != null && !numString.equals("")){
                int numInt;
                try {
                    numInt = Integer.parseInt(numString);
                } catch (NumberFormatException e) {
                    // A number past int's range puts the last count back, which re-enters here.
                    editText.setText(String.valueOf(num));
                    return;
                }
                if (numInt < 0) {
                    Toast.makeText(context, "数量至少为0", Toast.LENGTH_SHORT).show();
                    // Re-enters afterTextChanged with "0", which takes the else branch below and
                    // stores 0.
                    editText.setText("0");
                } else {
                    // Keeps the cursor behind the last digit after each accepted change, including
                    // text set by the buttons.
                    editText.setSelection(editText.getText().toString().length());
                    num = numInt;
                    if (null != onNumChangeListener) {
                        onNumChangeListener.onNumChange(AddAndSub_InputView.this, num);
                    }
                }
            }else{
                // The field is left empty; only num and the listener see 0.
                num = 0;
                if (null != onNumChangeListener) {
                    onNumChangeListener.onNumChange(AddAndSub_InputView.this, num);
                }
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
