/*
 * Shows the edition names from HomePageFragment.getEdition in a grid and returns the tapped
 * position to the caller. handleData turns each name into a one-entry map bound to ItemText, in
 * list order, so a cell's position matches the name's index in editions. onItemClick sends that
 * position back as the index extra with RESULT_OK and closes.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.sylevia.android_xpaper.R;
import com.sylevia.slidenmenu.fragment.HomePageFragment;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Select the specify edition
 * 
 */
public class SelectEditionActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private List<String> editions;
	private  GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * Set the Window no title 
		 */
		this.requestWindowFeature(Window. FEATURE_NO_TITLE );
		
		// The no-title feature is requested before setContentView because Android throws if a
		// window feature is requested after content is added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_edition);
		editions = HomePageFragment.getEdition();
		this.handleData(editions);
	}
	
	private void handleData(List<String> data){
		
		gridview = (GridView) findViewById(R.id.gridview);
		ArrayList<HashMap<String,Object>>   lstImageItem = new   ArrayList<HashMap<String,Object>>();
		for(String str:data){
			HashMap<String,Object>   map=new   HashMap<String,Object>();
			map.put( "edition_txt",str);
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.layout_select_edition_item, new String[]{"edition_txt"}, new int[]{R.id.ItemText});
		gridview.setAdapter(saImageItems);
		
		gridview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		LogTag.d("","arg2 = "+arg2+ ";arg3 = "+arg3);
		
		Intent intent = new Intent();
		// Example: tapping the third cell sends index 2, which is position 2 in editions; arg3,
		// the row id, is only logged.
		intent.putExtra("index", arg2); 
		setResult(RESULT_OK, intent);  
		finish();  
	}

}
