/*
 * Sends and checks SMS verification codes through SMSSDK and turns its results into toasts and
 * screen changes. The constructor initialises the SDK and registers a listener that forwards each
 * event, result and payload as a Message to the handler, so the UI work runs on the looper of the
 * thread that built this object rather than on the SDK's callback thread. checkcode records the
 * phone number and type that the handler later puts into the intent for the kind setpw screen, so
 * it must come before a successful submit event arrives. The context must be a PublicActivity,
 * since the handler casts it.
 */
package com.raltenex.znyule.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.raltenex.library.common.openapi.ApiUtils;
import com.raltenex.znyule.PublicActivity;

public class HandlerSms {
	private Context context;
	private SourcePanel sp;
	private Intent intent = new Intent();
	private String phonenum;
	private String type;
	private EventHandler eh;
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds HandlerSms; that thread must have one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// a screen that has gone acts on no event
			if (((PublicActivity) context).isFinishing()) {
				return;
			}
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// Any result other than RESULT_COMPLETE means data is a Throwable.
			if (result == SMSSDK.RESULT_COMPLETE) {// 操作完成
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					Toast.makeText(context, "提交验证码成功", Toast.LENGTH_SHORT)
							.show();
					System.out.println("提交验证码成功");
					// The same intent object serves every success, so these extras overwrite those
					// left by any earlier submit.
					intent.putExtra("kind", "setpw");
					intent.putExtra("type", type);
					intent.putExtra("phonenum", phonenum);
					
					intent.setClass(context, PublicActivity.class);
					((PublicActivity)context).finish();
					context.startActivity(intent);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 验证码已发送
					Toast.makeText(context, "验证码已经发送", Toast.LENGTH_SHORT)
							.show();
					System.out.println("验证码已经发送");
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
					Toast.makeText(context, "获取国家列表成功", Toast.LENGTH_SHORT)
							.show();
					System.out.println(data.toString());
				}
			} else {
				((Throwable) data).printStackTrace();
				System.out.println();
				// The failure text depends only on which event failed: a failed submit reports a
				// wrong code, and anything else reports a failed send.
				Toast.makeText(context, event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE ? "验证码错误" : "验证码发送失败", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};
	public HandlerSms(Context _context,SourcePanel _sp){
		context = _context;
		sp = _sp;
		SMSSDK.initSDK(context, ApiUtils.sms_APP_ID, ApiUtils.sms_secret_key);
		eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}
	public void sendcode(String phonenum){
		SMSSDK.getVerificationCode("86", phonenum);
	}
	public void checkcode(String _phonenum, String code, String _type){
		phonenum = _phonenum;
		type = _type;
		SMSSDK.submitVerificationCode("86", _phonenum, code);
	}
	/** the screen that built this helper has gone: its events are no longer sent here */
	public void unregister(){
		SMSSDK.unregisterEventHandler(eh);
	}
}
