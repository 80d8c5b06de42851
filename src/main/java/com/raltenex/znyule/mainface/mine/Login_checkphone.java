/*
 * Runs the phone-verification step. It sends an SMS code through HandlerSms, then submits the
 * typed code together with the purpose passed in type. A send click starts a countdown on the code
 * button using handler and timeRun, and the button stays unclickable until the count reaches zero.
 * Call ondestroy when the screen goes away so the SMS helper is unregistered.
 */
package com.raltenex.znyule.mainface.mine;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltenex.library.common.Utils;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.HandlerSms;
import com.raltenex.znyule.common.SourcePanel;

public class Login_checkphone implements android.view.View.OnClickListener{
	private Context context;
	private SourcePanel sp; //全局变量
	private View v; //上级窗口
	private EditText phonetxt;
	private EditText codetxt;
	private Button codebtn;
	private Button nextbtn;
	
	/**
	 * The default is replaced by the constructor's _type argument.
	 */
	private String type="regist"; //获取验证码的用途，默认为注册
	private HandlerSms sms;
	public Login_checkphone(Context _context, SourcePanel _sp, View _v, String _type){
		context=_context;
		sp=_sp;
		v=_v;
		type=_type;
		sms=new HandlerSms(context, sp);
		phonetxt=(EditText)v.findViewById(R.id.check_phone);
		codetxt=(EditText)v.findViewById(R.id.check_code);
		codebtn=(Button)v.findViewById(R.id.check_getcode);
		nextbtn=(Button)v.findViewById(R.id.check_handlerup);
		
		codebtn.setOnClickListener(this);
		nextbtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The phone text is read before either branch because both buttons validate it the same
		// way.
		String phonestr=phonetxt.getText().toString();
		if(v==codebtn){ //发送验证码
			if(phonestr.length()==0){
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			}else if(!Utils.isphonenum(phonestr)){
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}else{
				// Removing any pending tick before posting a new one keeps a single countdown
				// chain running.
				handler.removeCallbacks(timeRun); //先清空handler中的任务
				// The first tick comes one second after the click, so the label first reads 59.
				handler.postDelayed(timeRun, 1000);
				sms.sendcode(phonestr);
				codebtn.setClickable(false);
			}
		}else if(v==nextbtn){
			String codestr=codetxt.getText().toString();
			
			if(phonestr.length()==0){
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			}else if(!Utils.isphonenum(phonestr)){
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}else if(codestr.length()==0){
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			}else{
				// The result of the check and any screen change are handled inside HandlerSms.
				sms.checkcode(phonestr, codestr, type);
			}
		}
	}
	/** the screen has gone: the SMS helper hears no more events */
	public void ondestroy(){
		sms.unregister();
	}
	private Handler handler = new Handler();
	/**
	 * Seconds left before another code can be requested. Each tick lowers it by one, so the count
	 * reaches zero on the 60th tick, about a minute after the click.
	 */
	private int currenttime=60;
	private Runnable timeRun = new Runnable() {         
         public void run() {
            currenttime--;
            codebtn.setText(String.valueOf(currenttime)+"后可重新获取");
            // At zero the counter goes back to 60 so the next send starts a full countdown.
            if(currenttime==0){ //状态还原
            	currenttime=60;
            	handler.removeCallbacks(timeRun);
            	codebtn.setText("发送验证码");
            	codebtn.setClickable(true);
            }else{
            	// The runnable reposts itself each second until the count hits zero.
            	handler.postDelayed(timeRun, 1000); 
            }
         }
	};  
}
