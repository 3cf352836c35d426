/*
 * The stored choice for a config id is only ever "all" or "none", so purposes, vendors and
 * consent-mode types are granted or refused together, and the dialog's buttons are the only way
 * the choice changes.
 */
package net.consentmanager.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import net.consentmanager.sdk.common.CmpError;
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback;
import net.consentmanager.sdk.common.callbacks.OnCloseCallback;
import net.consentmanager.sdk.common.callbacks.OnErrorCallback;
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback;
import net.consentmanager.sdk.common.callbacks.OnOpenCallback;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;
import net.consentmanager.sdk.consentlayer.model.CmpUIConfig;
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Small working replacement for the consent manager (it is not served): the consent layer is a
 * dialog with accept all, reject all and save; the choice is stored per config id, and the
 * purposes, vendors and Google consent mode are answered from it. No choice yet: nothing is
 * enabled and consent mode is empty.
 */
public class CmpManager {
    public static final Companion Companion = new Companion();
    /** The purposes and vendors that the layer asks consent for. */
    static final List<String> PURPOSES = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
    static final List<String> VENDORS = Arrays.asList("s1", "s2", "s3");
    private static final String ALL = "all";
    private static final String NONE = "none";
    private final SharedPreferences mPreferences;
    private final String mKey;
    private OnCloseCallback mCloseCallback;
    private OnErrorCallback mErrorCallback;
    private OnNotOpenedCallback mNotOpenedCallback;
    private OnOpenCallback mOpenCallback;
    private OnButtonClickedCallback mButtonClickedCallback;

    public static final class Companion {
        public CmpManager createInstance(Context context, CmpConfig config) {
            return new CmpManager(context, config);
        }
    }

    private CmpManager(Context context, CmpConfig config) {
        mPreferences = context.getSharedPreferences("cmp_consent", Context.MODE_PRIVATE);
        mKey = "choice_" + config.getId();
    }

    public CmpManager withCloseListener(OnCloseCallback callback) {
        mCloseCallback = callback;
        return this;
    }

    public CmpManager withErrorCallback(OnErrorCallback callback) {
        mErrorCallback = callback;
        return this;
    }

    public CmpManager withNotOpenedCallback(OnNotOpenedCallback callback) {
        mNotOpenedCallback = callback;
        return this;
    }

    public CmpManager withOpenListener(OnOpenCallback callback) {
        mOpenCallback = callback;
        return this;
    }

    public CmpManager withButtonClickedCallback(OnButtonClickedCallback callback) {
        mButtonClickedCallback = callback;
        return this;
    }

    private String choice() {
        return mPreferences.getString(mKey, "");
    }

    public boolean hasPurposeConsent(String purposeId) {
        return ALL.equals(choice()) && PURPOSES.contains(purposeId);
    }

    public List<String> getEnabledPurposeList() {
        return ALL.equals(choice()) ? PURPOSES : Collections.emptyList();
    }

    public List<String> getEnabledVendorList() {
        return ALL.equals(choice()) ? VENDORS : Collections.emptyList();
    }

    public Map<ConsentType, ConsentStatus> getGoogleConsentModeStatus() {
        Map<ConsentType, ConsentStatus> status = new EnumMap<>(ConsentType.class);
        if (!choice().isEmpty()) {
            for (ConsentType type : ConsentType.values()) {
                status.put(type, ALL.equals(choice()) ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            }
        }
        return status;
    }

    public void openConsentLayer(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (mNotOpenedCallback != null) {
                mNotOpenedCallback.onConsentLayerNotOpened();
            }
            return;
        }
        try {
            // Save sets no new choice: it keeps "all" if that was stored and otherwise stores
            // "none", so a first Save counts as a rejection; cancelling stores nothing and leaves
            // the choice unset.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(CmpConfig.INSTANCE.getAppName())
                    .setMessage("We and our partners use data for " + PURPOSES.size() + " purposes. Do you agree?")
                    .setPositiveButton("Accept all", (d, w) -> answer(CmpButtonEvent.AcceptAll, ALL))
                    .setNegativeButton("Reject all", (d, w) -> answer(CmpButtonEvent.RejectAll, NONE))
                    .setNeutralButton("Save", (d, w) -> answer(CmpButtonEvent.Save, ALL.equals(choice()) ? ALL : NONE))
                    .setOnCancelListener(d -> answer(CmpButtonEvent.Close, null))
                    .create();
            dialog.setCanceledOnTouchOutside(CmpUIConfig.INSTANCE.isOutsideTouchable());
            dialog.show();
            if (mOpenCallback != null) {
                mOpenCallback.onConsentLayerOpened();
            }
        } catch (RuntimeException e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorOccurred(CmpError.ConsentLayerError, String.valueOf(e.getMessage()));
            }
        }
    }

    private void answer(CmpButtonEvent event, String choice) {
        if (choice != null) {
            mPreferences.edit().putString(mKey, choice).commit();
        }
        if (mButtonClickedCallback != null) {
            mButtonClickedCallback.onButtonClicked(event);
        }
        if (mCloseCallback != null) {
            mCloseCallback.onConsentLayerClosed();
        }
    }
}
