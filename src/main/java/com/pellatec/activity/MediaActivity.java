/*
 * Shows a full-screen, swipeable gallery of media ids on a black background, with a share action
 * for the page in view. Either factory packs the ids into the intent. onCreateInit reads them back
 * into mediaList and the starting index, then showList builds a pager whose inner adapter creates
 * one photo view per id when the pager asks for it. A page indicator is added only when there is
 * more than one item. The share menu item reads the pager's current page to pick which id to share
 * and log.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.pellatec.R;
import com.pellatec.service.GeoDataService;
import com.pellatec.service.ShareService;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.view.tools.HackyViewPager;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import java.util.List;

public class MediaActivity extends GenericActivity {
	
	/**
	 * Kept as a field so onOptionsItemSelected can ask which page is showing.
	 */
	private ViewPager pagerView;
	
	/**
	 * Ids backing the pager; onCreateInit never leaves it null, though it can be empty.
	 */
	private String[] mediaList;
	
	private int index;
	
	/**
	 * Single-id form; onCreateInit prefers this extra over mediaList whenever it is not blank.
	 */
	public static Intent newInstance(Context context, String mediaId) {
		Intent intent = new Intent(context, MediaActivity.class);
		intent.putExtra("mediaId", mediaId);
		return intent;
	}

	/**
	 * The list goes in as a String array because onCreateInit reads it back with
	 * getStringArrayExtra; index is the page to open first.
	 */
	public static Intent newInstance(Context context, List<String> mediaList, int index) {
		Intent intent = new Intent(context, MediaActivity.class);
		intent.putExtra("mediaList", mediaList.toArray(new String[mediaList.size()]));
		intent.putExtra("index", index);
		return intent;
	}
	
	@Override
	public void onCreateInit() {
		setToolbarColor(Color.TRANSPARENT);
		setToolbarCloseIcon();
		setBackgroundColor(Color.BLACK);		
		
		// A non-blank single id wins, so an intent carrying both extras shows only that one item.
		// With neither extra the list is empty and the pager has zero pages.
		String singleMediaId = getIntent().getStringExtra("mediaId");
		if (StringUtils.isNotBlank(singleMediaId)) {
			mediaList = new String[] { singleMediaId };
		} else {			
			mediaList = getIntent().getStringArrayExtra("mediaList");
			if (mediaList == null) {
				mediaList = new String[0];
			}
		}
		
		// Defaults to 0 when absent, which is always the case for the single-id factory.
		index = getIntent().getIntExtra("index", 0);
		
		showList();
	}
	
	private void showList() {
		pagerView = new HackyViewPager(this);		
		pagerView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
        // The adapter is set before setCurrentItem so the pager knows the page count when it jumps
        // to index.
        pagerView.setAdapter(new PagerAdapter());
        pagerView.setCurrentItem(index);
        
        var layout = ViewUtils.createRelativeLayout(this);
        layout.addView(pagerView);
        
        // Only lists of two or more items get an indicator; a single photo has none.
        if (mediaList.length > 1) {
        	var indicatorLayout = new LinearLayout(this);
            indicatorLayout.setOrientation(LinearLayout.VERTICAL);
            
            var indicatorLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Anchored to the bottom of the relative layout and lifted 40dp from the edge.
            indicatorLayoutParams.setMargins(0, 0, 0, DimensUtils.dpToPx(40));
            indicatorLayout.setLayoutParams(indicatorLayoutParams);
            indicatorLayout.setGravity(Gravity.CENTER);
        	
	        // Inflated against the parent only for its layout params (attach is false), bound to
	        // the pager, then added explicitly.
	        var indicatorView = (IndefinitePagerIndicator) LayoutInflater.from(this).inflate(R.layout.pager_indicator, indicatorLayout, false);
	        indicatorView.attachToViewPager(pagerView);
	        indicatorLayout.addView(indicatorView);
	        
	        layout.addView(indicatorLayout);
        }
        
        addContent(layout);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu == null) {
			return false;
		}
		// Clearing first stops repeated prepare calls from adding the share item more than once.
		menu.clear();
		
		// Group, id and order are all 1; onOptionsItemSelected matches on id 1.
		var shareItem = menu.add(1, 1, 1, R.string.share);
		setMenuItemIcon(shareItem, R.drawable.ic_share);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
        	int position = pagerView.getCurrentItem();
        	// The bounds check covers a current item outside mediaList, such as position 0 when
        	// the list is empty.
        	if (position >= 0 && position < mediaList.length) {
        		var mediaId = mediaList[position];
        		ShareService.getInstance().shareMedia(this, mediaId);
        		GeoDataService.getInstance().saveAction(this, "share_media", mediaId);
        	}
		} else {
        	return super.onOptionsItemSelected(item);
        }
        // Id 1 counts as handled even when nothing was shared.
        return true;
    }
	
	/**
	 * Each page object is the view itself, which is why isViewFromObject compares by identity and
	 * destroyItem casts the object back to View.
	 */
	private class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
		
		@Override
		public int getCount() {
			return mediaList.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			var mediaId = mediaList[position];
			// The position picks the placeholder colour shown while the image loads.
			var view = ViewUtils.createPhotoView(MediaActivity.this, mediaId, position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A null object is ignored, so nothing is removed from the container.
			if (object != null) {
				container.removeView((View) object);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
