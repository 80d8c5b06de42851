/*
 * Shows the local image paths from Utils.listAlldir as a grid popup and lets the user toggle up to
 * maxpicnum of them. The chosen items are returned through OnImgPickerClickListener. The
 * constructor builds one ObjLocalpic per path, marks those whose path matches an entry of
 * hasselpicarr, and puts them in selpicarr. For an item with no bitmap, PicAdapter shows a
 * placeholder and starts a ReceiveThread, which loads the file and posts it to handler with the
 * item's position. handler stores the bitmap at that position in picarr and refreshes the grid, so
 * the adapter and handler must keep sharing the same list.
 */
package com.raltenex.library.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.library.R;
import com.raltenex.library.common.Utils;

import java.util.ArrayList;

public class PictruePickerWindow extends PopupWindow {
	private Context context;
	private ImageView backbtn;
	private TextView surebtn ;
	private OnImgPickerClickListener onlistenr;
	private GridView picgridview;
	private ArrayList<ImageView> imgarr = new ArrayList<ImageView>();
	private PicAdapter picapt ;
	private ArrayList<ObjLocalpic> picarr = new ArrayList<ObjLocalpic>();
	/**
	 * Items currently chosen; this same list object is handed to onSureClick, not a copy.
	 */
	private ArrayList<ObjLocalpic> selpicarr  = new ArrayList<ObjLocalpic>();

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == backbtn) {
				dismiss();
				if (onlistenr != null) {
					onlistenr.OnBackClick();
				}
			}else if(v == surebtn) {
				dismiss();
				if (onlistenr != null) {
					onlistenr.onSureClick( selpicarr );
				}
			}
		}
	};
	/**
	 * Created with the window, so it handles messages on the thread that built it. A message with
	 * what 1 carries a loaded bitmap in obj and its picarr position in arg1.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				int index = msg.arg1 ;
				Bitmap bitmap = (Bitmap) msg.obj ;
				// A null bitmap leaves isload true, so getView keeps the placeholder and starts no
				// further load for that item.
				if(bitmap != null) {
					ObjLocalpic obj = picarr.get( index ) ;
					obj.setPicbit( Utils.toRectPic(bitmap) );
					obj.setIsload( false );
					picapt.notifyDataSetChanged();
				}
			}
		}
	};

	public PictruePickerWindow(Context _context,final int maxpicnum , ArrayList<ObjLocalpic> hasselpicarr , OnImgPickerClickListener _onlistenr) {
		super(_context);
		context = _context;
		onlistenr = _onlistenr;
		LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pictruelistview, null);
		surebtn = (TextView)v.findViewById( R.id.picture_listview_surebtn );
		backbtn = (ImageView)v.findViewById( R.id.picture_listview_backbtn );
		backbtn.setOnClickListener(onclick);
		surebtn.setOnClickListener(onclick);
		// The label starts from the preselected count, e.g. (2/9) for two preselected items and
		// maxpicnum 9.
		surebtn.setText( "确定("+hasselpicarr.size()+"/"+maxpicnum+")" );
		picgridview = (GridView)v.findViewById( R.id.picture_listview );
		
		
		ArrayList<String> picpatharr = Utils.listAlldir(context);
		
		// Walks the paths from last to first, so picarr position 0 holds the last listed path.
		for(int i = picpatharr.size()-1 ; i > -1 ; i--) {
			ObjLocalpic obj = new ObjLocalpic() ;
			obj.setPicpath( picpatharr.get(i) );
			int index = selpicarr.indexOf( obj );
			if(index != -1) {
				obj.setIssel( true );
			}
			// Preselection matches by path, so the items in selpicarr are the new ObjLocalpic
			// objects, not the ones passed in.
			for(int j = 0 ; j < hasselpicarr.size() ; j++ ){
				ObjLocalpic _objs = hasselpicarr.get( j );
				if(_objs.getPicpath().equals( obj.getPicpath() )) {
					obj.setIssel( true );
					selpicarr.add( obj );
				}
			}
			picarr.add( obj ) ;
		}
		picapt = new PicAdapter(context, picarr) ;
		picgridview.setAdapter( picapt );
		picgridview.setOnItemClickListener( new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ObjLocalpic selobj = picarr.get( position );
				// A selected item is removed. An unselected one is added only while fewer than
				// maxpicnum are chosen and, if its bitmap has loaded, only when both sides are not
				// above 1024 pixels. Example: with maxpicnum 3 and 3 chosen, a fourth tap only
				// shows the limit toast.
				if(selobj.issel) {
					int index = selpicarr.indexOf( selobj );
					if(index != -1) {
						selpicarr.remove( selobj );
					}
				}else {
					if(selpicarr.size() >= maxpicnum) {Toast.makeText(context, "最多只能选择"+maxpicnum+"张图片", Toast.LENGTH_SHORT).show();
						return ;
					}
					if(selobj.getPicbit() != null && selobj.getPicbit().getWidth() > 1024 && selobj.getPicbit().getHeight() > 1024 ) {
						Toast.makeText(context, "图片太大，请裁剪后上传", Toast.LENGTH_SHORT).show();
						return ;
					}
					int index = selpicarr.indexOf( selobj );
					if(index == -1) {
						selpicarr.add( selobj );
					}
				}
				surebtn.setText( "确定("+selpicarr.size()+"/"+maxpicnum+")" );
				// Flipped after the list changes. The early returns above leave both the list and
				// issel untouched.
				selobj.setIssel( !selobj.issel );
				picapt.notifyDataSetChanged();
			}
		});
		
		setContentView(v);
		this.getBackground().setAlpha(100);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.mystyle);
		ColorDrawable dw = new ColorDrawable( 0xb0000000 );
		setBackgroundDrawable( dw );
	}

    private void handlercount() {
	   for(int i = 0 ; i < picarr.size() ; i++) {
		   ObjLocalpic localpic = picarr.get( i );
	   }
   }

	public class ViewHolder{
		public ImageView img ;
		public ImageView selbtn ;
	}

	public class PicAdapter extends BaseAdapter{
		private ArrayList<ObjLocalpic> picarr= new ArrayList<ObjLocalpic>() ;
		private Context context ;
		private int width ;



		public PicAdapter(Context _context , ArrayList<ObjLocalpic> _imglist) {
			context = _context ;
			// Cell side for three columns after a 40-pixel margin; e.g. a screen width of 1080
			// gives (1080 - 40) / 3 = 346.
			width = (Utils.getScreenWidth( context )-40)/3 ;
			picarr = _imglist ;
		}

		public void setListItem(ArrayList<ObjLocalpic> _listItems){
			picarr = _listItems ;
		}
		@Override
		public int getCount() {
			return picarr.size() ;
		}

		@Override
		public boolean isEnabled(int position) {
			return true ;
		}

		@Override
		public Object getItem(int arg0) {
			return picarr.get( arg0 ) ;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// New rows are inflated once and sized width by width; recycled rows reuse the
			// ViewHolder stored in their tag.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate( R.layout.item_imgpicker, null ) ;
				holder = new ViewHolder() ;
				holder.img = (ImageView)convertView.findViewById( R.id.item_ipicker_img );
				holder.selbtn = (ImageView)convertView.findViewById( R.id.item_ipicker_selbtn );
				ViewGroup.LayoutParams ps = holder.img.getLayoutParams();
				ps.height = width ;
				ps.width = width ;
				holder.img.setLayoutParams( ps );
				convertView .setTag( holder );
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ObjLocalpic obj = picarr.get( position );
			if(obj.issel){
				holder.selbtn.setBackgroundResource( R.drawable.sel );
			}else{
				holder.selbtn.setBackgroundResource( R.drawable.unsel );
			}
			if(obj.getPicbit() != null) {
				holder.img.setImageBitmap( obj.getPicbit() );
			}else{
				holder.img.setImageBitmap( Utils.getbitmapfromdraw( context , R.drawable.pic_null ) );
				// isload stays true from here until handler stores the bitmap, so scrolling back
				// to the row does not start a second thread.
				if(!obj.isload) {
					obj.setIsload( true );
					ReceiveThread rt = new ReceiveThread(obj.getPicpath() , position) ;
					rt.start(); 
				}
			}
			return convertView ;
		}
	}

	/**
	 * Per-path state: the path, the loaded bitmap, whether the item is chosen, and whether a load
	 * has started. The outer class reads issel and isload directly.
	 */
	public static class ObjLocalpic{
		private String picpath = "";
		private Bitmap picbit = null;
		private boolean issel = false;
		private boolean isload = false ;

		public boolean isIsload() {
			return isload;
		}

		public void setIsload(boolean isload) {
			this.isload = isload;
		}

		public String getPicpath() {
			return picpath;
		}
		public void setPicpath(String picpath) {
			this.picpath = picpath;
		}
		public Bitmap getPicbit() {
			return picbit;
		}
		public void setPicbit(Bitmap picbit) {
			this.picbit = picbit;
		}
		public boolean isIssel() {
			return issel;
		}
		public void setIssel(boolean issel) {
			this.issel = issel;
		}
	}

	private class ReceiveThread extends Thread{
		String url = "";
		int index = 0 ;
		ReceiveThread(String _url , int _index){
			url = _url ;
			index = _index ;
		}
		@Override
		public void run() {
			System.out.println("url============>"+url);
			// Loads the file on this worker thread and passes the bitmap and position to handler
			// instead of touching picarr or views here.
			Bitmap bt = Utils.getDiskBitmap(context, url);
			Message msg = new Message() ;
			msg.what = 1 ;
			msg.arg1 = index ;
			msg.obj = bt ;
			handler.sendMessage( msg);
		}
	}

	/**
	 * OnBackClick follows the back button, and onSureClick follows the confirm button with
	 * selpicarr; both run after dismiss().
	 */
	public interface OnImgPickerClickListener{
		void onSureClick(ArrayList<ObjLocalpic> selarr) ;
		void OnBackClick() ;



	}

}
