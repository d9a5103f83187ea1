/*
 * Feeds a list view with news rows drawn in three layouts, chosen by each item's type string: a
 * single article with a picture, two articles side by side, and a wide picture banner.
 * getItemViewType and getView share each item's used flag. getLastestNews marks the item it picks
 * as a right-hand partner as used, and later binds draw that item in the single layout instead of
 * giving it a paired row of its own. Every click opens NewsDetailsActivity with the item's type,
 * id and picture string. Before that, the click stores the row's recommend-count view in the
 * static recommendNumber. Pictures load through the adapter's one ImageDownloader.
 */
package com.sylevia.android.imagedownloader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.xpaper.LoginActivity;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageDownloaderAdapter extends BaseAdapter {
    
    private Context mContext;
    /**
     * Backs every index-based call. setDate only ever replaces the list as a whole, but its items
     * are changed in place through their type and used flags.
     */
    List<News> collectList=new ArrayList<News>();
    /**
     * One downloader serves every row, and getImageDownloader hands the same instance to callers.
     */
    private final ImageDownloader imageDownloader = new ImageDownloader();
    
    public ImageDownloaderAdapter(Context mContext,List<News> collectList) {
        this.mContext = mContext;
        // Copies the caller's list, so later adds or removes there don't reach the adapter. The
        // News objects themselves are shared, so flags set here also show in the caller's items.
        this.collectList = new ArrayList<News>(collectList);
        mInflater = LayoutInflater.from(mContext);
    }
    
    private LayoutInflater mInflater;
    private News lastestNews;
    // The partner each paired row's left item was given, so a recycled row shows its own.
    private final Map<News, News> partners = new HashMap<News, News>();
    /**
     * Every click handler sets this to the clicked row's recommend-count view just before the
     * details screen starts. It keeps only the most recent one.
     */
    public static TextView recommendNumber;
    
	
	/**
	 * A null argument is ignored and the current items stay. Otherwise the list is a shallow
	 * clone, so the same News objects carry over, along with their used flags and their entries in
	 * partners.
	 */
	public void setDate(ArrayList<News> collectListD){
    	if(collectListD!=null){
    		this.collectList = (ArrayList<News>) collectListD.clone();
    		notifyDataSetChanged();
    	}
    }
	@Override
	public int getCount() {
		return this.collectList.size();
	}
	@Override
	public News getItem(int position) {
		return this.collectList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// News does not override hashCode, so this is the object's identity hash. Two items with
		// the same doc_id can get different ids.
		return this.collectList.get(position).hashCode();
		
	}
	
    @Override
    public int getItemViewType(int position) {
        // Maps the type string to a row kind: "1" gives 0, "2" gives 1, "3" gives 2, and "-1"
        // gives -2, which falls to the default branch. An article collected from a list that
        // sends no type has none and takes the default branch too. An item already used as a
        // partner is "-1" before getView rewrites it, so the list never hands it a recycled row
        // of its old kind.
        String type = getItem(position).getType();
        if (type == null || getItem(position).isHasUsed())
            return -2;
        // A type that is not an integer makes parseInt throw NumberFormatException here.
        return Integer.parseInt(type)-1;
    }

    @Override
    public int getViewTypeCount() {
        // Counts only the kinds 0 to 2. The default branch reuses the first layout without a kind
        // of its own.
        return 3;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final News n=getItem(position);
    	// Keeps the stored type in step with the -2 that getItemViewType already returns for used
    	// items. A later click on this item therefore sends "-1" as the type extra.
    	if(n.isHasUsed()){
    		n.setType("-1");
    	}
    	int newsType=getItemViewType(position);
    	LogTag.e("aa", "------------newsType"+newsType);
    	ListViewHolder holder;
    	View leftListItem = null;
        switch (newsType) {
            case 0:			//普通文章
                // Listeners are attached only when a row is inflated. They read clickHolder.news,
                // which every bind rewrites, so a recycled row opens the item it now shows.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.layout_current_listitem_type1, null);
                    
                    holder = new ListViewHolder();
                    holder.title = (TextView)convertView.findViewById(R.id.newsTitle_type1);
                    holder.time = (TextView)convertView.findViewById(R.id.newsContent_type1);
                    holder.newspic=(ImageView)convertView.findViewById(R.id.newsPic_type1);
                    holder.recommand_number=(TextView)convertView.findViewById(R.id.newsRecommand_type1);
                    
                    leftListItem = convertView.findViewById(R.id.layout_type1);
                    final ListViewHolder clickHolder = holder;
                    leftListItem.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(mContext,NewsDetailsActivity.class);
                            it.putExtra("type", clickHolder.news.getType());
                        	it.putExtra("doc_id", clickHolder.news.getDoc_id());
                        	it.putExtra("have_pic", clickHolder.news.getDoc_have_pic());
                        	recommendNumber=clickHolder.recommand_number;
                        	mContext.startActivity(it);
                        }
                    });
                    
                    convertView.setTag(holder);
                }else{

			        holder = (ListViewHolder)convertView.getTag();
                }
                holder.news = n;
                holder.title.setText(n.getDoc_title());
                holder.time.setText(n.getDoc_edit_time());
                holder.recommand_number.setText(n.getRemark_doc_id_co());
                // Only this layout skips the download for a null or empty picture string, which
                // leaves a recycled row's previous image in place.
                if(!TextUtils.isEmpty(this.collectList.get(position).getDoc_have_pic())){
                	imageDownloader.download(this.collectList.get(position).getDoc_have_pic(),holder.newspic);
                }
                break;
            case 1:		//左右两个item
            	if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.layout_current_listitem_type2, null);
                    final View leftRootView = convertView.findViewById(R.id.currentnews_item_type2_left);
                    final View rightRootView = convertView.findViewById(R.id.rlright);
                    // The right pane is made visible once, at inflation, and is never hidden
                    // again, even when no partner is found.
                    rightRootView.setVisibility(View.VISIBLE);
                    holder = new ListViewHolder();
                    holder.title = (TextView)convertView.findViewById(R.id.newsTitle_left_type2);
                    holder.time = (TextView)convertView.findViewById(R.id.newsContent_left_type2);
                    holder.recommand_number=(TextView)convertView.findViewById(R.id.newsRecommand_left_type2);
                    holder.right_title = (TextView)convertView.findViewById(R.id.newsTitle_right_type2);
                    holder.right_time = (TextView)convertView.findViewById(R.id.newsContent_right_type2);
                    holder.recommand_right_number=(TextView)convertView.findViewById(R.id.newsRecommand_right_type2);
                    final ListViewHolder clickHolder = holder;
                    leftRootView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        	Intent it = new Intent(mContext,NewsDetailsActivity.class);
                        	it.putExtra("type", clickHolder.news.getType());
                            it.putExtra("doc_id", clickHolder.news.getDoc_id());
                            it.putExtra("have_pic", clickHolder.news.getDoc_have_pic());
                            recommendNumber=clickHolder.recommand_number;
                            mContext.startActivity(it);
                        }
                    });
                    
                    convertView.setTag(holder);
                }else{
			        holder = (ListViewHolder)convertView.getTag();
                }
            	LogTag.e("xptag", "2 holder="+holder+"; holder.title="+holder.title);
                holder.news = n;
                // Picks the partner for the right pane once per item. Because the partner is
                // marked used, each type "2" item can fill a right pane at most once.
                if (!partners.containsKey(n))
                	partners.put(n, getLastestNews(n));
                // A field only so that this bind and the calls below share the value. It holds the
                // partner of the paired row bound most recently.
                lastestNews = partners.get(n);
                holder.title.setText(n.getDoc_title());
                holder.time.setText(n.getDoc_edit_time());
                holder.recommand_number.setText(n.getRemark_doc_id_co());
                // With no unused partner left, the right-hand texts and click are not updated, so a
                // recycled view shows and opens its earlier values.
                if(this.lastestNews!=null){
                	holder.right_title.setText(this.lastestNews.getDoc_title());
                	holder.right_time.setText(this.lastestNews.getDoc_edit_time());
                	holder.recommand_right_number.setText(this.lastestNews.getRemark_doc_id_co());
                	// The right pane's listener is replaced on every bind so it opens the current
                	// partner. Its click also sets the partner's used flag, which getLastestNews
                	// has already set.
                	setCustomOnClickListener(convertView.findViewById(R.id.rlright),this.lastestNews,holder.recommand_right_number);
                }

                break;
            case 2:
            	if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.layout_current_listitem_type3, null);
                    holder = new ListViewHolder();
                    holder.newspic = (ImageView)convertView.findViewById(R.id.newsPic_type3);
                    holder.title = (TextView)convertView.findViewById(R.id.news_title_type3);
                    leftListItem = convertView.findViewById(R.id.currentnews_item_type1_left);
                    // This layout binds no recommend-count view, so clicking it sets
                    // recommendNumber to null.
                    final ListViewHolder clickHolder = holder;
                    leftListItem.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(mContext,NewsDetailsActivity.class);
                            it.putExtra("type", clickHolder.news.getType());
                        	it.putExtra("doc_id", clickHolder.news.getDoc_id());
                        	it.putExtra("have_pic", clickHolder.news.getDoc_have_pic());
                        	recommendNumber=clickHolder.recommand_number;
                        	mContext.startActivity(it);
                        }
                    });
                    convertView.setTag(holder);
                }else{
                	holder = (ListViewHolder)convertView.getTag();
                }
            	// Sizes the banner row to the full width stored in LoginActivity and half that
            	// height, using integer division. For example, 1080 gives 1080 by 540, and 1081
            	// gives 1081 by 540.
            	AbsListView.LayoutParams lp=new AbsListView.LayoutParams(LoginActivity.screenWidth, LoginActivity.screenWidth/2);
            	convertView.setLayoutParams(lp);
            	holder.news = n;
            	holder.title.setText(n.getDoc_title());
            	imageDownloader.download(this.collectList.get(position).getDoc_have_pic(),holder.newspic);
                break;
            // Reached by used items, by items with no type, and by any other parsed type, such as
            // "4", which gives 3. Unlike kind 0, it downloads the picture even when the picture
            // string is empty.
            default:
            	if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.layout_current_listitem_type1, null);
                    holder = new ListViewHolder();
                    holder.title = (TextView)convertView.findViewById(R.id.newsTitle_type1);
                    holder.time = (TextView)convertView.findViewById(R.id.newsContent_type1);
                    holder.newspic=(ImageView)convertView.findViewById(R.id.newsPic_type1);
                    holder.recommand_number=(TextView)convertView.findViewById(R.id.newsRecommand_type1);
                    leftListItem = convertView.findViewById(R.id.layout_type1);
                    final ListViewHolder clickHolder = holder;
                    leftListItem.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(mContext,NewsDetailsActivity.class);
                            it.putExtra("type", clickHolder.news.getType());
                        	it.putExtra("doc_id", clickHolder.news.getDoc_id());
                        	it.putExtra("have_pic", clickHolder.news.getDoc_have_pic());
                        	recommendNumber=clickHolder.recommand_number;
                        	mContext.startActivity(it);
                        }
                    });
                    convertView.setTag(holder);
                }else{
                	holder = (ListViewHolder)convertView.getTag();
                }
            	holder.news = n;
            	holder.title.setText(n.getDoc_title());
                holder.time.setText(n.getDoc_edit_time());
                holder.recommand_number.setText(n.getRemark_doc_id_co());
                imageDownloader.download(this.collectList.get(position).getDoc_have_pic(),holder.newspic);
                break;
        }
        
        return convertView;
    }
    
    /**
     * Caches one row's views and the item it currently shows. Fields a layout lacks stay null,
     * such as the right-hand views outside the paired layout.
     */
    private class ListViewHolder {
        News news;
        TextView title;
        TextView time;
        ImageView newspic;
        TextView recommand_number;
        
        TextView right_title;
        TextView right_time;
        TextView recommand_right_number;
    }
    
    public ImageDownloader getImageDownloader(){
    	return imageDownloader;
    }
    
    /**
     * Sets a fresh listener that captures this partner and its count view, replacing whatever
     * listener the view had before.
     */
    private void setCustomOnClickListener(View view,final News news,final TextView recommand_number){
    	view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(news!=null){
                	String id=news.getDoc_id();
            		Intent it = new Intent(mContext,NewsDetailsActivity.class);
                	it.putExtra("type", news.getType());
                	it.putExtra("doc_id", id);
                	it.putExtra("have_pic", news.getDoc_have_pic());
                	recommendNumber=recommand_number;
                	mContext.startActivity(it);
                	news.setHasUsed(true);
            	}
            }
        });
    }
    

    /**
     * Scans from the start and takes the first item that is unused, has a different doc_id and has
     * type "2". It marks that item used before returning it, and returns null when none qualifies.
     * For items A, B, C of types "2", "1", "2", binding A skips A for its own doc_id and B for its
     * type, then takes C. The row item's doc_id and the type of each unused item with a different
     * doc_id are dereferenced during the scan, so they must be non-null.
     */
    private News getLastestNews(News tmpNews){
    	News news=null;
    	for(int i=0;i<collectList.size();i++){
    		if(!this.collectList.get(i).isHasUsed()&&!tmpNews.getDoc_id().equalsIgnoreCase(collectList.get(i).getDoc_id())&&this.collectList.get(i).getType().equalsIgnoreCase("2")){
    			news=collectList.get(i);
	    		news.setHasUsed(true);
	    		break;
    		}
    	}
    	return news;
    }
}
