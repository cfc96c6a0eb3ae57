/*
 * Builds a full-screen translucent dialog with an outer frame that takes the tint and outside
 * taps. Inside it sits a vertical box holding a square pointer view above the content frame. The
 * setters only record state; show() turns the recorded point, gravity, width and margins into the
 * box's layout params, adds the box, shows the dialog and plays all show animators together.
 * dismiss() plays the dismiss animators together and closes the window when they end, or closes it
 * at once when there are none.
 */
package com.nordeza.gkwrong.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A popup over a tinted screen: the given layout in a box with a small pointer above it, placed
 * below (gravity 1, the default) or above (gravity 0) a point on the screen, sliding and fading in
 * and out. The dismiss listener is told as soon as dismiss() is called, before the slide-out ends.
 */
public class EasyDialog {

    /** Direction of a translation: 0 horizontal, 1 vertical. */
    public static final int DIRECTION_X = 0;
    public static final int DIRECTION_Y = 1;
    /** Where the box goes from its point: 0 above it, 1 below it. */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;

    private final Dialog dialog;
    private final FrameLayout outside;
    private final LinearLayout box;
    private final View pointer;
    private final FrameLayout content;
    private int marginLeft;
    private int marginRight;
    private boolean matchParent;
    private int[] location;
    private int gravity = GRAVITY_BOTTOM;
    private final AnimatorSet showSet = new AnimatorSet();
    private final AnimatorSet dismissSet = new AnimatorSet();
    private final java.util.List<Animator> showAnimators = new java.util.ArrayList<>();
    private final java.util.List<Animator> dismissAnimators = new java.util.ArrayList<>();
    private onDialogDismiss dismissListener;
    private boolean touchOutsideDismiss = true;

    public interface onDialogDismiss {
        void onDialogDismiss();
    }

    public EasyDialog(Context context) {
        // The translucent no-title theme lets the tinted outer frame cover the screen instead of a
        // framed dialog window.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        outside = new FrameLayout(context);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        pointer = new View(context);
        // The pointer is a 12 dp square, so at density 3 it is 36 px on each side.
        int size = (int) (12 * context.getResources().getDisplayMetrics().density);
        box.addView(pointer, new LinearLayout.LayoutParams(size, size));
        content = new FrameLayout(context);
        box.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Taps on the outer frame close the dialog only while outside dismissal is allowed.
        outside.setOnClickListener(v -> {
            if (touchOutsideDismiss) {
                dismiss();
            }
        });
        // A clickable box consumes its own taps, so they never reach the outer frame's close
        // listener.
        box.setClickable(true);
    }

    public EasyDialog setLayout(View layout) {
        // Any earlier layout is removed, so only the last one given is shown.
        content.removeAllViews();
        content.addView(layout);
        return this;
    }

    /** Shows or hides the pointer above the box. */
    public EasyDialog setVisibility(int visibility) {
        pointer.setVisibility(visibility);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        // The pointer and the content frame get the same color, and the box itself stays
        // uncolored, so the space beside the pointer shows the outside tint.
        pointer.setBackgroundColor(color);
        content.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        outside.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        // Each call adds one more animator, and nothing removes them; show() runs all of them
        // together.
        showAnimators.add(translation(direction, duration, values));
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        dismissAnimators.add(translation(direction, duration, values));
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        // Only the box fades; the outside tint appears at once.
        showAnimators.add(ObjectAnimator.ofFloat(box, "alpha", values).setDuration(duration));
        return this;
    }

    private Animator translation(int direction, int duration, float... values) {
        // Any direction other than 0 animates translationY.
        String property = direction == DIRECTION_X ? "translationX" : "translationY";
        return ObjectAnimator.ofFloat(box, property, values).setDuration(duration);
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        // Cancelability follows the same flag, so when it is false the back key does not close the
        // dialog either.
        dialog.setCancelable(dismiss);
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    /** Where the box's pointer goes: {x, y, ...} in pixels; the box starts at y. */
    public EasyDialog setLocation(int[] location) {
        // show() reads only location[1]; an array with fewer than two values counts as y 0.
        this.location = location;
        return this;
    }

    /** The point is the attached view's top edge (gravity 0) or bottom edge, at its middle. */
    public EasyDialog setLocationByAttachedView(View view) {
        // A null view leaves the current location unchanged.
        if (view != null) {
            int[] onScreen = new int[2];
            view.getLocationOnScreen(onScreen);
            // The gravity is read now, so setGravity must come before this call. For example, a
            // view at y 400 that is 100 high gives 400 for gravity 0 and 500 otherwise.
            int y = gravity == GRAVITY_TOP ? onScreen[1] : onScreen[1] + view.getHeight();
            location = new int[]{onScreen[0] + view.getWidth() / 2, y};
        }
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setOnDialogDismiss(onDialogDismiss listener) {
        dismissListener = listener;
        return this;
    }

    public EasyDialog show() {
        int y = location != null && location.length > 1 ? location[1] : 0;
        // The box is anchored at the bottom for gravity 0 and at the top otherwise, centered
        // horizontally; matchParent stretches it across the width minus the margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (gravity == GRAVITY_TOP ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL);
        params.leftMargin = marginLeft;
        params.rightMargin = marginRight;
        if (gravity == GRAVITY_TOP) {
            // Above the point, the bottom margin is the distance from y to the screen's bottom. On
            // a 2000 px screen, a point at y 1500 gives 500, so the box ends at y; a y beyond the
            // screen height gives 0.
            params.bottomMargin = location == null ? 0
                    : Math.max(0, outside.getResources().getDisplayMetrics().heightPixels - y);
        } else {
            // Below the point, the box starts at y with its pointer on top.
            params.topMargin = y;
        }
        // The box is added with these params only on the first show; on a later show it keeps the
        // params it was added with.
        if (box.getParent() == null) {
            outside.addView(box, params);
        }
        dialog.setContentView(outside);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background and full-screen size let the outer frame's tint and
            // tap area cover the whole screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
        if (!showAnimators.isEmpty()) {
            showSet.playTogether(showAnimators);
            showSet.start();
        }
        return this;
    }

    public void dismiss() {
        // Repeat calls do nothing while the dialog is hidden or a dismissal is animating, so the
        // listener is told once per closing.
        if (!dialog.isShowing() || dismissSet.isStarted()) {
            return;
        }
        if (dismissListener != null) {
            dismissListener.onDialogDismiss();
        }
        if (dismissAnimators.isEmpty()) {
            dialog.dismiss();
            return;
        }
        // Cancelling the show animators first keeps them from driving the same box properties
        // while the dismiss animators run.
        showSet.cancel();
        dismissSet.playTogether(dismissAnimators);
        dismissSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The window closes only once every dismiss animator has ended.
                dialog.dismiss();
            }
        });
        dismissSet.start();
    }
}
