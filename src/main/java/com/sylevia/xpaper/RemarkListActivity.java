/*
 * Shows the comments for the document in the doc_id extra, one page at a time. request fetches a
 * page number from the GETNEWSREMARKLIST address and parses its remark array into a fresh
 * remarklist. initData appends those entries to the shared list of maps and rebinds the ListView.
 * The footer's load-more button raises flag and loads that page, and initData winds flag back when
 * a page yields nothing, so flag tracks the last page that loaded. The progress bar in the footer
 * is hidden after every attempt.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.bean.Remark;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.user.KeepAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarkListActivity extends Activity implements View.OnClickListener{
	private boolean result;

	private String doc_id ;
	private Intent intent;
	private ListView listView;
	private SimpleAdapter simpleAdapter;
	private List<Map<String,String>> list;
	private ProgressBar pb;
	/**
	 * Last page number asked for and loaded; onClick increments it before each load-more request.
	 */
	private int flag =1;
	private boolean notDate;
	
	List<Remark> remarklist = new ArrayList<Remark>();
	
	/**
	 * Returns whether a new page was parsed into remarklist.
	 */
	private boolean request(int flag){
		
		// doc_id is read again from the launching intent on every call, so every page asks for the
		// same document.
		intent = getIntent();
		doc_id = intent.getStringExtra("doc_id");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("doc_id",doc_id));
			params.add(new BasicNameValuePair("page",flag+""));
			String str = JsonUtils.getRequest(this,StaticUrl.getInstance(this).GETNEWSREMARKLIST, params);
			// Time_Out, Not_Connect and the literal body null are all treated as no new data: each
			// shows a toast and returns false without touching remarklist.
			if(str.equals("Time_Out")){
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
				result = false;
			}else if(str.equals("Not_Connect")){
				Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
				result = false;
			}else if(str.equals("null")){
				Toast.makeText(this, "数据已加载全部",Toast.LENGTH_LONG).show();
					result=false;
					
			}else {
				JSONObject remarkJsonObect = new JSONObject(str);
			
				try {
					JSONArray remarkJsonArray = remarkJsonObect.getJSONArray("remark");
				
				JSONObject remarklistJsonObectItem = new JSONObject();
				// remarklist is replaced, not appended to, so after a successful call it holds
				// only this page; the pages build up in initData.
				remarklist = new ArrayList<Remark>();
				for (int i = 0; i < remarkJsonArray.length(); i++) {	
					Remark remark = new Remark();
					remarklistJsonObectItem = remarkJsonArray.getJSONObject(i);
					remark.setRemark_ip(remarklistJsonObectItem.getString("remark_ip"));
					remark.setRemark_content(remarklistJsonObectItem.getString("remark_content"));
					remark.setRemark_time(remarklistJsonObectItem.getString("remark_time"));
					
					remarklist.add(remark);
				}
				result = true;
				
				} catch (Exception e) {
					
					// A reply without a remark array, or with an item missing remark_ip,
					// remark_content or remark_time, is treated as the end of the data.
					Toast.makeText(this, "数据已加载全部", Toast.LENGTH_LONG).show();
					
					result = false;
				}
				
			}
		} catch (JSONException e) {

			// Reached when the body itself isn't JSON; no toast is shown here, only the stack
			// trace.
			e.printStackTrace();
			result = false;
		}
		
		
		return result;
	}
	
	private void initData(int flag) {
		
		// Example: after pages 1 and 2 have loaded, flag is 2; a click raises it to 3, and if page
		// 3 is empty the else branch sets flag back to 2, so the next click requests 3 again.
		if(this.request(flag)){
			
			// Each page is added after the ones already shown.
			if (list == null)
				list = new ArrayList<Map<String,String>>();
			
			Map<String, String> map ;
			for (Remark remark : remarklist) {
				map = new HashMap<String, String>();
				// The IP gets the fromip string as a prefix for display; content and time are
				// shown as received.
				map.put("remark_ip",this.getString(R.string.fromip) +remark.getRemark_ip());
				map.put("remark_content", remark.getRemark_content());
				map.put("remark_time", remark.getRemark_time());
				
				list.add(map);
			}
			
			// A new adapter is built over the same growing list each time, so after pages 1 and 2
			// the list shows the rows of both pages.
			simpleAdapter  = new SimpleAdapter(this,list, R.layout.layout_remark_list,
					new String[]{"remark_ip","remark_content","remark_time"},
					new int[]{R.id.txtIp,R.id.txtRemark,R.id.txtTime});
			
			listView.setAdapter(simpleAdapter);
			
			
		} else
			this.flag = flag - 1; // the next click asks for this page again
		pb.setVisibility(View.INVISIBLE);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_remark);
		
		ExitApplication.getInstance().addActivity(this);
		listView = (ListView)findViewById(R.id.remarkList);
		
		// The footer is inflated with no parent and wired before initData(1) runs, so pb already
		// exists when the first load hides it.
		View v = getLayoutInflater().inflate(R.layout.remarkfooter,null);
		v.findViewById(R.id.loadMoreButton).setOnClickListener(this);
		pb = (ProgressBar) v.findViewById(R.id.progress);
		listView.addFooterView(v);
		initData(1);
		
	}
	@Override
	protected void onStart() {
		super.onStart();

		
	}
	
	/**
	 *Reset the night mode's background when resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.main);	
		if(KeepAppInfo.getNightMode(this)){
			rl.setBackgroundColor(this.getResources().getColor(R.color.darkgray));
		}else{
			rl.setBackgroundColor(this.getResources().getColor(R.color.bg));
		}
	}
	
	
	public void on_Click(View v)
	{
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// A page that fails is asked for again on the next click.
		flag++;
		pb.setVisibility(View.VISIBLE);
		initData(flag);
		
	}
}
