/*
 * Drives the screen for writing a new forum post with optional pictures. The add-picture button
 * asks PublicActivity for photos, which come back through addpic and are drawn as thumbnails after
 * the first child of piclistview. Tapping a thumbnail opens a bottom window that deletes it. The
 * activity's done button validates the input and uploads the text and picture files through
 * UploadFile to service_url + "/api". The upload reply is passed to a Handler, which closes the
 * activity on result 1.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltenex.library.common.UploadFile;
import com.raltenex.library.common.Utils;
import com.raltenex.library.module.ButtomToWindow;
import com.raltenex.library.module.PictruePickerWindow;
import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Luntan_public implements View.OnClickListener {

	private Context context;
	private SourcePanel sp;
	private EditText inputtxt;
	private ImageView addpicbtn;
	/**
	 * Pictures chosen so far. Their list order sets the upload part names imgs0, imgs1, and so on.
	 */
	private ArrayList<PictruePickerWindow.ObjLocalpic> selpicarr = new ArrayList<PictruePickerWindow.ObjLocalpic>();
	private LinearLayout piclistview;

	public Luntan_public(Context _context, View v, SourcePanel _sp) {
		context = _context;
		sp = _sp;

		inputtxt = (EditText) v.findViewById(R.id.lt_p_input);

		((PublicActivity) context).donebtn.setVisibility(View.VISIBLE);
		((PublicActivity) context).donebtn.setOnClickListener(this);
		addpicbtn = (ImageView) v.findViewById(R.id.gei_addpic);
		addpicbtn.setOnClickListener(this);

		piclistview = (LinearLayout) v.findViewById(R.id.gei_piclist);
	}

	/**
	 * Only phototype 3 is handled, which is the code this class passes to handlerphoto. A single
	 * picture is appended; otherwise the whole list reference is replaced by the one supplied.
	 */
	public void addpic(PictruePickerWindow.ObjLocalpic _picobj, ArrayList<PictruePickerWindow.ObjLocalpic> _selpicarr, int phototype) {
		if (phototype == 3) {
			if (_picobj != null)
				selpicarr.add(_picobj);
			else
				selpicarr = _selpicarr;
			showpiclistnew();
		}
	}

	private void showpiclistnew() {
		// Child 0 of piclistview is kept, and every thumbnail after it is removed before
		// rebuilding.
		while (piclistview.getChildCount() > 1) {
			piclistview.removeViewAt(1);
		}
		for (int i = 0; i < selpicarr.size(); i++) {
			LinearLayout picview = (LinearLayout) ((PublicActivity) context).getLayoutInflater().inflate(R.layout.item_img, null);

			ImageView itempic = (ImageView) picview.findViewById(R.id.item_img_img);
			PictruePickerWindow.ObjLocalpic listobjpic = selpicarr.get(i);
			if (listobjpic.getPicbit() != null)
				itempic.setImageBitmap(listobjpic.getPicbit());
			else {
				// The bitmap is decoded from disk once and cached on the picture object, so later
				// rebuilds reuse it.
				listobjpic.setPicbit(Utils.toRectPic(Utils.getDiskBitmap(context, listobjpic.getPicpath())));
				itempic.setImageBitmap(listobjpic.getPicbit());
			}
			picview.setTag(i);
			picview.setOnClickListener(handlerclick);
			// Each thumbnail is inserted at index 1, so the order on screen is reversed. With
			// three pictures, the children are the first child, then pictures 2, 1 and 0. The tag
			// keeps the real list index.
			piclistview.addView(picview, 1);
		}
	}

	private ButtomToWindow delwindow;
	private View.OnClickListener handlerclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// the tag holds the picture's index in selpicarr
			final int selindex = Integer.parseInt(v.getTag().toString());

			delwindow = new ButtomToWindow((PublicActivity) context, new String[] { "删除" }, new int[] { 0xffff0000 }, new ButtomToWindow.OnImgCheckClickListener() {
				@Override
				public void OnButtonClick(int cameratype) {
					switch (cameratype) {
					case 0:
						// After removal the row is rebuilt, so every tag is renumbered to match
						// the shrunken list.
						selpicarr.remove(selindex);
						showpiclistnew();
						break;
					}
				}
			});

			delwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == ((PublicActivity) context).donebtn) {
			String infostr = inputtxt.getText().toString();
			// A post is rejected only when both the text and the picture list are empty.
			if (infostr.length() == 0 && selpicarr.size() == 0) {
				Toast.makeText(context, "请输入文字内容或者选择图片，不能发布空白帖子", Toast.LENGTH_SHORT).show();
				return;
			}

			ArrayList<File> uf = new ArrayList<File>();
			ArrayList<String> pp = new ArrayList<String>();
			// Files and part names are paired by position. For example, two pictures give imgs0
			// and imgs1.
			for (int i = 0; i < selpicarr.size(); i++) {
				uf.add(new File(selpicarr.get(i).getPicpath()));
				pp.add("imgs" + String.valueOf(i));
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "addluntan");
			params.put("type", "android");
			params.put("version", String.valueOf(sp.version));
			params.put("userid", String.valueOf(sp.player.getUserid()));
			// The content is converted from the editable through Utils.convertToMsg before
			// sending, while the emptiness check above used the raw text.
			String infostr1 = Utils.convertToMsg(inputtxt.getText(), context);
			params.put("content", infostr1);
			UploadFile uploadUtil = UploadFile.getInstance();
			uploadUtil.setOnUploadListener(new UploadFile.OnUploadListener() {
				@Override
				public void onUploadDone(int responseCode, String message) {
					// The reply is posted to the Handler with arg1 = 1, so the JSON parsing and
					// toasts run on the thread that created the Handler.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = 1;
					msg.obj = message;
					handler.sendMessage(msg);
				}

				@Override
				public void onUploadProcess(int uploadSize) {

				}

				@Override
				public void onError(int responseCode) {
					Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
				}
			});
			uploadUtil.handleruploadFile(context, uf, pp, context.getString(R.string.service_url) + "/api", params, "正在发布信息");
		} else if (v == addpicbtn) {
			((PublicActivity) context).handlerphoto(3, selpicarr);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int index = msg.arg1;
				if (index == 1) {
					try {
						JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
						JSONObject person = (JSONObject) jsonParser.nextValue();
						int code = person.getInt("result");
						// A result of 1 closes the compose activity; any other code only shows a
						// failure toast.
						if (code == 1) {
							((PublicActivity) context).finish();
							Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Toast.makeText(context, "发布信息出错了", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
