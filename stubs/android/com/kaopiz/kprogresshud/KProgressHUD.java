// Stand-in for the KProgressHUD library, which no registry serves: a dialog with a spinner over a
// dimmed window, with only the members that BaseActivity calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class KProgressHUD {
    /**
     * The library's Style also has determinate pie, annular and bar styles; this stub has only the
     * spinner and ignores the style it is given.
     */
    public enum Style { SPIN_INDETERMINATE }

    private final Context context;
    private boolean cancellable = true;
    private int backgroundColor = Color.DKGRAY;
    private int animationSpeed = 1;
    private float dimAmount;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only the indeterminate spinner exists, so the style picks nothing else. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public KProgressHUD setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** One turn of the spinner takes 1 s divided by the speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animationSpeed = Math.max(1, scale);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        ProgressBar spinner = new ProgressBar(context);
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000L / animationSpeed);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(turn);

        GradientDrawable box = new GradientDrawable();
        box.setColor(backgroundColor);
        box.setCornerRadius(size / 8f);
        FrameLayout content = new FrameLayout(context);
        content.setBackground(box);
        content.addView(spinner, new FrameLayout.LayoutParams(size / 2, size / 2, android.view.Gravity.CENTER));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content, new FrameLayout.LayoutParams(size, size));
        dialog.setCancelable(cancellable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
