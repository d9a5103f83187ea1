/*
 * Keeps one registry that maps string keys to FragmentModel entries, so each built-in screen's
 * fragment is created once and then reused. Callers reach it through getInstance. Each of the five
 * named getters looks up its FragmentBuilder key and, on a miss, asks the nested builder for a new
 * fragment paired with a title and stores it. getFragmentModel and addFragmentModel read and write
 * any key directly. Only getInstance is synchronized, and the map itself has no locking.
 */
package com.sylevia.slidenmenu;

import android.content.Context;

import com.sylevia.slidenmenu.fragment.CollectFragment;
import com.sylevia.slidenmenu.fragment.HomePageFragment;
import com.sylevia.slidenmenu.fragment.SearchFragment;
import com.sylevia.slidenmenu.fragment.SettingFragment;
import com.sylevia.slidenmenu.fragment.SpecialFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentControlCenter{
	private static final CommonLog log = LogFactory.createLog();
	
	/**
	 * Created lazily by getInstance and never reset, so the same object serves every caller for as
	 * long as the class stays loaded.
	 */
	private static FragmentControlCenter instance;
	private Context mContext;
	/**
	 * Keyed by the FragmentBuilder constants for the built-in screens. addFragmentModel may add
	 * any other key, and putting an existing key replaces its entry.
	 */
	private Map<String,FragmentModel> mFragmentModelMaps =new HashMap<String,FragmentModel>();
	
	private FragmentControlCenter(Context context){
		this.mContext = context;
	}
	
	/**
	 * Synchronized so that two threads arriving first cannot each create an instance. The context
	 * argument is used only on the first call; every later call returns the same object whatever
	 * context it passes.
	 */
	public synchronized static FragmentControlCenter getInstance(Context context){
		if(instance==null){
			instance = new FragmentControlCenter(context);
        }
		return instance;
	}

	/**
	 * Lookup-then-build: the first call creates the home page fragment and caches it, so later
	 * calls return the very same FragmentModel and fragment instance. The other four getters
	 * repeat this pattern, each with its own key and builder method.
	 */
	public FragmentModel getHomePageFragmentModel(){
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.HOME_PAGE_FRAGMENT);
		if(fragmentModel == null){
			fragmentModel = FragmentBuilder.getTouTiaoFragmentModel();
			mFragmentModelMaps.put(FragmentBuilder.HOME_PAGE_FRAGMENT, fragmentModel);
		}
		return fragmentModel;
	}
	
	public FragmentModel getSearchFragmentModel(){
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.SEARCH_FRAGMENT);
		if(fragmentModel == null){
			fragmentModel = FragmentBuilder.getSearchFragmentModel();
			mFragmentModelMaps.put(FragmentBuilder.SEARCH_FRAGMENT, fragmentModel);
		}
		return fragmentModel;
	}
	
	public FragmentModel getSettingFragmentModel(){
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.SETTING_FRAGMENT);
		if(fragmentModel == null){
			fragmentModel = FragmentBuilder.getSettingFragmentModel();
			mFragmentModelMaps.put(FragmentBuilder.SETTING_FRAGMENT, fragmentModel);
		}
		return fragmentModel;
	}
	
	public FragmentModel getSpecialFragmentModel(){
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.SPECIAL_FRAGMENT);
		if(fragmentModel == null){
			fragmentModel = FragmentBuilder.getSpecialFragmentModel();
			mFragmentModelMaps.put(FragmentBuilder.SPECIAL_FRAGMENT, fragmentModel);
		}
		return fragmentModel;
	}
	
	public FragmentModel getCollectFragmentModel(){
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.COLLECT_FRAGMENT);
		if(fragmentModel == null){
			fragmentModel = FragmentBuilder.getCollectFragmentModel();
			mFragmentModelMaps.put(FragmentBuilder.COLLECT_FRAGMENT, fragmentModel);
		}
		return fragmentModel;
	}
	
	/**
	 * Unlike the named getters, this never builds anything, so an unknown key returns null.
	 */
	public FragmentModel getFragmentModel(String key){
		return mFragmentModelMaps.get(key);
	}
	
	public void addFragmentModel(String key,FragmentModel fragment){
		mFragmentModelMaps.put(key,fragment);
	}
	
	/**
	 * Static factory holding the cache keys plus one method per screen. Every call makes a new
	 * fragment and FragmentModel, so reuse depends entirely on the outer class's map.
	 */
	public static class FragmentBuilder{
		public static final String HOME_PAGE_FRAGMENT = "HOME_PAGE_FRAGMENT";
		public static final String SEARCH_FRAGMENT = "SEARCH_FRAGMENT";
		public static final String SETTING_FRAGMENT = "SETTING_FRAGMENT";
		public static final String SPECIAL_FRAGMENT = "SPECIAL_FRAGMENT";
		public static final String COLLECT_FRAGMENT = "COLLECT_FRAGMENT";
		
		/**
		 * Supplies the entry stored under HOME_PAGE_FRAGMENT. Like each builder here, it pairs a
		 * title string literal with a newly created fragment.
		 */
		public static FragmentModel getTouTiaoFragmentModel(){
			HomePageFragment mContent = new HomePageFragment();
			FragmentModel fragmentModel = new FragmentModel("\u9996\u9875", mContent);
			return fragmentModel;
		}
		
		public static FragmentModel getSearchFragmentModel(){
			SearchFragment mContent = new SearchFragment();
			FragmentModel fragmentModel = new FragmentModel("\u641c\u7d22", mContent);
			return fragmentModel;
		}
		
		public static FragmentModel getSettingFragmentModel(){
			SettingFragment mContent = new SettingFragment();
			FragmentModel fragmentModel = new FragmentModel("\u8bbe\u7f6e", mContent);
			return fragmentModel;
		}
		public static FragmentModel getSpecialFragmentModel(){
			SpecialFragment mContent = new SpecialFragment();
			FragmentModel fragmentModel = new FragmentModel("\u4e13\u9898", mContent);
			return fragmentModel;
		}
		
		public static FragmentModel getCollectFragmentModel(){
			CollectFragment mContent = new CollectFragment();
			FragmentModel fragmentModel = new FragmentModel("\u6536\u85cf", mContent);
			return fragmentModel;
		}
	}
}
