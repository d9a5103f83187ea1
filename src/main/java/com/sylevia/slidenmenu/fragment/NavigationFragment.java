/*
 * Top navigation bar whose checked radio button decides which content fragment the host activity
 * shows. onCreate fetches the shared FragmentControlCenter, and onActivityCreated wires the views.
 * Each check change asks the control center for the matching cached FragmentModel and hands it to
 * MainSlidenMenuActivity.switchContent. The home page button's text turns white while it is
 * selected and gray when another screen is chosen.
 */
package com.sylevia.slidenmenu.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sylevia.android_xpaper.R;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.FragmentControlCenter;
import com.sylevia.slidenmenu.FragmentModel;
import com.sylevia.slidenmenu.LogFactory;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;

//头部导航
public class NavigationFragment extends Fragment implements  RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	private static final CommonLog log = LogFactory.createLog();
	private View mView;
	private RadioGroup m_radioGroup;
	private ImageButton m_AddButton;
	private RadioButton topRadioButton;
	private FragmentControlCenter mControlCenter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.e("NavigationFragment onCreate");
		// Obtained here so it is ready before setupViews runs in onActivityCreated. If the
		// singleton already exists, this activity is not stored in it.
		this.mControlCenter = FragmentControlCenter.getInstance(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		log.e("NavigationFragment onDestroy");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.e("NavigationFragment onCreateView");
		// mView is kept because setupViews looks up its children after onCreateView returns.
		this.mView = inflater.inflate(R.layout.navitation_channel_layout, null);
		return this.mView;
	}
	

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("NavigationFragment onActivityCreated");
		// Runs after onCreateView, so mView is already set.
		setupViews();
	}
	
	private void setupViews() {
		this.m_radioGroup = (RadioGroup)this.mView.findViewById(R.id.nav_radiogroup);		
		((RadioButton)this.m_radioGroup.getChildAt(0)).toggle();	
		this.m_radioGroup.setOnCheckedChangeListener(this);
		
		// Kept in a field so every case of onCheckedChanged can recolor the home page button's
		// text.
		topRadioButton =(RadioButton) mView.findViewById(R.id.home_page);

		this.m_AddButton = (ImageButton)this.mView.findViewById(R.id.ib_add_content);
		m_AddButton.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case picks one screen. Ids not listed, including -1 for a cleared group, do
		// nothing.
		switch (checkedId) {
		case R.id.home_page:
			topRadioButton.setTextColor(Color.WHITE);
			goHomePageFragment();
			break;
		case R.id.search://搜索
			topRadioButton.setTextColor(Color.GRAY);
			goSearchFragment();
			break;
		case R.id.setting://设置
			topRadioButton.setTextColor(Color.GRAY);
			goSettingFragment();
			break;
		case R.id.special://专题
			topRadioButton.setTextColor(Color.GRAY);
			goSpecialFragment();
			break;
		case R.id.collect://收藏
			topRadioButton.setTextColor(Color.GRAY);
			goCollectFragment();
			break;
		default:
			break;
		}
	}
	
	/**
	 * All five go methods share this shape. They do nothing once detached (getActivity is null),
	 * and they fetch the model but switch nothing when the host is another activity type. Repeated
	 * clicks get the same cached model from the control center.
	 */
	private void goHomePageFragment(){
		if(getActivity()!=null){
			FragmentModel fragmentModel = this.mControlCenter.getHomePageFragmentModel();
			if(getActivity() instanceof MainSlidenMenuActivity){
				MainSlidenMenuActivity ra=(MainSlidenMenuActivity)getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}
	
	private void goSearchFragment(){
		if(getActivity()!=null){
			FragmentModel fragmentModel = this.mControlCenter.getSearchFragmentModel();
			if(getActivity() instanceof MainSlidenMenuActivity){
				MainSlidenMenuActivity ra=(MainSlidenMenuActivity)getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}
	
	private void goSettingFragment(){
		if(getActivity()!=null){
			FragmentModel fragmentModel = this.mControlCenter.getSettingFragmentModel();
			if(getActivity() instanceof MainSlidenMenuActivity){
				MainSlidenMenuActivity ra=(MainSlidenMenuActivity)getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}
	
	private void goSpecialFragment(){
		if(getActivity()!=null){
			FragmentModel fragmentModel = this.mControlCenter.getSpecialFragmentModel();
			if(getActivity() instanceof MainSlidenMenuActivity){
				MainSlidenMenuActivity ra=(MainSlidenMenuActivity)getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}
	private void goCollectFragment(){
		if(getActivity()!=null){
			FragmentModel fragmentModel = this.mControlCenter.getCollectFragmentModel();
			if(getActivity() instanceof MainSlidenMenuActivity){
				MainSlidenMenuActivity ra=(MainSlidenMenuActivity)getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}
	
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.ib_add_content:
			break;
		default:
			break;
		}
	}
}
