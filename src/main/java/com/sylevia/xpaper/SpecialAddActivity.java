/*
 * Shows the subjects returned by the server and lets the user toggle which ones are added, keeping
 * the added names in the "zhuantidata" SharedPreferences. requestSubjectList fetches the list for
 * release_id 22 and builds one Subject per JSON entry, marking it selected when its name is
 * already stored. handleData then binds SpecialAddAdapter and a click listener that flips a
 * subject's membership and rewrites the whole stored list through saveArray. Each row's icon goes
 * through loadImage, which starts one GetNewsIconTask per image URL and keeps it in mHashMap, so
 * later rows for the same URL reuse that task.
 */
package com.sylevia.xpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.asyncimageloader.AsyncImageLoader;
import com.sylevia.bean.News;
import com.sylevia.bean.Subject;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.tencent.weibo.utils.LogTag;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mlistview;
	private boolean result = false;
	/**
	 * One icon task per image URL. It is created in the adapter constructor, so loadImage does
	 * nothing before the first adapter exists.
	 */
	private HashMap<String, GetNewsIconTask> mHashMap;
	/**
	 * Kept across requests and cleared rather than replaced, so an adapter holding this same list
	 * sees the new contents.
	 */
	private List<Subject> subjectArray;
	private List<String> subJectNames;
	SpecialAddAdapter imageAndTextListAdapter;
	private List<News> shufflingNewslist;
	private Handler mhandler;
	
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			initSubjectArray();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialadd);
		mlistview = (ListView) findViewById(R.id.speciallist);
		ImageView returnImg = (ImageView) findViewById(R.id.btnReturn);
		returnImg.setOnClickListener(this);
		// The adapter and click listener are installed only after a successful request; on failure
		// the list stays empty.
		if(requestSubjectList()){
			handleData(subjectArray);
		}
	}
	//结果处理
	private void initSubjectArray() {
		if(requestSubjectList()){
			handleData(subjectArray);
		}
	}

	private void handleData(final List<Subject> data) {
		imageAndTextListAdapter = new SpecialAddAdapter(data,SpecialAddActivity.this,mlistview);
		mlistview.setAdapter(imageAndTextListAdapter);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				List<String> hasAdd = new ArrayList<String>();
				// The stored names are read again on each click, so the check sees what earlier
				// clicks saved.
				hasAdd = loadArray(SpecialAddActivity.this);
				ListView listVi = (ListView) parent;
				boolean isCon = false;

				// isCon becomes true if the clicked subject's name matches any stored name.
				for (String zhuantiAddItem : hasAdd) {
					if (zhuantiAddItem.equals(((Subject) listVi
							.getItemAtPosition(position)).getSubject_name())) {
						isCon = true;
					}

				}
				ViewHolder vholder = (ViewHolder) view.getTag();
				if (isCon) {
					for (int i = 0; i < hasAdd.size(); i++) {
						if (((Subject) listVi.getItemAtPosition(position))
								.getSubject_name().equals(hasAdd.get(i))) {
							hasAdd.remove(((Subject) listVi
									.getItemAtPosition(position))
									.getSubject_name());
						}
					}
					// The Subject's select flag follows, so a recycled or rebuilt row shows the
					// new state.
					vholder.specialControl
							.setImageResource(R.drawable.special_add_noclick);
					((Subject) listVi.getItemAtPosition(position)).setSubject_select(false);
				} else {
					vholder.specialControl
							.setImageResource(R.drawable.special_add_click);
					// New names go to the end, so the stored order is the order in which subjects
					// were added.
					hasAdd.add(((Subject) listVi.getItemAtPosition(position))
							.getSubject_name());
					((Subject) listVi.getItemAtPosition(position)).setSubject_select(true);
				}
				// The whole list is rewritten, including its new size, so a removal shrinks
				// Status_size.
				saveArray(hasAdd,SpecialAddActivity.this);
			}

		});
	}

	/**
	 * Returns true only when the reply parses. "Time_Out" and "Not_Connect" are replies from
	 * JsonUtils that show a toast instead. Any exception, such as a missing key, lands in the
	 * catch and returns false, and subjectArray may then keep the entries parsed before the
	 * failure.
	 */
	private boolean requestSubjectList() {
		// Rebuilt on every call, in the same order as subjectArray.
		subJectNames = new ArrayList<String>();
		if (subjectArray != null) {
			subjectArray.clear();
		} else {
			subjectArray = new ArrayList<Subject>();
		}

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("release_id", "22"));
			String response = JsonUtils.getRequest(SpecialAddActivity.this,
					StaticUrl.getInstance(SpecialAddActivity.this).ZHUANTIURLINDEX,
					params);
			// A null response throws here and is caught, so the method returns false.
			if (response.equals("Time_Out")) {
				Toast.makeText(SpecialAddActivity.this, R.string.time_out,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else if (response.equals("Not_Connect")) {
				Toast.makeText(SpecialAddActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
				result = false;
			}else{
				JSONObject subJsonObect = new JSONObject(response);
	            JSONArray subjectJsonArray = subJsonObect.getJSONArray("subject"); 
	            List<String> addlist = new ArrayList<String>();
	            // The stored added names, used below to set each Subject's initial select flag.
	            addlist = loadArray(SpecialAddActivity.this);
	            if(null != subjectJsonArray){
	            	int jsonArray_length = subjectJsonArray.length();
	            	for(int i=0; i < jsonArray_length; i++){
	            		String subject_name = subjectJsonArray.getJSONObject(i).getString("subject_name");
	            		subJectNames.add(subject_name);
	            		String subject_id = subjectJsonArray.getJSONObject(i).getString("subject_id");
	            		String subject_img = subjectJsonArray.getJSONObject(i).getString("subject_img");
	            		// getInt throws on a value that is not a number, which fails the whole
	            		// request.
	            		int default_type = subjectJsonArray.getJSONObject(i).getInt("default");
	            		
	            		LogTag.e("aa", "-=-=-=-=-=-=-" + subject_name);
	            		boolean isSelect = false;
	            		// isSelect ends true if the name appears anywhere in the stored list, e.g.
	            		// stored ["A","B"] and subject "B" gives true.
	            		for(String s:addlist){
	            			if(s.equals(subject_name)){
	            				isSelect = true;
	            			}
	            		}
	            		Subject subjectItme = new Subject(subject_id, subject_name, subject_img,default_type,isSelect);
	            		subjectArray.add(subjectItme);
	            	}
	            }
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	private class ViewHolder {
		ImageView specialIcon;
		TextView specialTitle;
		ImageView specialControl;
	}

	private class SpecialAddAdapter extends BaseAdapter {
		private Context context;
		private List<Subject> list;
		private AsyncImageLoader asyncImageLoader;
		private ListView lv;

		List<String> hasAdd;

		private LayoutInflater inflater = null;
		private int URLCOUNT = 0;

		public SpecialAddAdapter(List<Subject> list, Context context,
				ListView listview) {
			super();
			this.context = context;
			this.list = list;
			this.lv = listview;
			inflater = LayoutInflater.from(context);
			initdate();
			// A fresh map for each adapter, so tasks started for an earlier adapter are no longer
			// reused.
			mHashMap = new HashMap<String, GetNewsIconTask>();
			hasAdd = loadArray(context);
		}

		private void initdate() {

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and recycled. The holder kept in the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.layout_special_add_listitem, null);
				holder.specialIcon = (ImageView) convertView
						.findViewById(R.id.ItemImg);
				holder.specialTitle = (TextView) convertView
						.findViewById(R.id.ItemText);
				holder.specialControl = (ImageView) convertView
						.findViewById(R.id.Itemcontrol);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Captured so the callback can check that the view still belongs to this row when the
			// bitmap arrives.
			final String tag = list.get(position).getSubject_img();
			loadImage(holder.specialIcon, list.get(position).getSubject_img(),
					new ImageLoader() {

						@Override
						public void imageLoaded(ImageView image, Bitmap bitmap) {
							LogTag.e("aa", "tag=" + tag);
							LogTag.e("aa", "tag=" + image.getTag());
							// The bitmap is drawn only if the view's tag is the same string object
							// captured for this row. A recycled view retagged for another URL is
							// then left alone.
							if (image.getTag() == tag) {
								image.setImageBitmap(bitmap);
							}

						}

					}, list.get(position));
			holder.specialTitle.setText(list.get(position).getSubject_name());
			// The button image follows the Subject's select flag, which the click listener in
			// handleData keeps current.
			boolean isCon = list.get(position).getSubject_select();
			if (isCon) {
				holder.specialControl.setImageResource(R.drawable.special_add_click);
			} else {
				holder.specialControl.setImageResource(R.drawable.special_add_noclick);
			}
			return convertView;
		}
	}

	private void loadImage(ImageView appicon, String picurl,
			ImageLoader imageLoader, Subject item) {
		// At most one download is started per URL. A row bound again to a URL already asked for
		// takes that download's picture: at once when it is done, else when it arrives.
		if (mHashMap != null && !mHashMap.containsKey(picurl)) {
			// The tag is set before the task starts, so the tag check in the callback can match.
			appicon.setTag(item.getSubject_img());
			GetNewsIconTask task = new GetNewsIconTask(appicon, picurl,
					imageLoader);
			// doInBackground reads the URL from this Subject, not from picurl.
			task.execute(new Subject[] { item });
			mHashMap.put(picurl, task);
		} else if (mHashMap != null) {
			GetNewsIconTask task = mHashMap.get(picurl);
			appicon.setTag(item.getSubject_img());
			// The existing task is pointed at the newly bound view and callback, so a download
			// still running finishes into this row instead of the earlier one.
			task.imageView = appicon;
			task.imageLoader = imageLoader;
			// task.bitmap stays null until onPostExecute stores the result.
			appicon.setImageBitmap(task.bitmap);
		}
	}

	/**
	 * Downloads one Subject's image off the main thread and hands it to the current imageLoader.
	 * It keeps the result for later rows bound to the same URL.
	 */
	private class GetNewsIconTask extends AsyncTask<Subject, Void, Bitmap> {
		private ImageLoader imageLoader;
		private ImageView imageView;
		private Bitmap bitmap;

		public GetNewsIconTask(ImageView appicon, String packageName,
				ImageLoader imageLoader) {
			this.imageLoader = imageLoader;
			this.imageView = appicon;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Stored before the callback so loadImage can reuse it. It is null when the download
			// or decode failed.
			bitmap = result;
			imageLoader.imageLoaded(imageView, result);
		}

		@Override
		protected Bitmap doInBackground(Subject... params) {
			Bitmap image = null;
			try {
				// Only the first Subject passed to execute is used.
				URL url = new URL(params[0].getSubject_img());
				URLConnection conn = url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream returns null for data it cannot decode. Other failures are printed
				// and also give a null result.
				image = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
		}
	}

	public interface ImageLoader {
		public void imageLoaded(ImageView image, Bitmap bitmap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}

	/**
	 * Values are joined with "#" by setSharedPreference. String.split drops the trailing empty
	 * piece that the final "#" leaves.
	 */
	public String[] getSharedPreference(Context mContext, String key) {
		String regularEx = "#";

		SharedPreferences sp = mContext.getSharedPreferences("zhuantidata",
				Context.MODE_PRIVATE);
		String values;
		values = sp.getString(key, "");
		String[] str = values.split(regularEx);
		return str;

	}

	public void setSharedPreference(Context mContext, String key,
			String[] values) {
		String regularEx = "#";
		String str = "";
		SharedPreferences sp = mContext.getSharedPreferences("zhuantidata",
				Context.MODE_PRIVATE);
		// For null or empty values nothing is written, and the old stored string remains.
		if (values != null && values.length > 0) {
			for (String value : values) {
				str += value;
				str += regularEx;
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, str);
			editor.commit();
		}
	}

	// Stored as "Status_size" plus one "Status_<index>" entry per name
	public static boolean saveArray(List<String> sKey, Context mContext) {

		SharedPreferences sp = mContext.getSharedPreferences("zhuantidata",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEdit1 = sp.edit();

		// Entries beyond a smaller new size stay in storage. loadArray reads only up to
		// Status_size, so they are ignored.
		mEdit1.putInt("Status_size", sKey.size());

		for (int i = 0; i < sKey.size(); i++) {
			mEdit1.remove("Status_" + i);
			mEdit1.putString("Status_" + i, sKey.get(i));
		}

		// commit writes synchronously and returns whether the write succeeded.
		return mEdit1.commit();

	}

	public static List<String> loadArray(Context mContext) {

		SharedPreferences preferences = mContext.getSharedPreferences(
				"zhuantidata", Context.MODE_PRIVATE);
		List<String> sKey = new ArrayList<String>();
		
		// With no saved size the loop is skipped and an empty list comes back. A missing Status_
		// entry adds null.
		int size = preferences.getInt("Status_size", 0);
			for (int i = 0; i < size; i++) {
				sKey.add(preferences.getString("Status_" + i,
						null));

			}
		
		return sKey;
	}

	@Override
	public void onClick(View v) {
		// Only the return button is handled, by closing the activity.
		switch (v.getId()) {
		case R.id.btnReturn:
			this.finish();
			break;
		default:
			break;
		}
	}
}
