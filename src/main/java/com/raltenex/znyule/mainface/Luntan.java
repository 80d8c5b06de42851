/*
 * Shows a feed of forum posts in a pull-to-refresh scroll view, building one inflated row per post
 * inside a LinearLayout rather than using an adapter. The constructor requests a first page,
 * pulling down asks for posts newer than bigid and pulling up for posts older than smallid, all
 * through handlerdate. handlerdate parses the JSON reply into Obj_luntan objects, keeps them in
 * listarr and passes each to initview. initview wires each row's share, comment, like, delete and
 * open actions, passing login state, the chosen post and picture lists through SourcePanel to
 * PublicActivity. onResume rebuilds every row from listarr when login state changes, since delete
 * visibility depends on the current user.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.PullToRefreshBase;
import com.raltenex.library.PullToRefreshScrollView;
import com.raltenex.library.common.EmojiParser;
import com.raltenex.library.common.FQReceiveThread;
import com.raltenex.library.common.HandlerNet;
import com.raltenex.library.common.Utils;
import com.raltenex.library.internal.OnAlertClickListener;
import com.raltenex.library.module.GridView_noscroll;
import com.raltenex.library.obj.ObjImg;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.adapter.ImgAdapter;
import com.raltenex.znyule.common.SourcePanel;
import com.raltenex.znyule.internal.OnPLListener;
import com.raltenex.znyule.obj.Obj_luntan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Luntan implements View.OnClickListener {

	/**
	 * Context is cast to PublicActivity in several places, so this class must be built with that
	 * activity.
	 */
	private Context context;
	private LinearLayout listview;
	private SourcePanel sp;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	
	/**
	 * Posts in on-screen order, top first; onResume rebuilds the rows from this list.
	 */
	private ArrayList<Obj_luntan> listarr = new ArrayList<Obj_luntan>();
	// newest and oldest loaded post ids, used for paging requests
	private int bigid = -1;
	private int smallid = -1;
	/**
	 * Whether a user was logged in when the rows were last built; onResume compares it with
	 * sp.player to decide on a rebuild.
	 */
	private boolean isplayer = false;
	
	public Luntan(final Context _context,View v,SourcePanel _sp){
		context=_context;
		sp=_sp;
		isplayer = sp.player != null;

		((PublicActivity)context).writebtn.setOnClickListener(this);
		
		listview= (LinearLayout) v.findViewById(R.id.homelistview);
		
		mPullRefreshScrollView =(PullToRefreshScrollView) v.findViewById(R.id.home_scrollview);
		// BOTH enables pull-down and pull-up; the listener tells them apart with isHeaderShown.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (mPullRefreshScrollView.isHeaderShown()){
					// Pull-down sends ttype=1 with bigid and is handled as "getnewdate", so
					// results are prepended.
					handlerdate(context.getString(R.string.service_url)+"/api?action=getluntan&ttype=1&type=android&version="+sp.version+"&id="+bigid,"getnewdate","");
				}else{
					// Pull-up sends ttype=0 with smallid and is handled as "getmoredate", so
					// results are appended.
					handlerdate(context.getString(R.string.service_url)+"/api?action=getluntan&ttype=0&type=android&version="+sp.version+"&id="+smallid,"getmoredate","");
				}
			}
		});
		
		// The first load sends ttype=2 with bigid still -1 and goes through the append path, which
		// sets both bigid and smallid; it is the only list request that passes a progress notice.
		handlerdate(context.getString(R.string.service_url)+"/api?action=getluntan&ttype=2&type=android&version="+sp.version+"&id="+bigid,"getmoredate","正在获取数据");
	}

	/**
	 * kind decides how the reply's list is merged: "getmoredate" appends and "getnewdate"
	 * prepends; any other kind is parsed and then ignored.
	 */
	private void handlerdate(String neturl,final String kind,String notice){

		HandlerNet net=new HandlerNet(neturl,context,notice);
		net.setcomlistener(new HandlerNet.OnComPlate() {
			@Override
			public void complate(Object result) {
				// Ends the refresh indicator on every reply, including null or unparsable ones, so
				// the pull header does not stay open.
				mPullRefreshScrollView.onRefreshComplete();
				if(result!=null){
					System.out.println(result.toString());
					try {
						JSONTokener jsonParser = new JSONTokener(result.toString());
						JSONObject person = (JSONObject) jsonParser.nextValue();// 此时获得的是JSON中的对象对象
						System.out.println("initnotice===="+result.toString());
						int code=person.getInt("result");
						// Only result 1 is acted on; other codes are ignored silently, and a parse
						// error or missing field shows a toast while posts parsed before the error
						// stay added.
						if(code==1){
							if(kind.equals("getmoredate")){
								JSONArray datalist=person.getJSONArray("list");
								
								for(int i=0;i<datalist.length();i++){
									JSONObject rs = (JSONObject) datalist.get(i);
									Obj_luntan luntan = new Obj_luntan();
									luntan.setId(rs.getInt("id"));
									luntan.setMsg(rs.getString("msg"));
									luntan.setImg(rs.getString("img"));
									luntan.setAddtime( rs.getDouble("addtime") );
									luntan.setUserid(rs.getInt("userid"));
									luntan.setAvatar( rs.getString("avatar") );
									luntan.setNickname( rs.getString("nickname") );
									luntan.setC_pinglun(rs.getInt("c_pinglun"));
									luntan.setC_love(rs.getInt("c_love"));
									
									// bigid is taken from the first entry only while unset, so
									// later older pages never move it; smallid follows the last
									// entry of each page. Example: ids 50 down to 41 set bigid 50
									// and smallid 41, and the next pull-up sends id=41.
									if(i==0){
										if(bigid==-1){
											bigid = luntan.getId();
										}
									}
									// An empty list leaves both ids unchanged.
									if(i == datalist.length()-1){
										smallid=luntan.getId();
									}
									listarr.add(luntan);
									initview(luntan,true);
								}
							}else if(kind.equals("getnewdate")){
								
								JSONArray datalist=person.getJSONArray("list");
								for(int i=0;i<datalist.length();i++){
									JSONObject rs = (JSONObject) datalist.get(i);
									Obj_luntan luntan = new Obj_luntan();
									luntan.setId(rs.getInt("id"));
									luntan.setMsg(rs.getString("msg"));
									luntan.setImg(rs.getString("img"));
									luntan.setAddtime( rs.getDouble("addtime") );
									luntan.setUserid(rs.getInt("userid"));
									luntan.setAvatar( rs.getString("avatar") );
									luntan.setNickname( rs.getString("nickname") );
									luntan.setC_pinglun(rs.getInt("c_pinglun"));
									luntan.setC_love(rs.getInt("c_love"));
									
									// Each post is inserted at index 0 in listarr and the layout,
									// so the reply's last entry ends on top and its id becomes
									// bigid; a reply of 51, 52, 53 shows 53, 52, 51 above 50 and
									// sets bigid to 53.
									if(i == datalist.length()-1){
										bigid=luntan.getId();
									}
									listarr.add(0,luntan);
									initview(luntan,false);
								}
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void handlererror() {
				mPullRefreshScrollView.onRefreshComplete();
			}
		});


	}
	
	/**
	 * isadd true appends the row at the bottom, false inserts it at the top, matching where the
	 * caller put the post in listarr.
	 */
	private void initview(final Obj_luntan luntan,boolean isadd){
		final View itemview = View.inflate(context, R.layout.item_luntan, null);
		
		if(isadd){
			listview.addView(itemview);
		}else{
			listview.addView(itemview,0);
		}
		
		TextView lt_name=(TextView) itemview.findViewById(R.id.item_lt_nickname);
		TextView lt_time=(TextView) itemview.findViewById(R.id.item_lt_time);
		TextView contexttxt=(TextView) itemview.findViewById(R.id.item_lt_info);
		// An empty message hides the text view; otherwise emoji codes are parsed, turned into
		// expression spans and prefixed with two spaces.
		if(luntan.getMsg().length()>0){
			String unicode = EmojiParser.getInstance(context).parseEmoji(luntan.getMsg());
			SpannableString spannableString = Utils.getExpressionString(context, unicode);
			contexttxt.setText(TextUtils.concat("  ",spannableString));
		}else{
			contexttxt.setVisibility(View.GONE);
		}
		
		lt_name.setText(luntan.getNickname());
		// addtime is stored as a double and cast to long, dropping any fraction, before
		// formatting.
		lt_time.setText(Utils.getDateToString((long)luntan.getAddtime(), "yyyy年MM月dd日 HH:mm"));
		
		
		final ImageView avatar=(ImageView) itemview.findViewById(R.id.item_lt_avatar);
		String imgstr = luntan.getAvatar();
		if(imgstr!=null&&imgstr.length()>0){
			// The avatar is loaded on a background thread; the Handler binds to the looper of the
			// thread running initview, and only a message with what 1 and a non-null Bitmap is
			// shown, rounded with a radius of half its width.
			FQReceiveThread thread=new FQReceiveThread(context.getString(R.string.public_service_url)+"/"+imgstr,sp.data_path,0,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						Bitmap bitmap=(Bitmap) msg.obj;
						if(bitmap!=null){
							avatar.setImageBitmap(Utils.toRoundCorner(bitmap, bitmap.getWidth()/2));
						}
					}
				}
			});
			thread.start();
		}
		
		// img holds relative paths separated by "#"; empty segments are skipped, so "a.jpg##b.jpg"
		// gives two pictures and an empty string gives none.
		String[] imgarr=luntan.getImg().split("#");
		final ArrayList<ObjImg> picarr=new ArrayList<ObjImg>();
		for(int i=0;i<imgarr.length;i++){
			if(imgarr[i].length()>0){
				ObjImg obj = new ObjImg();
				// Picture URLs are built on service_url, while avatars use public_service_url.
				obj.setNeturl(context.getString(R.string.service_url)+"/"+imgarr[i]);
				picarr.add(obj);
			}
		}
		
		GridView_noscroll gridview=(GridView_noscroll) itemview.findViewById(R.id.item_lt_gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picture list is handed over through sp.piclistarr before starting the
				// viewer, with the tapped position as "index".
				sp.piclistarr = picarr;
				Intent intent = new Intent();
				intent.putExtra("kind", "bigimg");
				intent.putExtra("index", position);
				intent.setClass(context, PublicActivity.class);
				context.startActivity(intent);
				((PublicActivity)context).overridePendingTransition(R.anim.toptobuttom,0);
			}
		});
		
		// An adapter is set only when the post has pictures.
		if(picarr.size()>0){
			gridview.setAdapter(new ImgAdapter(context,picarr,sp));
		}

		
		final LinearLayout sharebtn = (LinearLayout) itemview.findViewById(R.id.xiaohua_share);
		final LinearLayout pinglunbtn = (LinearLayout) itemview.findViewById(R.id.xiaohua_pinglun);
		final LinearLayout lovebtn = (LinearLayout) itemview.findViewById(R.id.xiaohua_love);
		final TextView c_pinglun = (TextView) pinglunbtn.findViewById(R.id.xiaohua_pinglun_label);
		final ImageView c_icon =(ImageView) lovebtn.findViewById(R.id.xiaohua_love_icon);
		final ImageView del=(ImageView)itemview.findViewById(R.id.item_lt_del);
		// The delete icon is made visible only for the logged-in author of the post.
		if(sp.player != null && luntan.getUserid()==sp.player.getUserid()){
			del.setVisibility(View.VISIBLE);
		}
		
		// Every row starts with the unselected like icon; the selected icon appears only after a
		// like reply for this row.
		c_icon.setBackgroundResource(R.drawable.list_zan);
		final TextView c_love = (TextView) lovebtn.findViewById(R.id.xiaohua_love_label);
		
		// One listener serves the whole row and its buttons, told apart by view identity; the
		// itemview branch opens the post detail.
		View.OnClickListener handlerclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v==sharebtn){
					((PublicActivity)context).handlershare("幽默漫城", luntan.getMsg(), "http://www.downloads.example/app/app.apk", "", null);
				}else if(v == pinglunbtn){
					// Actions proceed only when sp.checkunlogin returns false.
					if(!sp.checkunlogin(context,false)){
						((PublicActivity)context).showpinglun("luntan", luntan.getId() , new OnPLListener() {
							@Override
							public void OnComple(int n_pinglun) {
								// The new comment count is stored, but the label is rewritten only
								// when it is above zero.
								luntan.setC_pinglun(n_pinglun);
								if(luntan.getC_pinglun()>0){
									c_pinglun.setText("评论("+luntan.getC_pinglun()+")");
								}
							}
						});
					}
				}else if(v == itemview){
					// The detail screen started with kind "luntan_info" reads the post from
					// sp.currentlt.
					sp.currentlt = luntan;
					
					Intent intent = new Intent();
					intent.putExtra("kind", "luntan_info");
					intent.setClass(context, PublicActivity.class);
					context.startActivity(intent);
				}else if(v==del){
					if(!sp.checkunlogin(context,false)){
						Utils.showalert(context, "提示", "继续操作将删除该贴，是否继续?", "删除", null,
								"取消", new OnAlertClickListener() {
							@Override
							public void OnClick(String clickbtnlabel) {
								// The choice is matched by its button label, so this string must
								// equal the label passed to showalert.
								if(clickbtnlabel.equals("删除")){
									
									HandlerNet net = new HandlerNet(context.getString(R.string.service_url)+"/api?action=delluntan&type=android&version="+sp.version+"&userid="+sp.player.getUserid()+"&id="+luntan.getId(), context, "正在删除");
									net.setcomlistener(new HandlerNet.OnComPlate() {
										@Override
										public void complate(Object result) {
											mPullRefreshScrollView.onRefreshComplete();
											if(result!=null){
												System.out.println(result.toString());
												try {
													JSONTokener jsonParser = new JSONTokener(result.toString());
													JSONObject person = (JSONObject) jsonParser.nextValue();// 此时获得的是JSON中的对象对象
													System.out.println("initnotice===="+result.toString());
													int code=person.getInt("result");
													if(code==1){
														// Removing from listarr as well as the layout keeps
														// a later onResume rebuild from bringing the post
														// back.
														listarr.remove(luntan);
														listview.removeView(itemview);
														Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
													}else{
														String msg=person.getString("msg");
														Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													}
												} catch (Exception e) {
													Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
												}
											}
										}
										@Override
										public void handlererror() {
										}
									});
									
								}
							}
						});
					}
				}else if(v==lovebtn){
					if(!sp.checkunlogin(context,false)){
						
						// userid is sent as 0 when no player is set.
						HandlerNet net = new HandlerNet(context.getString(R.string.service_url)+"/api?action=addlove&ttype=luntan&type=android&version="+sp.version+"&userid="+(sp.player!=null?sp.player.getUserid():0)+"&targetid="+luntan.getId(), context, "");
						net.setcomlistener(new HandlerNet.OnComPlate() {
							@Override
							public void complate(Object result) {
								mPullRefreshScrollView.onRefreshComplete();
								if(result!=null){
									System.out.println(result.toString());
									try {
										JSONTokener jsonParser = new JSONTokener(result.toString());
										JSONObject person = (JSONObject) jsonParser.nextValue();// 此时获得的是JSON中的对象对象
										System.out.println("initnotice===="+result.toString());
										int code=person.getInt("result");
										// Codes 1 and 2 both carry the new n_love count: 1 shows
										// the selected icon and colour, 2 restores the unselected
										// look and reverts the label to plain text at zero; any
										// other code shows the server's msg.
										if(code==1){
											int nlove=person.getInt("n_love");
											luntan.setC_love(nlove);
											if(luntan.getC_love()>0){
												c_love.setText("喜欢("+luntan.getC_love()+")");
											}
											c_love.setTextColor(0xff26BBA8);
											c_icon.setBackgroundResource(R.drawable.list_zan_sel);
										}else if(code==2){
											int nlove=person.getInt("n_love");
											luntan.setC_love(nlove);
											if(luntan.getC_love()>0){
												c_love.setText("喜欢("+luntan.getC_love()+")");
											}else{
												c_love.setText("喜欢");
											}
											c_love.setTextColor(0xff666666);
											c_icon.setBackgroundResource(R.drawable.list_zan);
										}else{
											String msg=person.getString("msg");
											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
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
		};
		itemview.setOnClickListener(handlerclick);
		sharebtn.setOnClickListener(handlerclick);
		pinglunbtn.setOnClickListener(handlerclick);
		lovebtn.setOnClickListener(handlerclick);
		del.setOnClickListener(handlerclick);
		
		// Labels are set only for counts above zero, so zero counts keep the layout's default
		// text.
		if(luntan.getC_love()>0){
			c_love.setText("喜欢("+luntan.getC_love()+")");
		}
		if(luntan.getC_pinglun()>0){
			c_pinglun.setText("评论("+luntan.getC_pinglun()+")");
		}
	}
	
	@Override
	public void onClick(View v) {
		// The write button on the activity opens the compose screen, kind "luntan_public", only
		// when checkunlogin returns false.
		if(v == ((PublicActivity)context).writebtn && !sp.checkunlogin(context,false)){
			Intent intent = new Intent();
			intent.putExtra("kind", "luntan_public");
			intent.setClass(context, PublicActivity.class);
			context.startActivity(intent);
		}
	}
	
	public void onResume() {
		// Rebuilds when login state changed in either direction: flips isplayer, clears the layout
		// and re-adds rows from listarr in order, which matches the top-to-bottom display order.
		if((sp.player!=null && !isplayer)||(sp.player==null&&isplayer)){
			isplayer = !isplayer;
			
			listview.removeAllViews();
			for(Obj_luntan luntan:listarr){
				initview(luntan,true);
			}
		}
	}
}
