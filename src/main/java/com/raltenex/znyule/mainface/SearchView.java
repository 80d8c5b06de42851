/*
 * Reads a keyword from the search box and, when the search button is tapped, opens PublicActivity
 * as a search-result screen carrying that keyword.
 */
package com.raltenex.znyule.mainface;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenex.znyule.PublicActivity;
import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

public class SearchView implements View.OnClickListener {
	private Context context;
	private SourcePanel sp;
	private EditText inputtxt;
	private TextView searchbtn;
	public SearchView(Context _context, View v, SourcePanel _sp) {
		context = _context;
		sp = _sp;
		inputtxt=(EditText) v.findViewById(R.id.search_input);
		searchbtn=(TextView) v.findViewById(R.id.search_btn);
		searchbtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v==searchbtn){
			String keystr=inputtxt.getText().toString();
			// The text is not trimmed, so only a truly empty field is rejected with a toast; any
			// other input, even spaces, launches the search.
			if(keystr.length()==0){
				Toast.makeText(context, "请输入要搜索的关键字",Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent();
				intent.putExtra("kind", "searchresult");
				intent.putExtra("keyword", keystr);
				intent.setClass(context, PublicActivity.class);
				context.startActivity(intent);
			}
			
		}

	}

}
