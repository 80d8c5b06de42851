/*
 * Shows the system and personal message tabs. Each tab switch first draws the messages stored
 * locally through HandlerInfoSql, restyles both tabs, and then requests that tab's list from the
 * server. When the reply succeeds, each message is saved with the tab's type, and the list is read
 * back from the store and redrawn. listmsg is the shared state between changeface and the network
 * callback, and showlistview rebuilds every row from it.
 */
package com.raltenex.znyule.mainface.mine;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.HandlerInfoSql;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.obj.ObjMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Mine_msg implements android.view.View.OnClickListener{
	/**
	 * Holds the rows currently drawn. It is replaced by each store query, never appended to.
	 */
	ArrayList<ObjMsg> listmsg=new ArrayList<ObjMsg>();
	private View v;
	private Context context;
	private SourcePanel sp;
	private HandlerInfoSql his;
	
	private TextView tab0;
	private TextView tab1;
	private LinearLayout listview; //列表
	public Mine_msg(Context _context, SourcePanel _sp, View _v){
		v=_v;
		context=_context;
		sp=_sp;
		// his has no initializer, so it is null at this point and the store is opened on
		// sp.data_path each time an instance is built.
		if(his==null){
			his=new HandlerInfoSql(sp.data_path);
		}
		tab0=(TextView)v.findViewById(R.id.notice_tab0);
		tab1=(TextView)v.findViewById(R.id.notice_tab1);
		listview=(LinearLayout)v.findViewById(R.id.notice_listview);
		
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
		
		// Opens on the system tab.
		changeface(0);
	}
	
	/**
	 * 0 selects "system" and 1 selects "person". Any other value loads the "person" rows from the
	 * store but leaves the styling alone and sends no request.
	 */
	private void changeface(int currentface){
		// the tab's stored messages show until the server's answer
		listmsg=his.getmsg("select * from msg_table where type=?", new String[]{currentface==0?"system":"person"});
		showlistview();
		if(currentface==0){
			tab0.setTextColor(context.getResources().getColorStateList(R.color.color_white));
			tab1.setTextColor(context.getResources().getColorStateList(R.color.color_black33));
			tab0.setBackgroundResource(R.drawable.noticecirclenull);
			tab1.setBackgroundResource(R.drawable.noticecirclerightblack);
			// The URL carries sp.player's userid, so a logged-in player must be set on sp.
			initdata("system",context.getString(R.string.public_service_url)+"/api?action=getmsg&version="+sp.version+"&type=android&msgtype=system&app=yule&userid="+sp.player.getUserid());
		}else if(currentface==1){
			tab1.setTextColor(context.getResources().getColorStateList(R.color.color_white));
			tab0.setTextColor(context.getResources().getColorStateList(R.color.color_black33));
			tab1.setBackgroundResource(R.drawable.noticecirclenull);
			tab0.setBackgroundResource(R.drawable.noticecircleleftblack);
			initdata("person",context.getString(R.string.public_service_url)+"/api?action=getmsg&version="+sp.version+"&type=android&msgtype=person&app=yule&userid="+sp.player.getUserid());
		}
	}
	//输出列表
	private void showlistview(){
		// All rows are cleared first, so redrawing after the server reply does not duplicate them.
		listview.removeAllViews();
		for(int i=0;i<listmsg.size();i++){
			ObjMsg msg=listmsg.get(i);
			// The inflater comes from the context cast to PublicActivity, so the host must be that
			// activity.
			LinearLayout list=(LinearLayout)((PublicActivity)context).getLayoutInflater().inflate(R.layout.item_notice, null);
			TextView title=(TextView)list.findViewById(R.id.itemnotice_type);
			TextView time=(TextView)list.findViewById(R.id.itemnotice_time);
			TextView info=(TextView)list.findViewById(R.id.itemnotice_info);
			title.setText(msg.getTitle());
			// The double addtime is truncated to long and formatted as a year-month-day date.
			time.setText(Utils.getDateToString((long)msg.getAddtime(), "yyyy-MM-dd"));
			info.setText(msg.getContent());
			listview.addView(list);
		}
	}
	
	private void initdata(final String type, String neturl){
		HandlerNet net=new HandlerNet(neturl, context, "正在获取信息");
		net.setcomlistener(new HandlerNet.OnComPlate() {
			@Override
			public void complate(Object result) {
				try{
			    	JSONTokener jsonParser = new JSONTokener(result.toString());  
			    	JSONObject person = (JSONObject) jsonParser.nextValue();  
			    	int code=person.getInt("result");
			    	// When the code is not 1, nothing is stored, but the list is still re-read and
			    	// redrawn below.
			    	if(code==1){
			    		JSONArray alertarr=person.getJSONArray("list");
			    		for(int i=0;i<alertarr.length();i++){
			    			JSONObject alertobj=alertarr.getJSONObject(i);
			    			ObjMsg objmsg=new ObjMsg();
			    			objmsg.setId(alertobj.getInt("id"));
			    			// The type comes from the tab that made the request, not from the
			    			// reply.
			    			objmsg.setType(type);
			    			objmsg.setTitle(alertobj.getString("title"));
			    			objmsg.setContent(alertobj.getString("content"));
			    			objmsg.setAddtime(alertobj.getDouble("addtime"));
			    			his.setmsg(objmsg);
			    		}
			    	}
			    	// Re-reading the store shows the previously stored messages together with
			    	// those just saved.
			    	listmsg=his.getmsg("select * from msg_table where type=?", new String[]{type});
			    	showlistview();
				}catch(Exception e){
					// A parse error or a missing key lands here; any messages saved before the
					// failure stay in the store.
					Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void handlererror() {
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v==tab0){
			changeface(0);
		}else if(v==tab1){
			changeface(1);
		}
	}
}
