/*
 * Generic RecyclerView adapter base: subclasses supply onBindData, and the base inflates item
 * layouts, tags each bound item view with its position, and turns clicks on those views into
 * OnItemClickListener calls carrying that position. Layout resources are kept in a list indexed by
 * view type, so the order of the constructor and setmLayoutIds calls decides which layout each
 * type gets. The inner holder caches findViewById lookups per view id, so repeated binds reuse
 * views it has already found.
 */
package com.rennelix.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennelix.tools.HttpTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.RecyclerViewHolder>
        implements View.OnClickListener {
    /**
     * The index is the view type: the constructor's layout sits at 0 and each setmLayoutIds call
     * appends the next index, e.g. constructor(A) then setmLayoutIds(B) makes type 1 inflate B.
     */
    private List<Integer> mLayoutIds;
    public Context mContext;
    public List<T> mData;
    /**
     * Holds only the most recently inflated item view; every onCreateViewHolder call overwrites
     * it.
     */
    public View view;
    public OnItemClickListener mListener;
    /**
     * Whether row views are to be scaled to the screen; set through setNeedScaleView.
     */
    private boolean needScaleView;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View v, int position);
    }

    public BaseRecyclerViewAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        mLayoutIds = new ArrayList<>();
        mLayoutIds.add(layoutId);
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every item; passing null
     * makes the adapter report zero items.
     */
    public void updateData(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return mData == null ? 0 : mData.size();
    }

    /*设置item布局*/
    public void setmLayoutIds(Integer layoutId) {
        mLayoutIds.add(layoutId);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Unless a subclass overrides getItemViewType, RecyclerView passes type 0, so only the
        // constructor's layout is used; a type with no matching index throws
        // IndexOutOfBoundsException.
        view = LayoutInflater.from(mContext).inflate(mLayoutIds.get(viewType), viewGroup, false);
        // The adapter itself is the click listener for every row; onClick recovers the row from
        // the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Positions outside the current list are skipped, and the holder keeps showing whatever it
        // was last bound to.
        if (mData != null && position >= 0 && position < mData.size()) {
            // Set again on every bind because recycled views move between positions; a stale tag
            // would report the wrong row on click.
            holder.itemView.setTag(position);
            onBindData(holder, mData.get(position), position);
        }
    }

    /**
     * 绑定数据到Item的view
     *
     * @param holder   对应的RecyclerViewHolder
     * @param t        泛型对象
     * @param position 对应的position
     */
    protected abstract void onBindData(RecyclerViewHolder holder, T t, int position);

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The tag must be the Integer set during binding; if a view has no tag, unboxing it
            // throws NullPointerException.
            mListener.onItemClick(this, v, (Integer) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Records whether this adapter's row views should be scaled to the screen. This base class
     * inflates rows at their layout size and does not scale them itself, so the flag only stores
     * the subclass's choice.
     */
    public void setNeedScaleView(boolean needScaleView) {
        this.needScaleView = needScaleView;
    }



    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public View RootView;
        /**
         * Per-holder cache from view id to found view, filled lazily by the getters below.
         */
        private SparseArray<View> mViews;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            RootView = itemView;
            mViews = new SparseArray<>();
        }


        public View getView(int viewId) {
            View view = mViews.get(viewId);
            // A null lookup result is stored too, but get returns null for it as well, so a
            // missing id is searched again on each call.
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }



        public TextView getTextView(int viewId) {
            // Casts whatever is cached under this id, so asking for the same id as two
            // incompatible types throws ClassCastException.
            TextView view = (TextView) mViews.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }

        public HttpTextView getHttpTextView(int viewId) {
            HttpTextView view = (HttpTextView) mViews.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }

        public ImageView getImageView(int viewId) {
            ImageView view = (ImageView) mViews.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }
    }
}
