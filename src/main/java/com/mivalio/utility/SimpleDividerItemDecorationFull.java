/*
 * Draws the theme's list divider below each child the RecyclerView currently has attached.
 * getItemOffsets reserves the divider's intrinsic height under every row, and onDraw paints the
 * divider into that gap, from the list's left padding to its right padding. When the theme gives
 * no divider, no space is reserved and nothing is drawn.
 */
package com.mivalio.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider under every row of a RecyclerView, across its full width.
 */
public class SimpleDividerItemDecorationFull extends RecyclerView.ItemDecoration {

    /**
     * Null when the theme defines no listDivider, which both callbacks check.
     */
    private final Drawable divider;

    public SimpleDividerItemDecorationFull(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the child's bottom margin places the divider in the gap that
            // getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
