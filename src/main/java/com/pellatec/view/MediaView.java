/*
 * Shows a list of media URLs as image cards inside a nested recycler hosted by an entity screen.
 * The constructor's list is the source for the adapter's list, each card loads its URL through the
 * image service, and tapping a card opens the media screen over that same list.
 */
package com.pellatec.view;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.activity.MediaActivity;
import com.pellatec.service.ImageService;
import com.pellatec.view.tools.NestedRecyclerView;

import java.util.List;

public class MediaView extends NestedRecyclerView<EntityActivity, String> {
    private List<String> mediaList;

    public MediaView(EntityActivity activity, List<String> mediaList) {
        super(activity, true, false);
        this.mediaList = mediaList;
    }

    @Override
    protected void configure() {
        super.configure();
        // Runs after the base configuration, so this content-wrapping height replaces whatever
        // height it left.
        getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean loadListData(boolean isPullRefresh) {
        // Only a pull refresh loads, copying the whole media list at once; any other request
        // returns false with the list unchanged.
        if (isPullRefresh) {
            list.clear();
            list.addAll(mediaList);

            return true;
        }
        return false;
    }

    @Override
    public MediaHolder createHolder(CardView view) {
        MediaHolder holder = new MediaHolder(view);
        holder.image = view.findViewById(R.id.image);
        return holder;
    }

    @Override
    public void fillItemView(int index, RecyclerView.ViewHolder holder, String url) {
        MediaHolder mediaHolder = (MediaHolder) holder;
        ImageService.setImage(activity, mediaHolder.image, url, index);
    }

    @Override
    public void onClickItem(View view, int index, String url) {
        // Passes the full list plus the tapped position, so the media screen starts at that item.
        activity.startActivity(MediaActivity.newInstance(activity, mediaList, index));
        activity.transitionOpenToTop();
    }

    @Override
    public int getItemLayout() {
        return R.layout.media_item;
    }

    class MediaHolder extends RecyclerView.ViewHolder {
        ImageView image;

        MediaHolder(View view) {
            super(view);
        }
    }
}
