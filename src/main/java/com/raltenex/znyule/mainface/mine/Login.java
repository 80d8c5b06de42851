/*
 * Binds the login screen's widgets inside the given view and handles their clicks. The constructor
 * makes this object the click listener for the register link, the forget-password link and the
 * login button. It also prefills the fields from the username and password saved in sp.logininfo.
 * The two links open PublicActivity with kind "checkphone" and differ only in the type extra. A
 * login click checks the input, then sends the request through HandlerNet with an MD5 digest of
 * the password. On result code 1 it saves the credentials, builds sp.player from the reply, raises
 * sp.isreflushuserinfo and finishes the host activity.
 */
package com.raltenex.znyule.mainface.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.Player;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Login implements android.view.View.OnClickListener {
	private SourcePanel sp;
	private Context context;
	private View v;
	private TextView registbtn;
	private TextView forgetbtn;
	
	private EditText usernametxt; //用户名
	private EditText passwordtxt; //密码
	private Button loginbtn;
	public Login(Context _context, SourcePanel _sp, View _v){
		context=_context;
		sp=_sp;
		v=_v;
		registbtn=(TextView)v.findViewById(R.id.login_registe);
		forgetbtn=(TextView)v.findViewById(R.id.login_forgetpw);
		usernametxt=(EditText)v.findViewById(R.id.login_username);
		passwordtxt=(EditText)v.findViewById(R.id.login_password);
		loginbtn=(Button)v.findViewById(R.id.login_loginBtn);
		
		registbtn.setOnClickListener(this);
		loginbtn.setOnClickListener(this);
		forgetbtn.setOnClickListener(this);
		
		// Both keys default to "", so a first run with nothing saved leaves both fields blank.
		String username=sp.logininfo.getString("username", "");
		String password=sp.logininfo.getString("password", "");
		if(!TextUtils.isEmpty(username)){ //如果用户名不為空
			usernametxt.setText(username);
			// The password check is nested, so a saved password is shown only when a saved
			// username exists too.
			if(!TextUtils.isEmpty(password)){ //如果密码不为空
				passwordtxt.setText(password);
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v==registbtn){
			Intent intent=new Intent();
			intent.putExtra("kind", "checkphone");
			// "regist" and "edit" are the same two values Login_setpw branches on for its type
			// field.
			intent.putExtra("type", "regist");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);
		}else if(v==forgetbtn){
			Intent intent=new Intent();
			intent.putExtra("kind", "checkphone");
			intent.putExtra("type", "edit");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);
		}else if(v==loginbtn){
			String username=usernametxt.getText().toString();
			String password=passwordtxt.getText().toString();
			// The checks run in order: empty username, phone format, then empty password. The
			// first one that fails shows an alert and nothing is sent.
			if(username.equals("")){
				Utils.showalert(context, "提示", "用户名不能为空", "确定", null, null, null);
			}else if(!Utils.isphonenum(username)){
				Utils.showalert(context, "提示", "请输入正确的手机号码", "确定", null, null, null);
			}else if(password.length()==0){
				Utils.showalert(context, "提示", "请输入密码", "确定", null, null, null);
			}else{
				// The username goes into the query as typed, since it already passed the
				// phone-number check; the password goes only as its MD5 digest.
				HandlerNet net=new HandlerNet(context.getString(R.string.public_service_url)+"/api?action=login&version="+sp.version+"&type=android&appsign="+sp.signstr+"&username="+username+"&password="+Utils.string2MD5(password)+"&app=znshop",context, "正在登陆");
				net.setcomlistener(new HandlerNet.OnComPlate() {
					@Override
					public void complate(Object result) {
						try{
					    	JSONTokener jsonParser = new JSONTokener(result.toString());
					    	// A reply that is not a JSON object makes this cast throw, and the
					    	// catch below shows the generic retry toast.
					    	JSONObject person = (JSONObject) jsonParser.nextValue();
					    	System.out.println(person);
					    	// Result codes map as follows: 0 and 4 both mean wrong password, 1
					    	// success, 2 no such account, 3 signature error, and any other value
					    	// is the generic failure.
					    	int code=person.getInt("result");
					    	if(code==0){
					    		Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
					    	}else if(code==1){ //登陆成功
					    		// 保存用户名密码
					    		SharedPreferences.Editor editor=sp.logininfo.edit();
					    		// Saves the field texts as they are when the reply arrives, not
					    		// the values captured when the request was built.
					    		editor.putString("username", usernametxt.getText().toString());
					    		editor.putString("password", passwordtxt.getText().toString());
					    		editor.commit();
					    		
					    		// The reply must hold a "player" object with the keys phone,
					    		// username, userid and avator. A missing key throws into the catch
					    		// after the credentials have already been committed.
					    		JSONObject userinfo=person.getJSONObject("player");
					    		sp.player=new Player();
					    		sp.player.setEmailphone(userinfo.getString("phone"));
					    		sp.player.setNickname(userinfo.getString("username"));
					    		sp.player.setUserid(userinfo.getInt("userid"));
					    		sp.player.setAvatar(userinfo.getString("avator"));
					    		// The flag stays on the shared SourcePanel for code that reads it
					    		// after this activity finishes.
					    		sp.isreflushuserinfo=true;
					    		((PublicActivity)context).finish();
					    		
					    	}else if(code==2){
					    		Toast.makeText(context, "账号不存在", Toast.LENGTH_SHORT).show();
					    	}else if(code==3){
					    		Toast.makeText(context, "签名错误", Toast.LENGTH_SHORT).show();
					    	}else if(code==4){
					    		Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
					    	}else{
					    		Toast.makeText(context, "登陆错误，请重试", Toast.LENGTH_SHORT).show();
					    	}
						}catch(Exception e){
							Toast.makeText(context, "登陆错误，请重试", Toast.LENGTH_SHORT).show();
						}
					}
		
					// Network errors are not handled here, so no message is shown for them.
					@Override
					public void handlererror() {
					}
				});
			}
		}
	}
	

}
