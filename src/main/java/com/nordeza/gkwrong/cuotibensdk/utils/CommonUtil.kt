/*
 * Holds two view helpers. One gives a RecyclerView its layout manager, a fixed-size hint and the
 * default item animator. The other dims a view to 70% opacity while it is pressed.
 */
package com.nordeza.gkwrong.cuotibensdk.utils

import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

object CommonUtil {
    fun configRecycleView(recyclerView: RecyclerView, layoutManager: RecyclerView.LayoutManager?) {
        recyclerView.layoutManager = layoutManager
        // This tells RecyclerView that adapter changes do not change its own size.
        recyclerView.setHasFixedSize(true)
        //添加动画
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    fun onTouchClick(view: View) {
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener { v: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.7f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->                     //恢复（100%）
                    v.alpha = 1f
            }
            // Returning false leaves the event unconsumed, so the view's click handling still
            // runs.
            false
        }
    }
}
