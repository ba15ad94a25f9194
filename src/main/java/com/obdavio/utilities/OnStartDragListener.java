/*
 * Callback fired when the finger touches a drag handle, passing that row's
 * RecyclerView.ViewHolder.
 */
package com.obdavio.utilities;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    // 当手指点击了拖动图标开始拖拽时回调
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
