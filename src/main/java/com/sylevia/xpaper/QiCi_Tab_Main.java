/*
 * Hosts a two-tab screen: a custom title bar and two text buttons sit above a TabHost whose tabs,
 * tagged "qici" and "search", show TabNewsQiCiActivity and DateWidget. onCreate binds the views,
 * then posts tabHostRun to the main-thread handler, so the tabs are added only after onCreate has
 * returned. Clicks on the two text buttons switch tabs by tag, move the active background to the
 * pressed button, and show or hide the refresh icon. onResume repaints the root layout from the
 * night-mode setting each time the screen comes back.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.calendar.DateWidget;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.user.InitPopwindow;
import com.sylevia.user.KeepAppInfo;

@SuppressLint("CutPasteId")
public class QiCi_Tab_Main extends TabActivity implements  View.OnClickListener{
	
	TabHost tabHost;
	private ImageView userImg;
	private ImageView btnRefrech;
	private LinearLayout linearLayout;
	private TextView textView;
	private TextView viewFirst;
	private TextView viewSecond;
	private TextView tv,tv2;
	
	private Handler handler;
	/**
	 * Assigns tabHost only when it runs, so tabHost stays null until the posted run happens; the
	 * tag strings given here must match the ones onClick passes to setCurrentTabByTag, or those
	 * switches find no tab.
	 */
	private Runnable tabHostRun =new  Runnable() {
		
		public void run() {
			tabHost = getTabHost();

		        tabHost.addTab(tabHost.newTabSpec("qici")
		                .setIndicator(getString(R.string.qici))
		                .setContent(new Intent(QiCi_Tab_Main.this, TabNewsQiCiActivity.class)));
		        tabHost.addTab(tabHost.newTabSpec("search")
		                .setIndicator(getString(R.string.zhuanti))
		                .setContent(new Intent(QiCi_Tab_Main.this, DateWidget.class)));
		        
		}
	};

	//Init title layout
	private void setTitle(){
		// The title widgets are looked up inside the qiCi_Title layout rather than the whole
		// window, so their ids resolve within that layout.
		linearLayout = (LinearLayout) findViewById(R.id.qiCi_Title);
		textView = (TextView) linearLayout.findViewById(R.id.txtShow);
		textView.setText(R.string.qici_show);
		
		btnRefrech = (ImageView) linearLayout.findViewById(R.id.btnRefrech);
		btnRefrech.setOnClickListener(this);
		
		userImg =(ImageView) linearLayout.findViewById(R.id.userImg);
		userImg.setOnClickListener(this);
	}
	
	@SuppressLint("CutPasteId")
	private void initView()
	{
		viewFirst = (TextView) findViewById(R.id.suoluo_pic);
		viewFirst.setOnClickListener(this);
        viewSecond = (TextView)findViewById(R.id.qici_search);
        viewSecond.setOnClickListener(this);
        
        // tv and tv2 resolve to the same views as viewFirst and viewSecond; changeBackground works
        // through tv and tv2.
        tv = (TextView) findViewById(R.id.suoluo_pic);
        tv2 = (TextView) findViewById(R.id.qici_search);
        
        handler = new Handler();
        
        setTitle();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		GetHostMessage.checkOS();
		
		super.onCreate(savedInstanceState);
		
		ExitApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.layout_qici_mian);
		
		initView();
		
		// Posting instead of calling directly defers tab creation to a later pass of the main
		// loop; handler is non-null here only because initView created it above.
		handler.post(tabHostRun);
	}
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.suoluo_pic:
			changeBackground(true);
		     tabHost.setCurrentTabByTag("qici");   
		     // The refresh icon is visible only while the qici tab is shown, and it is hidden with
		     // GONE, freeing its space, for the search tab.
		     btnRefrech.setVisibility(View.VISIBLE);
			break;
		case R.id.qici_search:
			changeBackground(false);
			tabHost.setCurrentTabByTag("search");
			btnRefrech.setVisibility(View.GONE);
			break;
			
		case R.id.userImg:{
			InitPopwindow pop = new InitPopwindow(this);
			pop.getPopupWindow(v);
			break;
		}
		case R.id.btnRefrech:
		{
			// Refresh only reselects the qici tab and its highlight; it leaves the icon's
			// visibility as it is.
			changeBackground(true);
		    tabHost.setCurrentTabByTag("qici"); 
			break;
		}
		default:
			break;
		}
		
	}


	/**
	 * true marks tv (the suoluo_pic view) active and tv2 plain, and false does the reverse, so
	 * exactly one of the two carries tab_active after each call.
	 */
	private void changeBackground(boolean flag) {
		if(flag){
			tv.setBackgroundResource(R.drawable.tab_active);
			tv2.setBackgroundResource(R.drawable.tab);
		}else{
			tv2.setBackgroundResource(R.drawable.tab_active);
			tv.setBackgroundResource(R.drawable.tab);
		}
	}

	
	/**
	 *Apply the night mode's background when resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The view with id main must be a LinearLayout in this layout or the cast throws; the
		// colour is reapplied on every resume so a night-mode change made on another screen shows
		// on return.
		LinearLayout rl = (LinearLayout) this.findViewById(R.id.main);	
		if(KeepAppInfo.getNightMode(this)){
			rl.setBackgroundColor(this.getResources().getColor(R.color.darkgray));
		}else{
			rl.setBackgroundColor(this.getResources().getColor(R.color.bg));
		}
	}
	
}
