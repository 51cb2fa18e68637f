package com.pellatec.view.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.pellatec.R;

import com.pellatec.utils.generic.GenericActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's lists: a RecyclerView over a live list of items, with card rows. Subclasses
 * fill the list in loadListData, give the card layout, build and fill the holders, and handle
 * taps on a whole row. The constructor loads nothing: callers call refreshData after it.
 */
public abstract class NestedRecyclerView<A extends GenericActivity, T> extends RecyclerView {

    /**
     * Columns of the grid form (prize images).
     */
    private static final int GRID_COLUMNS = 3;

    protected A activity;
    /**
     * The rows shown. It is never replaced, so callers may keep the reference.
     */
    protected List<T> list = new ArrayList<>();
    /**
     * Set before configure(). A GridLayoutManager in the grid form.
     */
    protected LinearLayoutManager layoutManager;

    private ItemAdapter adapter;

    public NestedRecyclerView(A activity) {
        this(activity, false, false);
    }

    /**
     * With horizontal set, the rows run left to right in one strip (the image cards of related
     * items and media inside the entity screen, which scrolls the page itself vertically). With
     * grid set, they fill a grid of GRID_COLUMNS columns.
     */
    public NestedRecyclerView(A activity, boolean horizontal, boolean grid) {
        super(activity);
        this.activity = activity;
        if (grid) {
            layoutManager = new GridLayoutManager(activity, GRID_COLUMNS);
        } else {
            layoutManager = new LinearLayoutManager(activity, horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
        }
        setLayoutManager(layoutManager);
        adapter = new ItemAdapter();
        setAdapter(adapter);
        configure();
    }

    /**
     * Runs at the end of the base constructor, before the subclass constructor body. Subclasses
     * call super first, which sets the layout params they may change.
     */
    protected void configure() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills list. True means the data is ready and the rows are redrawn now; false means the
     * subclass redraws later by itself (or has nothing new).
     */
    public abstract boolean loadListData(boolean first);

    public abstract int getItemLayout();

    public abstract RecyclerView.ViewHolder createHolder(CardView cardView);

    public abstract void fillItemView(int position, RecyclerView.ViewHolder holder, T item);

    public abstract void onClickItem(View view, int position, T item);

    public void refreshData(boolean first) {
        if (loadListData(first)) {
            notifyDataSetChanged();
        }
    }

    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Null for a position outside the list.
     */
    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            final RecyclerView.ViewHolder holder = createHolder(cardView);
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so a recycled card reports its current row.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onClickItem(view, position, getItem(position));
                    }
                }
            };
            cardView.setOnClickListener(click);
            // A ripple in the card takes the touches and clicks its own child; the item click goes
            // there too.
            View ripple = cardView.findViewById(R.id.ripple);
            if (ripple != null) {
                ripple.setOnClickListener(click);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            fillItemView(position, holder, getItem(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

}
