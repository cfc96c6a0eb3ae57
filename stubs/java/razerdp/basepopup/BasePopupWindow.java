// Stand-in for the BasePopup library (razerdp.basepopup, no Maven artifact here): a popup backed by
// a full-screen translucent Dialog; the content sits at the popup gravity (centre by default) over
// a dimmed background, and a tap on the background or Back dismisses it.
package razerdp.basepopup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupWindow {
    private final Context context;
    private final FrameLayout container;
    private final Dialog dialog;
    private View contentView;
    private int gravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this.context = context;
        container = new FrameLayout(context);
        container.setBackgroundColor(0x99000000);
        container.setOnClickListener(v -> dismiss());
        // The library builds its popup on android.widget.PopupWindow; this stub shows the content
        // inside a full-screen translucent Dialog instead, so focus, Back and window placement
        // follow Dialog rules rather than the library's.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, container, false);
    }

    public void setContentView(View view) {
        if (contentView != null) container.removeView(contentView);
        contentView = view;
        view.setClickable(true);
        container.addView(view, layoutParams(view));
    }

    private FrameLayout.LayoutParams layoutParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        FrameLayout.LayoutParams flp = lp instanceof ViewGroup.MarginLayoutParams
                ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new FrameLayout.LayoutParams(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width,
                lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        flp.gravity = gravity;
        return flp;
    }

    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        this.gravity = gravity;
        if (contentView != null) contentView.setLayoutParams(layoutParams(contentView));
        return this;
    }

    public BasePopupWindow setClipChildren(boolean clip) {
        container.setClipChildren(clip);
        if (contentView instanceof ViewGroup) ((ViewGroup) contentView).setClipChildren(clip);
        return this;
    }

    public void showPopupWindow() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
