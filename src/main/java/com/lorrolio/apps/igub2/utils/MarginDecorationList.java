package com.lorrolio.apps.igub2.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Margins of the card lists, in pixels: left and right of every row, a gap above every row, and a
 * larger space under the last one so it is not hidden behind what floats at the bottom.
 */
public class MarginDecorationList extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int lastBottom;

    public MarginDecorationList(int left, int top, int right, int lastBottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.lastBottom = lastBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
        outRect.set(left, top, right, last ? lastBottom : 0);
    }
}
