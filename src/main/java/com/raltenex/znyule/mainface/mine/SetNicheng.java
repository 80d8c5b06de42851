/*
 * Edit-nickname screen. The field is prefilled with the current nickname when a player exists. On
 * confirm, the request is sent only when sp.checkunlogin(context, false) returns false. It carries
 * the nickname, encoded by Utils.chinesetonet, and the player's userid. On result 1 the nickname
 * on sp.player is updated from the field and the host activity finishes.
 */
package com.raltenex.znyule.mainface.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

import org.json.JSONObject;
import org.json.JSONTokener;

// 设置昵称
public class SetNicheng implements android.view.View.OnClickListener{
	private Context context; //上级窗口
	private SourcePanel sp;
	private EditText infotxt;
	private Button surebtn;
	
	public SetNicheng(Context context, View v, SourcePanel _sp) {
		this.context=context;
		sp=_sp;
		infotxt=(EditText)v.findViewById(R.id.nickname_info);
		surebtn=(Button)v.findViewById(R.id.nickname_surebtn);
		surebtn.setOnClickListener(this);
		// Without a player the field starts empty.
		if(sp.player!=null){    
			infotxt.setText(sp.player.getNickname());
		}
	}
	@Override
	public void onClick(View v) {
		// Clicks from any view other than surebtn are ignored.
		if(v==surebtn && !sp.checkunlogin(context,false)){
			String nicheng=infotxt.getText().toString();
			HandlerNet net=new HandlerNet(context.getString(R.string.public_service_url)+"/api?action=editnicheng&version="+sp.version+"&type=android&nickname="+Utils.chinesetonet(nicheng)+"&userid="+sp.player.getUserid(),context, "正在保存数据");
			net.setcomlistener(new HandlerNet.OnComPlate() {
				@Override
				public void complate(Object result) {
					// A null result shows nothing and leaves the screen open.
					if(result!=null){
						System.out.println(result.toString());
						try {
							JSONTokener jsonParser = new JSONTokener(result.toString());  
							JSONObject person = (JSONObject) jsonParser.nextValue();  
							System.out.println(result.toString());
							int code=person.getInt("result");
							if(code==1){
								// Takes the field's text at reply time as the new nickname.
								sp.player.setNickname(infotxt.getText().toString());
								Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
								((PublicActivity)context).finish();
							}else{
								// Any code other than 1 keeps the screen open so the user can
								// retry.
								Toast.makeText(context, "保存失败，请重试", Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){
							Toast.makeText(context, "错误", Toast.LENGTH_SHORT).show();
						}
						
					}
					
				}
	
				@Override
				public void handlererror() {
					
				}
			});
		}
	}

}
