/*
 * Stand-in for the RecyclerView divider library, which is not served here. Only what the app
 * calls: Builder(Context).colorResId(int).size(int).build(), which draws a line of that colour and
 * thickness (in pixels) under every row but the last.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    private HorizontalDividerItemDecoration(int color, int size) {
        paint.setColor(color);
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position < state.getItemCount() - 1 ? size : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                int top = child.getBottom() + (int) child.getTranslationY();
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            }
        }
    }

    public static class Builder {

        private final Context context;
        private int color;
        private int size;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder colorResId(int colorId) {
            color = ContextCompat.getColor(context, colorId);
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /**
         * Without a size() call the thickness stays 0 here, whereas the library's builder falls
         * back to 2 pixels.
         */
        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(color, size);
        }
    }
}
