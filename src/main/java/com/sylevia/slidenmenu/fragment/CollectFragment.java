/*
 * Shows the news entries stored in the collection database and reloads them when the view is
 * created, when the fragment resumes, and when the details screen returns with REQUESTCODE.
 * initData does the work: it opens CollectInfoDb, reads all entries, binds them to an
 * ImageDownloaderAdapter, and adds a row click listener that starts NewsDetailsActivity for a
 * result. It then closes the database. The nested CollectAdapter is a title-and-time list adapter
 * built on the view-holder pattern.
 */
package com.sylevia.slidenmenu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevia.android.imagedownloader.ImageDownloader;
import com.sylevia.android.imagedownloader.ImageDownloaderAdapter;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.collect.db.CollectInfoDb;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends CommonFragment {
	/**
	 * Request code passed to startActivityForResult. onActivityResult reloads only when this value
	 * comes back, whatever the result code is.
	 */
	public static final int REQUESTCODE = 1;
	
	private static final CommonLog log = LogFactory.createLog();
	
	private View rootView;
	private Activity rootActivity;
	private List<News> collectList;
	private ListView listView;
	private ImageDownloaderAdapter collectAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.e("CollectFragment onCreate -->"+this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.e("CollectFragment onCreateView");
		// Inflated with no parent, so the layout's root layout parameters are not resolved against
		// the container.
		this.rootView = inflater.inflate(R.layout.layout_my_save, null);
		// Stored because initData and the row click listener use it as their Context, so it must
		// be assigned before initData runs.
		this.rootActivity=getActivity();
		// onResume calls initData again right after creation, so on first display the list is
		// loaded twice.
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		log.e("CollectFragment onActivityCreated");
	}
	
	/**
	 * Reloads when the screen comes back: the rows open the article themselves (the adapter's own
	 * click listeners), so no result reaches onActivityResult.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onDestroy() {
		log.e("CollectFragment onDestroy");
		super.onDestroy();
	}

	/**
	 * Reloads the collection when returning from the details screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUESTCODE){
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// Looked up again on every reload, which requires rootView to be set; initData therefore
		// cannot run before onCreateView.
		this.listView=(ListView)this.rootView.findViewById(R.id.lvSave);
		CollectInfoDb collectInfoDb=new CollectInfoDb(this.rootActivity);
		if(this.collectList!=null){
			this.collectList.clear();
			this.collectList=null;
		}
		this.collectList=new ArrayList<News>();
		// The database result replaces the list outright. A null or empty result goes to the else
		// branch.
		this.collectList=collectInfoDb.getAllCollect();
		if(this.collectList!=null&&this.collectList.size()>0){
			ImageDownloader.Mode m=ImageDownloader.Mode.CORRECT;
			// Each reload builds a new adapter and listener rather than updating the old ones.
			this.collectAdapter=new ImageDownloaderAdapter(rootActivity,this.collectList);
			this.collectAdapter.setDate((ArrayList<News>) this.collectList);
			System.out.println("collectList.size() = "+this.collectList.size());
			// The downloader mode is set to CORRECT before the list is attached.
			this.collectAdapter.getImageDownloader().setMode(m);
			this.listView.setAdapter(this.collectAdapter);
			// On a row click, the News is read from the ListView by position, and its doc id, type
			// and picture flag are passed as the extras doc_id, type and have_pic.
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(CollectFragment.this.rootActivity,NewsDetailsActivity.class);
					ListView lView=(ListView)parent;
					News n=(News)lView.getItemAtPosition(position);
					intent.putExtra("doc_id", n.getDoc_id());
					intent.putExtra("type", n.getType());
					intent.putExtra("have_pic", n.getDoc_have_pic());
					// Started from the fragment, so the result is delivered to this fragment's
					// onActivityResult with REQUESTCODE.
					startActivityForResult(intent, REQUESTCODE);
				}
				
			});
		}else{
			// Clearing the adapter shows an empty list when nothing is saved, instead of the
			// previous rows.
			this.listView.setAdapter(null);
		}
		// The database is closed right after reading, while the adapter keeps the list object
		// returned by the query.
		collectInfoDb.close();
	}
	
	/**
	 * Only btnReturn is handled, and it finishes the host activity; any other view is ignored.
	 */
	public void on_Click(View v){
		switch(v.getId()){
		case R.id.btnReturn:
			rootActivity.finish();
			break;
		}
	}
	
	/**
	 * Binds each News to a layout_collect_tem row showing its title and edit time. Rows are
	 * recycled through a ListViewHolder stored in the view's tag, so findViewById runs only once
	 * per inflated row.
	 */
	public class CollectAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		List<News>  collectList=new ArrayList<News>();
		
		public CollectAdapter(Context context, List<News>collectList) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.collectList=collectList;
		}
		
		@Override
		public int getCount() {
			return collectList.size();
		}
	
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
	
	
		public News getItem(int position) {
			return collectList.get(position);
		}
		
		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder=null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_collect_tem, null);
				holder = new ListViewHolder();
				holder.title=(TextView)convertView.findViewById(R.id.title);
				holder.time=(TextView)convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			}else{
				holder=(ListViewHolder) convertView.getTag();
			}
			holder.title.setText(getItem(position).getDoc_title());
			holder.time.setText(getItem(position).getDoc_edit_time());
			return convertView;
		}
		private class ListViewHolder{
			TextView title;
			TextView time;
		}
	}
}
