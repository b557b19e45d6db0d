package com.lorrolio.apps.igub2.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list: outsideMargin before the first and after the last item,
 * insideMargin on each side of the others, along the list's direction.
 */
public class EdgeDecoration extends RecyclerView.ItemDecoration {

    private final int outsideMargin;
    private final int insideMargin;

    public EdgeDecoration(int outsideMargin, int insideMargin) {
        this.outsideMargin = outsideMargin;
        this.insideMargin = insideMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int start = position == 0 ? outsideMargin : insideMargin;
        int end = position == state.getItemCount() - 1 ? outsideMargin : insideMargin;

        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) outRect.set(start, 0, end, 0);
        else outRect.set(0, start, 0, end);
    }
}
