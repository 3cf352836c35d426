package com.melleria.stubs;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.utils.LocalizationLanguageUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the SDK's localization module (not in this code): the chosen language is kept
 * where LocalizationLanguageUtil reads it.
 */
@APlug(name = "LocalizationPlugin")
public class LocalizationPlugin extends Plug {
    private static final List<String> LANGUAGES = Arrays.asList("en", "zh-CN", "zh-TW", "ja", "ko", "de", "fr", "es", "pt", "ru", "it", "tr", "th", "vi");

    @APlugFunc
    public void switchLanguage(OptCallBack callBack, String code) {
        boolean known = !PreCheck.isAnyBlank(code) && LANGUAGES.contains(code);
        if (known) {
            SPUtils.put("localization_language_tags_file", "type", code);
        }
        callBack.onComplete(answer(known ? "1" : "2", known ? "success" : "unknown language", LocalizationLanguageUtil.getInstance().getCurrentLanguage()));
    }

    @APlugFunc
    public void getLanguageCodeList(OptCallBack callBack) {
        callBack.onComplete(answer("1", "success", LANGUAGES));
    }

    @APlugFunc
    public String getCurrentLanguage() {
        return LocalizationLanguageUtil.getInstance().getCurrentLanguage();
    }

    @APlugFunc
    public String getSystemLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    private static String answer(String status, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("data", data);
        return GsonUtils.toJson(answer);
    }
}
