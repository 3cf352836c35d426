/*
 * Builds the privacy dialog that each subclass sets up with three string resource names: the body
 * text, the confirm label and the cancel label. The constructor fixes the layout and hides the
 * close and back controls. It then registers bind, which resolves those names through SeaResUtil
 * and routes the two links to PolicyPlugin through PlugRouter. The button listeners are read when
 * a button is clicked, so they can be set at any time before the user clicks.
 */
package com.melleria.sdk.plug.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.plug.seaPolicy.R;
import com.melleria.sdk.utils.SeaResUtil;

/**
 * A privacy dialog on layout ltsea_privacy_dialog: its text, links to the privacy policy and the
 * terms, and a confirm and a cancel button. A button without a listener closes the dialog.
 */
public class PrivacyProtocolDialog extends BaseCommonDialog {
    /**
     * These hold resource names, not texts; they are resolved in bind, when the view is created.
     */
    private final String mInfoName;
    private final String mConfirmName;
    private final String mCancelName;
    private SingleCall<Object> mConfirmListener;
    private SingleCall<Object> mCancelListener;

    PrivacyProtocolDialog(Activity activity, String infoName, String confirmName, String cancelName) {
        super(activity);
        mInfoName = infoName;
        mConfirmName = confirmName;
        mCancelName = cancelName;
        setLayoutRatio(1.2f, 1f, 1f, 1.4f);
        setContentView("ltsea_privacy_dialog", true);
        setCloseVisible(View.GONE);
        setBackVisible(View.GONE);
        // bind needs the inflated content view, so it runs from this callback instead of inside
        // the constructor.
        setOnCreateSubViewListener((view, id) -> bind(view));
    }

    /**
     * Setting a new listener replaces the old one, and passing null brings back the default of
     * closing the dialog.
     */
    public void setConfirmListener(SingleCall<Object> listener) {
        mConfirmListener = listener;
    }

    public void setCancelListener(SingleCall<Object> listener) {
        mCancelListener = listener;
    }

    /** The text the dialog shows. */
    public String getInfoText() {
        // Returns "" when no resource has this name.
        return SeaResUtil.getString(mInfoName);
    }

    private void bind(View view) {
        ((TextView) view.findViewById(R.id.lt_tv_dialog_content)).setText(getInfoText());
        // The router gets mActivity so that each policy page opens from this dialog's activity;
        // its return value is ignored.
        view.findViewById(R.id.lt_tv_privacy_click_text).setOnClickListener(
                v -> PlugRouter.getRouter().executeSDKFuncSync("PolicyPlugin", "showPrivacy", mActivity));
        view.findViewById(R.id.lt_tv_protocol_click_text).setOnClickListener(
                v -> PlugRouter.getRouter().executeSDKFuncSync("PolicyPlugin", "showLicense", mActivity));
        TextView confirm = view.findViewById(R.id.lt_btn_confirm);
        confirm.setText(SeaResUtil.getString(mConfirmName));
        confirm.setOnClickListener(v -> answer(mConfirmListener));
        TextView cancel = view.findViewById(R.id.lt_btn_cancel);
        cancel.setText(SeaResUtil.getString(mCancelName));
        cancel.setOnClickListener(v -> answer(mCancelListener));
    }

    /**
     * A listener replaces the default behaviour: the dialog stays open unless the listener
     * dismisses it. The listener is called with null.
     */
    private void answer(SingleCall<Object> listener) {
        if (listener != null) {
            listener.call(null);
        } else {
            dismiss();
        }
    }
}
