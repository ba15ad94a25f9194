/*
 * Binds a List<Components> passed in by the caller to a RecyclerView, and implements the move and
 * dismiss hooks that an ItemTouchHelper callback calls. A touch-down on a row's handle asks the
 * OnStartDragListener to start a drag. Each move then reorders the list in place, tells the
 * RecyclerView, and passes the list to the OnComponentsListChangedListener. A swipe removes the
 * row without calling that listener.
 */
package com.obdavio.tabcomapp;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavio.utilities.ItemTouchHelperAdapter;
import com.obdavio.utilities.ItemTouchHelperViewHolder;
import com.obdavio.utilities.OnComponentsListChangedListener;
import com.obdavio.utilities.OnStartDragListener;

import java.util.List;

/**
 * Shows the components as rows of name, value and unit. Touching a row's handle starts its drag,
 * and every move hands the whole list, in its new order, to the change listener.
 */
public class ComponentsListAdapter extends RecyclerView.Adapter<ComponentsListAdapter.ComponentViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * The caller's list itself, not a copy, so moves and dismisses change the list the caller
     * holds.
     */
    private final List<Components> mComponents;
    private final Context mContext;
    private final OnStartDragListener mDragStartListener;
    private final OnComponentsListChangedListener mListChangedListener;

    public ComponentsListAdapter(List<Components> components, Context context,
                                 OnStartDragListener dragStartListener,
                                 OnComponentsListChangedListener listChangedListener) {
        mComponents = components;
        mContext = context;
        mDragStartListener = dragStartListener;
        mListChangedListener = listChangedListener;
        // Rows keep their views across the refresh that each data frame makes, even mid-drag.
        setHasStableIds(true);
    }

    @Override
    public ComponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.components_list_item, parent, false);
        return new ComponentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ComponentViewHolder holder, int position) {
        Components component = mComponents.get(position);
        holder.name.setText(component.getName());
        holder.value.setText(component.getValue());
        holder.unit.setText(component.getUnit());
        // A new listener is set on each bind because recycling gives a holder a different row, and
        // the drag must start on the holder now shown.
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the touch-down starts the drag; returning false leaves the event to the
                // other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids must be unique among the rows, such as the column ids 1 to 45, for stable ids to
        // keep each row matched to its view.
        return mComponents.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mComponents.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove, then insert. For [A, B, C] moving 0 to 2, removing A gives [B, C] and inserting
        // at 2 gives [B, C, A], which matches notifyItemMoved(0, 2).
        mComponents.add(toPosition, mComponents.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        // Runs on every step of a drag, not once when it ends, and hands over the live list.
        mListChangedListener.onComponentsListChanged(mComponents);
    }

    @Override
    public void onItemDismiss(int position) {
        // Changes the caller's list too; nothing else is told.
        mComponents.remove(position);
        notifyItemRemoved(position);
    }

    public static class ComponentViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        final TextView name, value, unit, handle;

        ComponentViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            value = (TextView) itemView.findViewById(R.id.value);
            unit = (TextView) itemView.findViewById(R.id.unit);
            handle = (TextView) itemView.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            // Called by the touch callback when the row is picked up; onItemClear restores the
            // background on release.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
