/*
 * Shows BottomSheetItem entries as image-only rows and reports taps to a listener supplied by the
 * caller. The adapter inflates item_bottomsheet for each row, and binds it by having the item
 * apply its own image. Each ViewHolder attaches its click handler once, when it is created. The
 * items list is kept by reference, so counts and click lookups follow its current contents.
 */
package com.dalvomex.social.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bookislife.social.iftt.R;

import java.util.List;

/**
 * Adapter
 */
public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.ViewHolder> {
    /**
     * Indexed by adapter position, both when binding a row and when a row is clicked.
     */
    private List<BottomSheetItem> items;
    private OnItemListener itemListener;

    public interface OnItemListener{
        void onItemClick(int position, BottomSheetItem item);
    }

    public BottomSheetAdapter(List<BottomSheetItem> items, OnItemListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_bottomsheet, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BottomSheetItem item = items.get(position);
        item.applyImage(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            // The handler is set once per holder rather than in onBindViewHolder. Because the
            // position is read at click time, a recycled holder reports the row it currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClick(getLayoutPosition(), items.get(getLayoutPosition()));
                }
            });
        }

    }
}
