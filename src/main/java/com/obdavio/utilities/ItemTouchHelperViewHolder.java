/*
 * Callbacks that tell a list item view when it is being dragged and when the finger lets go.
 */
package com.obdavio.utilities;

public interface ItemTouchHelperViewHolder {
    // 当来回拖拽ItemView时会调用此方法
    void onItemSelected();
    // 当手指放开拖拽后会调用此方法
    void onItemClear();
}
