/*
 * Works out the SDK's language tag and the privacy texts' version for a language, reading
 * resources and preferences again on every call. It also saves what the first privacy dialog
 * showed in the same preferences file that ReportPolicyUtil uses for its policy flags.
 */
package com.melleria.sdk.utils;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.SPUtils;

/**
 * The SDK's language: the one chosen (localization_language_tags_file/type), else the game's
 * melleria_default_language, else "en"; and what the first privacy dialog showed.
 */
public class LocalizationLanguageUtil {
    private static final String LANGUAGE_FILE = "localization_language_tags_file";
    private static final String POLICY_FILE = "oversea_policy_tags_file";
    private static final LocalizationLanguageUtil INSTANCE = new LocalizationLanguageUtil();

    public static LocalizationLanguageUtil getInstance() {
        return INSTANCE;
    }

    public String getCurrentLanguage() {
        // The fallback is worked out before the preference is read, so it applies only when no
        // language has been saved. For example, with no saved type and a blank resource, the
        // result is "en".
        String defaultLanguage = ResUtil.getString(BaseManager.getInstance().getApplication(), "melleria_default_language");
        if (PreCheck.isAnyBlank(defaultLanguage)) {
            defaultLanguage = "en";
        }
        return SPUtils.getString(LANGUAGE_FILE, "type", defaultLanguage);
    }

    /** The privacy texts' version for that language (lt_privacy_version_<lang>), else lt_privacy_version. */
    public String getCurrentVersion(String language) {
        // Android resource names cannot contain '-', so "zh-TW" looks up lt_privacy_version_zh_TW.
        // language must not be null.
        String version = SeaResUtil.getString("lt_privacy_version_" + language.replace('-', '_'));
        return PreCheck.isAnyBlank(version) ? SeaResUtil.getString("lt_privacy_version") : version;
    }

    /**
     * Each of these three setters overwrites its key: the version, the language code and the text
     * of the first dialog.
     */
    public void setFirstPrivacyLanguageVersion(String version) {
        SPUtils.put(POLICY_FILE, "first_privacy_language_version", version);
    }

    public void setFirstPrivacyLanguageCode(String language) {
        SPUtils.put(POLICY_FILE, "first_privacy_language_code", language);
    }

    public void setFirstPrivacyInfo(String info) {
        SPUtils.put(POLICY_FILE, "first_privacy_info", info);
    }
}
