/*
 * Callers configure the dialog through the setters, then call show. The frame, content, buttons
 * and window size are built once, on the first show, so later changes other than the back listener
 * do not reach the built views. The window is 320 by 260 dp scaled by the ratio for the current
 * orientation, capped at the screen size in pixels.
 */
package com.melleria.sdk.overseaui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.framework.callback.SingleCall;

/**
 * The SDK's dialog frame: the named layout inside a frame with a back and a close button. The
 * layout is inflated when the dialog is first shown, then handed to the sub-view listener.
 */
public class BaseCommonDialog extends Dialog {
    /** Base size of the frame in dp; the ratios scale it, the screen bounds it. */
    private static final int BASE_WIDTH_DP = 320;
    private static final int BASE_HEIGHT_DP = 260;
    protected final Activity mActivity;
    /**
     * Indexes 0 and 1 are landscape width and height, 2 and 3 portrait; all default to 1, which
     * gives 320 by 260 dp.
     */
    private final float[] mRatio = {1f, 1f, 1f, 1f};
    /**
     * Resolved through ResUtil at the first show, so it must be set before then.
     */
    private String mLayoutName;
    private boolean mFillFrame;
    /**
     * View visibility constants, applied to the buttons at the first show.
     */
    private int mCloseVisible = View.VISIBLE;
    private int mBackVisible = View.VISIBLE;
    private IOnCreateSubViewListener mSubViewListener;
    private SingleCall<Object> mBackListener;
    /**
     * Guards createFrame so repeated show calls reuse the built frame.
     */
    private boolean mCreated;

    public interface IOnCreateSubViewListener {
        void setSubViewAction(View view, int id);
    }

    public BaseCommonDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /** Width and height ratios in landscape, then in portrait. */
    public void setLayoutRatio(float landWidth, float landHeight, float portWidth, float portHeight) {
        mRatio[0] = landWidth;
        mRatio[1] = landHeight;
        mRatio[2] = portWidth;
        mRatio[3] = portHeight;
    }

    /** fillFrame: the layout takes the whole frame, else it wraps its content. */
    public void setContentView(String layoutName, boolean fillFrame) {
        mLayoutName = layoutName;
        mFillFrame = fillFrame;
    }

    public void setCloseVisible(int visibility) {
        mCloseVisible = visibility;
    }

    public void setBackVisible(int visibility) {
        mBackVisible = visibility;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        mSubViewListener = listener;
    }

    /** Called on the Back key and the back button instead of closing the dialog. */
    public void setBackListener(SingleCall<Object> listener) {
        mBackListener = listener;
    }

    @Override
    public void show() {
        // The size is computed only here, from the orientation at the first show; later shows do
        // not recompute it.
        if (!mCreated) {
            mCreated = true;
            createFrame();
        }
        super.show();
    }

    private void createFrame() {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundColor(Color.WHITE);
        int layoutId = ResUtil.getResId(mActivity, "layout", mLayoutName);
        // Inflated with frame as parent but not attached, so the layout's root attributes are
        // read; the params passed to addView below then replace them.
        View content = LayoutInflater.from(getContext()).inflate(layoutId, frame, false);
        // Fill mode uses MATCH_PARENT in both directions; otherwise the content wraps and is
        // centred.
        int size = mFillFrame ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        frame.addView(content, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        Button back = new Button(getContext());
        back.setText("Back");
        back.setVisibility(mBackVisible);
        // The back button goes through onBackPressed, so it obeys the back listener just as the
        // Back key does.
        back.setOnClickListener(v -> onBackPressed());
        frame.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        Button close = new Button(getContext());
        close.setText("Close");
        close.setVisibility(mCloseVisible);
        // Close always dismisses, bypassing the back listener.
        close.setOnClickListener(v -> dismiss());
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // This is Dialog's setContentView(View), not this class's two-argument overload.
        setContentView(frame);
        if (mSubViewListener != null) {
            // The listener gets the inflated content and its layout id, so it can wire child
            // views; it runs once, after the frame is set.
            mSubViewListener.setSubViewAction(content, layoutId);
        }
        if (getWindow() != null) {
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            boolean land = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // For example, density 2.0 with a landscape width ratio of 1.5 gives 320 × 2 × 1.5 =
            // 960 px; the cast truncates fractions.
            int width = (int) (BASE_WIDTH_DP * metrics.density * mRatio[land ? 0 : 2]);
            int height = (int) (BASE_HEIGHT_DP * metrics.density * mRatio[land ? 1 : 3]);
            // A transparent window background leaves only the white frame visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Each side is capped at the screen's pixel size, so 960 px on a 720 px-wide screen
            // becomes 720.
            getWindow().setLayout(Math.min(width, metrics.widthPixels), Math.min(height, metrics.heightPixels));
        }
    }

    @Override
    public void onBackPressed() {
        // With a listener set, neither Back path closes the dialog; the listener receives null and
        // must dismiss the dialog itself.
        if (mBackListener != null) {
            mBackListener.call(null);
        } else {
            // Falls back to Dialog's default, which cancels the dialog when it is cancelable.
            super.onBackPressed();
        }
    }
}
