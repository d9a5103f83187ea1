package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sylevia.android.imagedownloader.ImageDownloader;
import com.sylevia.android.imagedownloader.ImageDownloaderAdapter;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.xpaper.collect.db.CollectInfoDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：列出收藏的新闻（同 CollectFragment），点击打开新闻详情。The list is read again
 * whenever the screen comes back, since an article may have been collected or removed meanwhile.
 */
public class MySaveActivity extends Activity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_save);
		ExitApplication.getInstance().addActivity(this);

		listView = (ListView) findViewById(R.id.lvSave);
		// layout_my_save's on_Click is for CollectFragment's host; this screen wires the button itself
		View btnReturn = findViewById(R.id.btnReturn);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		CollectInfoDb collectInfoDb = new CollectInfoDb(this);
		List<News> collectList = collectInfoDb.getAllCollect();
		collectInfoDb.close();
		if (collectList.size() > 0) {
			ImageDownloaderAdapter collectAdapter = new ImageDownloaderAdapter(this, collectList);
			collectAdapter.setDate(new ArrayList<News>(collectList));
			collectAdapter.getImageDownloader().setMode(ImageDownloader.Mode.CORRECT);
			listView.setAdapter(collectAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					News n = (News) parent.getItemAtPosition(position);
					Intent intent = new Intent(MySaveActivity.this, NewsDetailsActivity.class);
					intent.putExtra("doc_id", n.getDoc_id());
					intent.putExtra("type", n.getType());
					intent.putExtra("have_pic", n.getDoc_have_pic());
					startActivity(intent);
				}
			});
		} else {
			listView.setAdapter(null);
			Toast.makeText(this, R.string.nomyfavoritenews, Toast.LENGTH_SHORT).show();
		}
	}
}
