/*
 * Base fragment that inflates a layout with a single ImageView and carries shared state for an
 * auto-advancing image gallery. ImageTimerTask runs on a Timer thread and blocks while its
 * timeCondition flag is false. It then reads the gallery's selected position plus one and posts it
 * to autoGalleryHandler, which moves the gallery to that position. CollectFragment replaces
 * onCreateView with its own layout.
 */
package com.sylevia.slidenmenu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylevia.android_xpaper.R;
import com.sylevia.imageswither.GuideGallery;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;
import com.tencent.weibo.utils.LogTag;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommonFragment extends Fragment {
	
	public static final CommonLog log = LogFactory.createLog();
	
	public ImageView mImageView;
	/**
	 * Static, so one list is shared by every instance of this class and its subclasses.
	 */
	public static  List<String> imageUrls ;
	public ImageTimerTask timeTask= null;
	public  boolean timeFlag =true;
	public  HashMap<String,Bitmap> imagesCache =new HashMap<String,Bitmap>();
	
	public int pointPosition = 0;
	public Thread timeThread = null;
	public boolean isExit = false;

	public GuideGallery images_gallery;
	public int galleryPosition = 0;
	public Timer autoGallery = new Timer();
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Message 1 carries the target
	 * position under the key pos.
	 */
	final Handler autoGalleryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				images_gallery.setSelection(msg.getData().getInt("pos"));
				break;

			default:
				break;
			}
		};
	};
	
	public void changePointView(int cur) {

    }
    
	public class ImageTimerTask extends TimerTask {
		/**
		 * Volatile so that run sees a change made from another thread. While the flag is false,
		 * run waits on this task's monitor.
		 */
		public volatile boolean timeCondition = true;
		public void run() {
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						// wait releases the task's monitor. Another thread must set timeCondition
						// to true and call notify on this task before run can continue.
						this.wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}	
			try {
				// For example, if item 2 is selected, pos 3 is posted; no wrap-around is applied
				// here. If images_gallery is null, the resulting exception is caught and printed
				// below.
				galleryPosition = images_gallery.getSelectedItemPosition()+1;
				LogTag.d("", galleryPosition+"");
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", galleryPosition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_layout, null);
		mImageView = (ImageView)view.findViewById(R.id.imageView);
		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
