/*
 * Reserves space around each grid cell in getItemOffsets and paints that space in onDraw, so the
 * gaps show as lines. The offsets use verticalWidth for the left and right sides and
 * horizontalWidth for the top and bottom.
 */
package com.nordeza.gkwrong.cuotibensdk.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid lines of the given widths (px) and colour resource: each cell gets a line to its right and
 * below; with includeEdge the first row and column get one above and to the left too.
 */
public class GridDivider extends RecyclerView.ItemDecoration {

    private final int horizontalWidth;
    private final int verticalWidth;
    private final int colorRes;
    private final boolean includeEdge;
    private final Paint paint = new Paint();

    public GridDivider(int horizontalWidth, int verticalWidth, int colorRes, boolean includeEdge) {
        this.horizontalWidth = horizontalWidth;
        this.verticalWidth = verticalWidth;
        this.colorRes = colorRes;
        this.includeEdge = includeEdge;
    }

    /**
     * Any layout manager other than a grid counts as one span, which puts every item in the first
     * column.
     */
    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spans = spanCount(parent);
        // position % spans finds the first column: with 3 spans, positions 0, 3 and 6 get a left
        // offset. A position of -1, for a view not in the adapter, gives -1 and no left offset.
        int left = includeEdge && position % spans == 0 ? verticalWidth : 0;
        // Only positions 0 to spans-1 form the first row, so with 3 spans position 4 gets no top
        // offset.
        int top = includeEdge && position >= 0 && position < spans ? horizontalWidth : 0;
        outRect.set(left, top, verticalWidth, horizontalWidth);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The colour resource is resolved on every draw through the list's context.
        paint.setColor(ContextCompat.getColor(parent.getContext(), colorRes));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect r = new Rect();
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, r);
            // The four rects fill the bands between the decorated bounds and the child's own
            // edges: below, right, above and left. A side with no offset gives an empty band.
            c.drawRect(r.left, child.getBottom(), r.right, r.bottom, paint);
            c.drawRect(child.getRight(), r.top, r.right, r.bottom, paint);
            c.drawRect(r.left, r.top, r.right, child.getTop(), paint);
            c.drawRect(r.left, r.top, child.getLeft(), r.bottom, paint);
        }
    }
}
