/*
 * Callbacks through which drag moves and card removals are passed to the implementer.
 */
package com.obdavio.utilities;

public interface ItemTouchHelperAdapter {
    // 拖拽时需要用到的方法
    void onItemMove(int fromPosition, int toPosition);
    // 移除卡片时需要用到的方法
    void onItemDismiss(int position);
}
