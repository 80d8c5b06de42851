/*
 * Final step of registration or password reset. It checks that both password fields are filled and
 * equal, then sends the phone number and the MD5 digest of the password to the "registe" or
 * "editpw" action, chosen by type. On result 1 it clears sp.player and shows an alert that offers
 * to log in. The meaning of result 2 depends on type.
 */
package com.raltenex.znyule.mainface.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.internal.OnAlertClickListener;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Login_setpw implements android.view.View.OnClickListener{
	private Context context;
	private SourcePanel sp; //全局变量
	private View v; //当前窗口
	private EditText passwordtxt; //注册密码
	private EditText passwordtxts; //确认注册密码
	private Button surebtn;
	
	private String type="regist";//当前状态，默认为注册
	private String phonenum; //手机号
	public Login_setpw(Context _context, SourcePanel _sp, View _v, String _type, String _phonenum) {
		context=_context;
		sp=_sp;
		v=_v;
		type=_type;
		phonenum=_phonenum;
		passwordtxt=(EditText)v.findViewById(R.id.setpw_pw);
		passwordtxts=(EditText)v.findViewById(R.id.setpw_rpw);
		surebtn=(Button)v.findViewById(R.id.setpw_handlerup);
		surebtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		final String pw=passwordtxt.getText().toString();
		String pws=passwordtxts.getText().toString();
		// Empty password, empty confirmation and mismatch are checked in that order; each shows
		// its own alert and stops the submit.
		if(pw.equals("")){
			Utils.showalert(context, "提示", "密码不能为空", "确定", null, null, null);
		}else if(pws.equals("")){
			Utils.showalert(context, "提示", "确认密码不能为空", "确定", null, null, null);
		}else if(!pw.equals(pws)){
			Utils.showalert(context, "提示", "密码和确认密码不一致", "确定", null, null, null);
		}else{
			String neturl="";
			// The register and edit URLs differ only in the action parameter.
			if(type.equals("regist")){
				neturl=context.getString(R.string.public_service_url)+"/api?action=registe&version="+sp.version+"&type=android&phone="+phonenum+"&password="+Utils.string2MD5(pw)+"&app=yule";
			}else if(type.equals("edit")){
				neturl=context.getString(R.string.public_service_url)+"/api?action=editpw&version="+sp.version+"&type=android&phone="+phonenum+"&password="+Utils.string2MD5(pw)+"&app=yule";
			}
			HandlerNet net=new HandlerNet(neturl,context, "正在提交服务器");
			net.setcomlistener(new HandlerNet.OnComPlate() {
				@Override
				public void complate(Object result) {
					try{
				    	JSONTokener jsonParser = new JSONTokener(result.toString());
				    	JSONObject person = (JSONObject) jsonParser.nextValue();
				    	System.out.println(person);
				    	int code=person.getInt("result");
				    	if(code==1){
				    		// Clears the shared player, so any earlier login held on sp is dropped
				    		// after the account changes.
				    		sp.player=null;
				    		// The listener finishes the PublicActivity host when the alert reports
				    		// a click.
				    		Utils.showalert(context, "提示", "操作成功，是否现在登陆?", "登陆", null, "取消", new OnAlertClickListener() {
								@Override
								public void OnClick(String clickbtnlabel) {
									((PublicActivity)context).finish();
								}
							});
				    	}else if(code==2){
				    		// Result 2 means the number is already registered in register mode,
				    		// and that no such account exists in edit mode.
				    		if(type.equals("regist")){
				    			Utils.showalert(context, "提示", "该号码已注册", "确定", null, null, null);
				    		}else if(type.equals("edit")){
				    			Utils.showalert(context, "提示", "不存在该账号", "确定", null, null, null);
				    		}
				    	}else{
				    		// Any other code, and any parse failure below, shows the same retry
				    		// toast.
				    		Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
				    	}
					}catch(Exception e){
						Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void handlererror() {
				}
			});
		}
	}

}
