// Stand-in for DragRating's DragRatingView: a plain, empty view (no rating stars).
package com.github.saran2020.dragrating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DragRatingView extends View {
    public DragRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
