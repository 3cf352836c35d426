/*
 * Connects a game to the HTProtect anti-cheat engine. init reads the online YidunRiskConfig,
 * decides whether anti-cheat and device fingerprinting are on, and starts the engine. When the
 * engine's callback reports code 200, it sets mIsInitSuccess and fetches a device token once. The
 * @APlugFunc methods check the switches and mIsInitSuccess, call HTProtect directly or on
 * mExecutor, and answer through notifyGame, which builds a JSON result on the Activity's UI thread
 * and sends a call report. Login and logout arrive as MBus events: a successful login reports the
 * device token and, 10 s later, sets role info unless the game already called login.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.ArrayMap;

import com.melleria.base.ConfigService;
import com.melleria.base.IConfig;
import com.melleria.base.constant.BaseConstant;
import com.melleria.base.entity.YidunRiskConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.eventbus.MBusEvent;
import com.melleria.sdk.eventbus.Subscribe;
import com.melleria.sdk.eventbus.ThreadMode;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.helper.YdTokenHelper;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.netease.htprotect.HTProtect;
import com.netease.htprotect.HTProtectConfig;
import com.netease.htprotect.callback.GetTokenCallback;
import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.result.AntiCheatResult;
import com.netease.htprotect.result.SafeCommResult;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the plug framework under this name. mContext, the ids, the switches and
 * mExecutor are all filled by init and read later from engine callback threads, mExecutor threads
 * and the main thread, so init must run before any other method can do useful work.
 */
@APlug(name = "YidunRiskPlugin")
public class YidunRiskPlugin extends Plug {

    private static final String TAG = "YidunRiskPlugin";

    // 是否开启风控功能默认开启
    private boolean mIsRiskOpen = true;
    // 是否开启设备指纹功能，默认开启
    private boolean mIsDeviceOpen = true;

    /**
     * Required: a blank product id stops init before the engine starts, and the value is included
     * in every init report.
     */
    private String mYidunRiskProductId = "";
    /**
     * Passed to HTProtectConfig as the game key. When the config leaves it blank, init copies
     * mYidunRiskBusinessId into it, and localSaveData refuses to run while it is still blank.
     */
    private String mYidunRiskGameKey = "";
    /**
     * Business id for device-fingerprint tokens; getDeviceToken answers STATE_FAIL while it is
     * blank.
     */
    private String mYidunDeviceBusinessId = "";

    /**
     * Business id for anti-cheat tokens, used by getCheatToken, by setRoleInfo in login and by
     * reportRiskCheatToken.
     */
    private String mYidunRiskBusinessId = "";

    /**
     * Keeps this default when the online serverType is blank or not an integer.
     */
    private int mYidunServerType = 3;

    /**
     * Timeout handed to safeCommFromServer. init resets it to DEFAULT_TIME_OUT before reading the
     * online value, so a missing or non-integer value leaves 3600.
     */
    private int mSafeCommOutTime;

    /**
     * Destination for every YdTokenHelper report. init first asks CompanyentityPlugin for it, and
     * a non-blank reportUrl in the online config replaces that value.
     */
    private String mTokenReportUrl = "";

    // 标识易盾引擎是否初始化,默认未初始化false
    private boolean mIsInitSuccess = false;

    // 标识登陆方法是否调用,默认未调用false
    private boolean mIsCallLogin = false;

    /**
     * Must be an Activity, because notifyGame casts it to post results to the UI thread.
     */
    private Context mContext;

    // HTProtect.ioctl 查询类型：
    // 1 获取模拟器名称，2 Root设备检测，7 获取反外挂sdk版本，9 加密解密版本，8 采集数据，14 获取HTP状态
    private static final int QUERY_GET_EMULATOR_NAME = 1;
    private static final int QUERY_IS_ROOT_DEVICE = 2;
    private static final int QUERY_GET_HTP_VERSION = 7;
    private static final int QUERY_ENC_HTP_VERSION = 9;
    private static final int QUERY_COLLECT_DATA = 8;

    private static final int QUERY_GET_HTP_STATUS = 14;

    // 使用线程池执行
    private ThreadPoolExecutor mExecutor = null;

    // 设备指纹令牌接口默认超时时间，单位ms
    private static final int GET_TOKEN_TIME_OUT = 3000;
    // safeComm 默认超时时间
    private static final int DEFAULT_TIME_OUT = 3600;

    /**
     * ================================方法的定义==================================
     */
    private static final String METHOD_LOGIN = "login";
    /**
     * Each method name here becomes the "method" field of the callback JSON and the element_name
     * of the call report built in excMethodReport.
     */
    private static final String METHOD_LOGOUT = "loginOut";
    private static final String METHOD_GET_DEVICE_TOKEN = "getDeviceToken";
    private static final String METHOD_GET_CHEAT_TOKEN = "getCheatToken";
    /**
     * element_name of the init report, which keeps init results apart from method-call reports
     * sent under the same "yidun_sdk" event.
     */
    private static final String INIT_SDK = "init_sdk";

    private static final String METHOD_QUERY = "query";
    private static final String METHOD_SIMULATE_CLICK = "simulateClick";
    private static final String METHOD_SAFE_COMM = "safeComm";
    private static final String METHOD_LOCAL_SAVE_DATA = "localSaveData";

    /**
     * ================================状态定义==================================
     */
    private static final String STATE_SUCESS = "1";
    /**
     * These codes and STATE_SUCESS are written under BaseConstant.HTTP_RESULT_KEY_STATUS in each
     * answer and as failCode in the call report; reportDeviceToken treats only STATE_SUCESS as
     * success.
     */
    private static final String STATE_FAIL = "-1";
    private static final String STATE_INVALID_PARAMETERS = "2";
    private static final String STATE_INIT_FAIL = "4";

    /**
     * ================================参数的定义==================================
     */
    private static final String TYPE_KEY = "type";


    /**
     * ================================生命周期开始==========================================
     */

    @Override
    public void initOnApplication(Application application) {
        super.initOnApplication(application);
        MLog.d(TAG, "initOnApplication");
    }

    @Override
    public void init(Context context) {
        MLog.d(TAG, "init");
        mContext = context;
        // Set before the config is read, so every early return below still leaves the 3600 default
        // in place.
        mSafeCommOutTime = DEFAULT_TIME_OUT;
        try {
            // 获取渠道
            String channel = ConfigService.getService().getGameInfo().getChannel();
            // Default report URL from another plugin; a non-blank reportUrl in the online config
            // overrides it further down.
            mTokenReportUrl = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getYdTokenReportUrl");

            // 获取配置信息
            IConfig iConfig = ConfigService.getService().getConfigInfo();
            // A null config returns without sending an init report, while a null YidunRiskConfig
            // below does send one. Both returns skip the MBus registration at the end of init.
            if (iConfig == null) {
                MLog.d(TAG, "yidunRisk init failed, config is null");
                return;
            }
            YidunRiskConfig yidunRiskConfig = iConfig.getYidunRiskConfig();
            if (yidunRiskConfig == null) {
                MLog.d(TAG, "yidunRisk init failed, yidunRiskConfig is null");
                yidunInitReport("yidunRisk init failed, yidunRiskConfig is null");
                return;
            }
            MLog.d(TAG, "易盾反外挂在线配置》" + yidunRiskConfig);
            // A switch counts as off only when it is present and not "1". Null or blank keeps the
            // feature on, "1" keeps it on, and "0" or any other text turns it off; the device
            // switch below follows the same rule.
            if (!PreCheck.isAnyBlankOrNull(yidunRiskConfig.getRiskSwitch()) && !"1".equals(yidunRiskConfig.getRiskSwitch())) {
                // 风控的反外挂功能关闭
                mIsRiskOpen = false;
                MLog.d(TAG, "易盾反外挂功能关闭！");
            }

            if (!PreCheck.isAnyBlankOrNull(yidunRiskConfig.getDeviceSwitch()) && !"1".equals(yidunRiskConfig.getDeviceSwitch())) {
                // 风控设备指纹功能关闭
                mIsDeviceOpen = false;
                MLog.d(TAG, "设备指纹功能关闭！");
            }

            // 获取productId
            mYidunRiskProductId = yidunRiskConfig.getProductId();
            //产品类型
            if (!PreCheck.isAnyBlankOrNull(yidunRiskConfig.getServerType())) {
                try {
                    // A value such as "abc" throws here and the default mYidunServerType is kept.
                    mYidunServerType = Integer.parseInt(yidunRiskConfig.getServerType());
                } catch (NumberFormatException e) {
                    MLog.d(TAG, "解析在线ServerType 异常  = " + e.getMessage());
                }
            }
            // 获取toke秘钥
            mYidunRiskGameKey = yidunRiskConfig.getRiskGameKey();

            //生成设备ID业务ID
            mYidunDeviceBusinessId = yidunRiskConfig.getDeviceBusinessId();
            // 获取riskBusinessId
            mYidunRiskBusinessId = yidunRiskConfig.getRiskBusinessId();

            //safeComm 超时时间,没有取到默认3600
            String safeCommTime = yidunRiskConfig.getSafeCommOutTime();
            if (!PreCheck.isAnyBlankOrNull(safeCommTime)) {
                try {
                    // Trimmed first, so " 1800 " parses to 1800, while "abc" keeps the default.
                    mSafeCommOutTime = Integer.parseInt(safeCommTime.trim());
                } catch (NumberFormatException e) {
                    MLog.d(TAG, "解析在线SafeCommOutTime 异常  = " + e.getMessage());
                }
            }

            //游戏上报URL
            if (!PreCheck.isAnyBlankOrNull(yidunRiskConfig.getReportUrl())) {
                mTokenReportUrl = yidunRiskConfig.getReportUrl();
            }

            MLog.d(TAG, "易盾风控 productId》" + mYidunRiskProductId);

            if (PreCheck.isAnyBlankOrNull(mYidunRiskGameKey)) {
                //如果密钥为空尝试使用riskBusinessId
                mYidunRiskGameKey = mYidunRiskBusinessId;
            }

            // Checked after every field is read, so the failure report sent here already includes
            // the ids and key that were loaded.
            if (PreCheck.isAnyBlankOrNull(mYidunRiskProductId)) {
                yidunInitReport("易盾风控 productId为空初始化失败!");
                MLog.d(TAG, "易盾风控 productId为空初始化失败!");
                return;
            }
            // With both switches off the engine never starts, and every token and risk method
            // later stops at its own switch check with STATE_FAIL.
            if (!mIsDeviceOpen && !mIsRiskOpen) {
                yidunInitReport("设备指纹，反外挂功能全部关闭，不进行初始化！");
                MLog.d(TAG, "设备指纹，反外挂功能全部关闭，不进行初始化！");
                return;
            }
            // 初始化基础配置
            HTProtectConfig config = new HTProtectConfig();
            config.setGameKey(mYidunRiskGameKey);
            config.setServerType(mYidunServerType);
            config.setChannel(channel);
            // 初始化回调
            HTPCallback htpCallback = (code, s) -> {
                MLog.d(TAG, "易盾风控引擎初始化 code is:" + code + " String is:" + s);
                if (code == 200) {
                    mIsInitSuccess = true;
                    // 初始化成功自动获取一次设备指纹业务token
                    getDeviceToken(null);
                    s = "";
                }
                // 风控sdk 初始化上报
                yidunInitReport(s);
            };
            // 初始化秘钥/初始化回调/配置
            HTProtect.init(mContext, mYidunRiskProductId, htpCallback, config);
            // 初始化线程池
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
        } catch (Exception e) {
            MLog.d(TAG, "初始化失败", e);
            // 风控sdk 初始化上报
            yidunInitReport("易盾风控初始化异常：" + e.getMessage());
        }
        // 注册事件
        MBus.getDefault().register(this);
    }
    /**
     * ================================生命周期结束==========================================
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MBusEvent<LoginBean> event) {
        // Delivered on the main thread per the subscription, which sdkCallLogin relies on because
        // its Handler binds to the calling thread's Looper. The two checks are independent, and
        // any other message type does nothing.
        if ("Login_Success".equals(event.getMsgType())) {
            MLog.d(TAG, "登录成功上报 设备指纹业务token");
            // The device-token report needs no role info. The anti-cheat token is reported later,
            // from login, once setRoleInfo has run.
            reportDeviceToken();
            // 1.登陆成功 调用login方法
            sdkCallLogin();
        }
        if ("Login_Out".equals(event.getMsgType())) {
            MLog.d(TAG, "退出登录 调用易盾sdk退出方法");
            // 2.登陆退出 易盾sdk退出
            logout();
        }
    }

    /**
     * 上报反外挂设备指纹
     */
    private void reportDeviceToken() {
        // 不需要上报退出
        if (!YdTokenHelper.getInstance().isReportYdToken("", "2")) {
            // Tag "2" with an empty role id is used for the device-token check and report here,
            // while reportRiskCheatToken uses "1" with the role id.
            MLog.d(TAG, "reportDeviceToken 无需上报");
            return;
        }
        // 已经获取过token的 直接取不再重新获取
        String dToken = YdTokenHelper.getInstance().getYdDeviceToken();
        if (!PreCheck.isAnyBlankOrNull(dToken)) {
            MLog.d(TAG, "reportDeviceToken 已经获取过ydDeviceToken 直接上报!");
            YdTokenHelper.getInstance().doYdTokenReport(mTokenReportUrl, dToken, "", "2", "");
            return;
        }
        // No cached token, so one is fetched. getDeviceToken answers through notifyGame, so the
        // result arrives as the JSON built there and is read back below by its status key and
        // result.data.
        getDeviceToken(new OptCallBack() {
            @Override
            public void onComplete(Object result, Object... args) {
                String str = String.valueOf(result);
                MLog.d(TAG, "reportDeviceToken 获取token 返回结果》" + str);
                try {
                    JSONObject obj = new JSONObject(str);
                    // Depends on notifyGame's layout: the status under HTTP_RESULT_KEY_STATUS and
                    // the token or error text under result.data. If that layout changes, this
                    // parse throws and the catch only logs, so nothing is reported.
                    String status = obj.getString(BaseConstant.HTTP_RESULT_KEY_STATUS);
                    String msg = obj.getJSONObject("result").optString("data");
                    String reportMsg = "";
                    if (STATE_SUCESS.equals(status)) {
                        reportMsg = "获取设备指纹功能token成功";
                        MLog.d(TAG, "reportDeviceToken 获取到设备指纹token 成功：" + msg);
                    } else {
                        reportMsg = "获取设备指纹功能token失败" + msg;
                        MLog.d(TAG, "reportDeviceToken 获取到设备指纹token 失败：" + msg);
                        // On failure the error text goes into reportMsg and the token sent is
                        // empty, so the report carries the reason without passing an error string
                        // off as a token.
                        msg = "";
                    }
                    YdTokenHelper.getInstance().doYdTokenReport(mTokenReportUrl, msg, "", "2", reportMsg);
                } catch (Exception e) {
                    MLog.e(TAG, "reportDeviceToken 获取token异常》" + e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                MLog.e(TAG, "reportDeviceToken 错误》" + throwable.getMessage());
            }
        });
    }

    /**
     * 上报反外挂token
     */
    private void reportRiskCheatToken(String roleId) {
        // Called only from login, after setRoleInfo, with the role id the game supplied (the text
        // "null" when absent). A fresh anti-cheat token is fetched for each report; unlike the
        // device token it is not cached.
        try {
            // 不需要上报退出
            if (!YdTokenHelper.getInstance().isReportYdToken(roleId, "1")) {
                MLog.d(TAG, "reportRiskCheatToken 无需上报");
                return;
            }
            // 反外挂异步获取token
            GetTokenCallback getTokenCallback = antiCheatResult -> {
                MLog.d(TAG, "reportRiskCheatToken反外挂token结果>" + antiCheatResult.codeStr);
                String token = "";
                String msg = "";
                // Success needs both code 200 and a non-blank token; otherwise an empty token is
                // reported with codeStr appended to the reason.
                if (antiCheatResult.code == 200 && !PreCheck.isAnyBlankOrNull(antiCheatResult.token)) {
                    MLog.d(TAG, "reportRiskCheatToken获取到token:" + antiCheatResult.token);
                    token = antiCheatResult.token;
                    msg = "获取反外挂功能token成功";
                } else {
                    msg = "获取反外挂功能token失败" + antiCheatResult.codeStr;
                }
                YdTokenHelper.getInstance().doYdTokenReport(mTokenReportUrl, token, roleId, "1", msg);
            };
            // No switch or init check here, because login has already passed isRiskAvailable
            // before calling this method.
            HTProtect.getTokenAsync(GET_TOKEN_TIME_OUT, mYidunRiskBusinessId, getTokenCallback);
        } catch (Exception e) {
            MLog.d(TAG, "reportRiskCheatToken获取反外挂token结果异常>" + e.getMessage());
        }
    }


    /**
     * ---------------------------注意这里的方法固定写法@APlugFunc 不要修改 方便统一调用------------------------
     */
    @APlugFunc
    public void getDeviceToken(OptCallBack callable) {

        // Checks run in a fixed order: switch, business id, then init. The status tells which one
        // failed: STATE_FAIL for the first two and STATE_INIT_FAIL for the last. getCheatToken
        // uses the same order.
        if (!mIsDeviceOpen) {
            notifyGameData(STATE_FAIL, METHOD_GET_DEVICE_TOKEN, "", "getDeviceToken 设备指纹功能已关闭！", callable);
            MLog.d(TAG, "getDeviceToken 设备指纹功能已关闭！");
            return;
        }

        if (PreCheck.isAnyBlankOrNull(mYidunDeviceBusinessId)) {
            notifyGameData(STATE_FAIL, METHOD_GET_DEVICE_TOKEN, "", "getDeviceToken DeviceBusinessId 为空无法获取token！", callable);
            MLog.d(TAG, "getDeviceToken DeviceBusinessId 为空无法获取token！");
            return;
        }

        // 判断mIsInitSuccess是否为true，为true时才能获取token
        if (!mIsInitSuccess) {
            notifyGameData(STATE_INIT_FAIL, METHOD_GET_DEVICE_TOKEN, "", "getDeviceToken 易盾风控sdk未初始化", callable);
            MLog.d(TAG, "getDeviceToken 易盾风控sdk未初始化");
            return;
        }
        //设置异步回调的监听
        GetTokenCallback getTokenCallback = new GetTokenCallback() {
            @Override
            public void onResult(AntiCheatResult result) {
                MLog.d(TAG, "获取设备指纹token结果>" + result.codeStr);
                if (result.code == 200 && !PreCheck.isAnyBlankOrNull(result.token)) {
                    MLog.d(TAG, "getDeviceToken获取到用于设备指纹的token:" + result.token);
                    // 保存token供后续上报使用
                    YdTokenHelper.getInstance().setYdDeviceToken(result.token);
                    notifyGameData(STATE_SUCESS, METHOD_GET_DEVICE_TOKEN, "", result.token, callable);
                } else {
                    String msg = "获取设备指纹功能token失败" + result.codeStr;
                    MLog.d(TAG, msg);
                    notifyGameData(STATE_FAIL, METHOD_GET_DEVICE_TOKEN, "", msg, callable);
                }
            }
        };
        //获取异步令牌接口
        HTProtect.getTokenAsync(GET_TOKEN_TIME_OUT, mYidunDeviceBusinessId, getTokenCallback);

    }

    /**
     * ---------------------------注意这里的方法固定写法@APlugFunc 不要修改 方便统一调用------------------------
     */
    @APlugFunc
    public void getCheatToken(OptCallBack callable) {
        // Wrapped in a try, so an exception while starting the request is answered with
        // STATE_FAIL. Unlike the device token, the anti-cheat token is neither cached nor reported
        // here.
        try {
            if (!mIsRiskOpen) {
                MLog.d(TAG, "getCheatToken 反外挂功能已关闭！");
                notifyGameData(STATE_FAIL, METHOD_GET_CHEAT_TOKEN, "", "getCheatToken 反外挂功能已关闭！", callable);
                return;
            }
            if (PreCheck.isAnyBlankOrNull(mYidunRiskBusinessId)) {
                notifyGameData(STATE_FAIL, METHOD_GET_CHEAT_TOKEN, "", "getCheatToken YidunRiskBusinessId 为空无法获取token！", callable);
                MLog.d(TAG, "getCheatToken YidunRiskBusinessId 为空无法获取token！");
                return;
            }

            // 判断mIsInitSuccess是否为true，为true时才能获取token
            if (!mIsInitSuccess) {
                notifyGameData(STATE_INIT_FAIL, METHOD_GET_CHEAT_TOKEN, "", "getCheatToken 易盾风控sdk 未初始化！", callable);
                MLog.d(TAG, "getCheatToken 易盾风控sdk 未初始化！");
                return;
            }
            //设置异步回调的监听
            GetTokenCallback tokenCallback = new GetTokenCallback() {
                @Override
                public void onResult(AntiCheatResult result) {
                    MLog.d(TAG, "获取反外挂token结果>" + result.codeStr);
                    if (result.code == 200 && !PreCheck.isAnyBlankOrNull(result.token)) {
                        MLog.d(TAG, "获取反外挂token成功>" + result.token);
                        notifyGameData(STATE_SUCESS, METHOD_GET_CHEAT_TOKEN, "", result.token, callable);
                    } else {
                        String msg = "获取反外挂功能token失败" + result.codeStr;
                        MLog.d(TAG, msg);
                        notifyGameData(STATE_FAIL, METHOD_GET_CHEAT_TOKEN, "", msg, callable);
                    }
                }
            };
            HTProtect.getTokenAsync(GET_TOKEN_TIME_OUT, mYidunRiskBusinessId, tokenCallback);
        } catch (Exception e) {
            String msg = "获取反外挂token结果异常>" + e.getMessage();
            MLog.d(TAG, msg);
            notifyGameData(STATE_FAIL, METHOD_GET_CHEAT_TOKEN, "", msg, callable);
        }
    }


    /**
     * 登陆10秒后自动调用login方法,如果login已经调用过则不再调用
     */
    private void sdkCallLogin() {
        // The flag is read when the task is scheduled and again when it runs, so a login call from
        // the game inside the 10 s window keeps its role info. After a logout the task does nothing.
        if (mIsCallLogin) {
            MLog.d(TAG, "login方法已经调用过无需再调用sdkCallLogin");
            return;
        }
        // new Handler() uses the Looper of the calling thread, the main thread via onEvent, so the
        // task runs there after 10000 ms. Each Login_Success before the first login call schedules
        // another task; once one task gets through login, the rest see mIsCallLogin and return.
        new Handler().postDelayed(() -> {
            if (mIsCallLogin || UserManager.getInstance().getLoginUser() == null) {
                return;
            }
            // Only userId is sent, e.g. user 42 gives {"userId":"42"}. login then passes roleId,
            // roleName and roleServer as the text "null" and serverId as 0.
            String param = String.format("{\"userId\":\"%s\"}", UserManager.getInstance().getLoginUser().getUserId());
            //需要调用sdk的方法
            login(new OptCallBack() {
                @Override
                public void onComplete(Object result, Object... args) {
                    MLog.d(TAG, "sdk 登录成功自动调用login方法结果>" + result);
                }

                @Override
                public void onError(Throwable throwable) {
                    MLog.d(TAG, "sdk 登录成功自动调用login方法错误>" + throwable.getMessage());
                }
            }, param);
        }, 10000);
    }

    /**
     * ---------------------------注意这里的方法固定写法@APlugFunc 不要修改 方便统一调用------------------------
     */
    @APlugFunc
    public void login(OptCallBack callable, final String param) {
        // Called by the game with a JSON object of role fields, and by sdkCallLogin with userId
        // only. Every rejection below happens before mIsCallLogin is set, so a rejected call
        // leaves the 10 s automatic login free to run.
        try {
            MLog.d(TAG, "login 入参>" + param);
            if (PreCheck.isAnyBlankOrNull(param)) {
                notifyGameData(STATE_FAIL, METHOD_LOGIN, param, "调用方法param为空", callable);
                return;
            }

            // 1.判断 易盾反外挂是否支持，如果不支持直接返回
            if (!isRiskAvailable(METHOD_LOGIN, param, callable)) return;

            // 2.注意参数不能为空 判断riskBusinessId 是否为空
            if (PreCheck.isAnyBlank(mYidunRiskBusinessId)) {
                String errorMsg = String.format("riskBusinessId 为空 %s方法不可使用", METHOD_LOGIN);
                MLog.d(TAG, errorMsg);
                notifyGameData(STATE_FAIL, METHOD_LOGIN, param, errorMsg, callable);
                return;
            }
            // Any key may be absent. String.valueOf turns an absent value into the text "null",
            // which is not blank and passes the blank checks that follow.
            Map<String, String> map = GsonUtils.fromJson(param, Map.class);
            if (map == null || map.isEmpty()) {
                notifyGameData(STATE_INVALID_PARAMETERS, METHOD_LOGIN, param, "参数解析异常，请检查！", callable);
                return;
            }
            String roleId = String.valueOf(map.get("roleId"));
            String roleName = String.valueOf(map.get("roleName"));
            String userId =  String.valueOf(map.get("userId"));
            String roleServer =  String.valueOf(map.get("roleServer"));
            String serverId = String.valueOf(map.get("serverId"));
            // 0 is sent when serverId is absent or not an integer. A JSON number arrives as "7.0".
            int serverIdTemp = 0;
            if (!PreCheck.isAnyBlank(serverId)) {
                try {
                    // "7" gives 7 and "7.0" gives 7. "7.5" throws ArithmeticException, as does a
                    // value beyond int range, and "null" or "abc" throw NumberFormatException;
                    // every failure leaves 0.
                    serverIdTemp = new BigDecimal(serverId).intValueExact();
                } catch (NumberFormatException | ArithmeticException e) {
                    MLog.d(TAG, "login 解析serverId异常：" + e.getMessage());
                }
            }

            // An absent or non-object gameJson is replaced by an empty object before it reaches
            // setRoleInfo.
            String gameJson = String.valueOf(map.get("gameJson"));
            if (!GsonUtils.isJsonObject(gameJson)) {
                gameJson = "{}";
            }
            // Set before setRoleInfo so a pending sdkCallLogin task sees it. If setRoleInfo
            // throws, the flag stays set and the catch still answers STATE_FAIL.
            mIsCallLogin = true;

            HTProtect.setRoleInfo(
                    mYidunRiskBusinessId, roleId, roleName, userId, roleServer, serverIdTemp, gameJson
            );
            // The game is answered before the anti-cheat token report starts, so the report's
            // outcome never changes this answer.
            notifyGameData(STATE_SUCESS, METHOD_LOGIN, param, "success", callable);
            // 设置角色信息后上报反外挂token
            reportRiskCheatToken(roleId);
        } catch (Exception e) {
            MLog.d(TAG, "设置用户信息异常：" + e.getMessage());
            notifyGameData(STATE_FAIL, METHOD_LOGIN, param, "设置角色信息失败", callable);
        }
    }

    /**
     * 退出登陆
     */
    private void logout() {
        // Reached only from the Login_Out event. mIsCallLogin is left as is, so once any login has
        // set it, later Login_Success events no longer schedule the automatic login.
        HTProtect.logOut();
        // 存储上报方法调用日志
        excMethodReport(STATE_SUCESS, METHOD_LOGOUT, "", "调用logout!");
    }

    /**
     * ---------------------------注意这里的方法固定写法@APlugFunc 不要修改 方便统一调用------------------------
     */
    @APlugFunc
    public void query(OptCallBack callable, final String param) {
        // Parsed before isRiskAvailable, so a param that yields a null or empty map answers
        // STATE_INVALID_PARAMETERS even when the feature is off or uninitialized. simulateClick,
        // safeComm and localSaveData use the same order; login checks availability first.
        try {
            MLog.d(TAG, "query 入参>" + param);
            Map<String, String> map = GsonUtils.fromJson(param, Map.class);
            if (map == null || map.isEmpty()) {
                notifyGameData(STATE_INVALID_PARAMETERS, METHOD_QUERY, param, "参数解析异常，请检查！", callable);
                return;
            }
            // 1.判断 易盾反外挂是否支持，如果不支持直接返回
            if (!isRiskAvailable(METHOD_QUERY, param, callable)) return;
            // An absent type becomes "null", which passes the blank check, matches no branch and
            // ends as STATE_FAIL with empty data.
            String type = String.valueOf(map.get(TYPE_KEY));

            Map<String, Object> map2 = new ArrayMap<>();
            if (PreCheck.isAnyBlank(type)) {
                map2.put("data", "参数错误");
                notifyGame(STATE_INVALID_PARAMETERS, METHOD_QUERY, param, map2, callable);
                return;
            }
            // The ioctl runs on mExecutor, off the caller's thread. map2 is filled there and
            // handed to notifyGame, which reads it on the UI thread.
            mExecutor.execute(() -> {
                // 根据type 调用 HTProtect.ioctl 查询对应信息
                String data = "";
                // Game types "1" to "6" map to the ioctl codes declared above; e.g. type "3"
                // queries QUERY_GET_HTP_VERSION, 7.
                if ("1".equals(type)) {
                    data = HTProtect.ioctl(QUERY_GET_EMULATOR_NAME, "");
                } else if ("2".equals(type)) {
                    data = HTProtect.ioctl(QUERY_IS_ROOT_DEVICE, "");
                } else if ("3".equals(type)) {
                    data = HTProtect.ioctl(QUERY_GET_HTP_VERSION, "");
                } else if ("4".equals(type)) {
                    data = HTProtect.ioctl(QUERY_ENC_HTP_VERSION, "");
                }else if("5".equals(type)){
                    data = HTProtect.ioctl(QUERY_COLLECT_DATA, "");
                }else if("6".equals(type)){
                    data = HTProtect.ioctl(QUERY_GET_HTP_STATUS, "");
                }
                // Both outcomes echo the type back, and a blank ioctl result counts as failure
                // even for a known type.
                if (PreCheck.isAnyBlank(data)) {
                    map2.put("data", "");
                    map2.put("type", type);
                    notifyGame(STATE_FAIL, METHOD_QUERY, param, map2, callable);
                } else {
                    map2.put("data", data);
                    map2.put("type", type);
                    notifyGame(STATE_SUCESS, METHOD_QUERY, param, map2, callable);
                }
            });
        } catch (Exception e) {
            MLog.d(TAG, "查询方法异常:" + e.getMessage());
            notifyGameData(STATE_FAIL, METHOD_QUERY, param, "查询方法异常", callable);
        }
    }

    /**
     * ---------------------------注意这里的方法固定写法@APlugFunc 不要修改 方便统一调用------------------------
     */
    @APlugFunc
    public void simulateClick(OptCallBack callable, final String param) {
        try {
            MLog.d(TAG, "simulateClick 入参>" + param);
            Map<String, String> map = GsonUtils.fromJson(param, Map.class);
            if (map == null || map.isEmpty()) {
                notifyGameData(STATE_INVALID_PARAMETERS, METHOD_SIMULATE_CLICK, param, "参数解析异常，请检查！", callable);
                return;
            }
            // 1.判断 易盾反外挂是否支持，如果不支持直接返回
            if (!isRiskAvailable(METHOD_SIMULATE_CLICK, param, callable)) return;
            // Only "1" and "2" act. Any other non-blank type returns without calling the callback.
            String type = map.get(TYPE_KEY);
            if (PreCheck.isAnyBlank(type)) {
                Map<String, Object> map2 = new ArrayMap<>();
                map2.put("data", "");
                map2.put(TYPE_KEY, type);
                notifyGame(STATE_INVALID_PARAMETERS, METHOD_SIMULATE_CLICK, param, map2, callable);
                return;
            }
            if (type.equals("1")) {
                // gameplayId and sceneId must be integer text: "12" parses to 12, while an absent
                // key, "12.0" or "abc" throws, and the catch answers STATE_FAIL with an empty
                // type.
                HTProtect.registerTouchEvent(Integer.parseInt(map.get("gameplayId")), Integer.parseInt(map.get("sceneId")));
                Map<String, Object> map2 = new ArrayMap<>();
                map2.put("data", "");
                map2.put(TYPE_KEY, type);
                notifyGame(STATE_SUCESS, METHOD_SIMULATE_CLICK, param, map2, callable);
            } else if (type.equals("2")) {
                HTProtect.unregisterTouchEvent();
                Map<String, Object> map2 = new ArrayMap<>();
                map2.put("data", "");
                map2.put(TYPE_KEY, type);
                notifyGame(STATE_SUCESS, METHOD_SIMULATE_CLICK, param, map2, callable);
            }
        } catch (Exception e) {
            // One response covers every failure in this method and does not echo the original
            // type.
            e.printStackTrace();
            Map<String, Object> map = new ArrayMap<>();
            map.put("data", "");
            map.put(TYPE_KEY, "");
            notifyGame(STATE_FAIL, METHOD_SIMULATE_CLICK, param, map, callable);
        }
    }


    /**
     * ---------------------------注意这里的方法固定写法@APlugFunc 不要修改 方便统一调用------------------------
     */
    @APlugFunc
    public void safeComm(OptCallBack callable, final String param) {
        try {
            MLog.d(TAG, "safeComm 入参>" + param);
            Map<String, String> map = GsonUtils.fromJson(param, Map.class);
            if (map == null || map.isEmpty()) {
                notifyGameData(STATE_INVALID_PARAMETERS, METHOD_SAFE_COMM, param, "参数解析异常，请检查！", callable);
                return;
            }
            // 1.判断 易盾反外挂是否支持，如果不支持直接返回
            if (!isRiskAvailable(METHOD_SAFE_COMM, param, callable)) return;
            // The whole body, input reading included, runs on mExecutor, so even a blank input is
            // answered asynchronously.
            mExecutor.execute(() -> {
                String input = String.valueOf(map.get("input"));
                String algType = String.valueOf(map.get("algType"));
                String dec = String.valueOf(map.get("dec"));
                if (PreCheck.isAnyBlankOrNull(input)) {
                    Map<String, Object> map2 = new ArrayMap<>();
                    map2.put("data", "");
                    notifyGame(STATE_INVALID_PARAMETERS, METHOD_SAFE_COMM, param, map2, callable);
                    return;
                }
                // A blank or absent algType defaults to "0".
                if (PreCheck.isAnyBlankOrNull(algType)) {
                    algType = "0";
                }
                // Any dec other than "0" or "1", including an absent one (the text "null"), ends
                // the task without a callback.
                if (dec.equals("0")) {
                    // 对服务端下发的数据进行解密
                    SafeCommResult data = HTProtect.safeCommFromServer(Integer.parseInt(algType), mSafeCommOutTime, input);
                    Map<String, Object> map2 = new ArrayMap<>();
                    if (data.ret == 0) {
                        map2.put("data", data.decResult);
                        notifyGame(STATE_SUCESS, METHOD_SAFE_COMM, param, map2, callable);
                    } else {
                        map2.put("data", "");
                        notifyGame(STATE_FAIL, METHOD_SAFE_COMM, param, map2, callable);
                    }
                } else if (dec.equals("1")) {
                    // 对要发送到服务端的数据进行加密
                    SafeCommResult data = HTProtect.safeCommToServer(Integer.parseInt(algType), input.getBytes());
                    Map<String, Object> map2 = new ArrayMap<>();
                    if (data.ret == 0) {
                        map2.put("data", data.encResult);
                        notifyGame(STATE_SUCESS, METHOD_SAFE_COMM, param, map2, callable);
                    } else {
                        map2.put("data", "");
                        notifyGame(STATE_FAIL, METHOD_SAFE_COMM, param, map2, callable);
                    }
                }
            });
        } catch (Exception e) {
            MLog.d(TAG, "safeComm异常：" + e.getMessage());
            notifyGameData(STATE_FAIL, METHOD_SAFE_COMM, param, "调用异常", callable);
        }
    }

    /**
     * ---------------------------注意这里的方法固定写法@APlugFunc 不要修改 方便统一调用------------------------
     */
    @APlugFunc
    public void localSaveData(OptCallBack callable, final String param) {
        try {
            MLog.d(TAG, "localSaveData 入参>" + param);
            Map<String, String> map = GsonUtils.fromJson(param, Map.class);
            if (map == null || map.isEmpty()) {
                notifyGameData(STATE_INVALID_PARAMETERS, METHOD_LOCAL_SAVE_DATA, param, "参数解析异常，请检查！", callable);
                return;
            }
            // 1.判断 易盾反外挂是否支持，如果不支持直接返回
            if (!isRiskAvailable(METHOD_LOCAL_SAVE_DATA, param, callable)) return;
            // The key itself is masked in the log; only whether it is set is visible.
            MLog.d(TAG, "gamekey:" + (PreCheck.isAnyBlank(mYidunRiskGameKey) ? "" : "***"));
            if (PreCheck.isAnyBlank(mYidunRiskGameKey)) {
                String errorMsg = String.format("YidunRiskGameKey为空 %s方法不可使用", METHOD_LOCAL_SAVE_DATA);
                MLog.d(TAG, errorMsg);
                notifyGameData(STATE_FAIL, METHOD_LOCAL_SAVE_DATA, param, errorMsg, callable);
                return;
            }
            // Read before the thread hop, so a blank or absent input is answered synchronously.
            String input = String.valueOf(map.get("input"));
            String algIndex = String.valueOf(map.get("algIndex"));
            String dec = String.valueOf(map.get("dec"));
            if (PreCheck.isAnyBlankOrNull(input)) {
                Map<String, Object> map2 = new ArrayMap<>();
                map2.put("data", "");
                map2.put("dec", dec);
                notifyGame(STATE_INVALID_PARAMETERS, METHOD_LOCAL_SAVE_DATA, param, map2, callable);
                return;
            }
            // algIndex is parsed before the task, so an absent or non-integer value is answered
            // by the catch below.
            int index = Integer.parseInt(algIndex);
            mExecutor.execute(() -> {
                // Same dec convention as safeComm: "0" decodes, "1" encodes, and anything else
                // ends without a callback. A blank engine result is reported as failure, but its
                // value is still sent in data.
                if (dec.equals("0")) {
                    String ret = HTProtect.localSaveDecode(input, index);
                    Map<String, Object> map2 = new ArrayMap<>();
                    map2.put("data", ret);
                    map2.put("dec", dec);
                    if (PreCheck.isAnyBlank(ret)) {
                        notifyGame(STATE_FAIL, METHOD_LOCAL_SAVE_DATA, param, map2, callable);
                    } else {
                        notifyGame(STATE_SUCESS, METHOD_LOCAL_SAVE_DATA, param, map2, callable);
                    }
                } else if (dec.equals("1")) {
                    String ret = HTProtect.localSaveEncode(input, index);
                    Map<String, Object> map2 = new ArrayMap<>();
                    map2.put("data", ret);
                    map2.put("dec", dec);
                    if (PreCheck.isAnyBlank(ret)) {
                        notifyGame(STATE_FAIL, METHOD_LOCAL_SAVE_DATA, param, map2, callable);
                    } else {
                        notifyGame(STATE_SUCESS, METHOD_LOCAL_SAVE_DATA, param, map2, callable);
                    }
                }
            });
        } catch (Exception e) {
            MLog.d(TAG, "localSaveData异常:" + e.getMessage());
            notifyGameData(STATE_FAIL, METHOD_LOCAL_SAVE_DATA, param, "调用异常", callable);
        }
    }

    /**
     * 反外挂相关功能方法调用判断
     */
    private boolean isRiskAvailable(String method, String param, OptCallBack<Object> callable) {
        // 1.判断 易盾反外挂是否支持，如果不支持直接返回
        if (!mIsRiskOpen) {
            // The switch is tested before init, so with the feature off the caller gets STATE_FAIL
            // even if the engine never started. A false return means the callback has already been
            // answered, so callers just return.
            String errorMsg = String.format("反外挂功能关闭，%s调用失败！", method);
            MLog.d(TAG, errorMsg);
            notifyGameData(STATE_FAIL, method, param, errorMsg, callable);
            return false;
        }
        // 2.判断mIsInitSuccess是否为true，为true时才能调用
        if (!mIsInitSuccess) {
            String errorMsg = String.format("%s调用失败 风控sdk 未初始化", method);
            MLog.d(TAG, errorMsg);
            notifyGameData(STATE_INIT_FAIL, method, param, errorMsg, callable);
            return false;
        }
        return true;
    }

    public void notifyGameData(String status, String method, String param, String msg, OptCallBack<Object> callable) {
        // Wraps a plain message as {"data": msg}, so every answer has the result shape that
        // reportDeviceToken reads back.
        Map<String, Object> data = new ArrayMap<>();
        data.put("data", msg);
        notifyGame(status, method, param, data, callable);
    }

    /**
     * 要回调游戏的数据
     */
    public void notifyGame(String status, String method, String param, Map<String, Object> data, OptCallBack<Object> callable) {
        try {
            ((Activity) mContext).runOnUiThread(() -> {
                Map<String, Object> map = new ArrayMap<>();
                map.put(BaseConstant.HTTP_RESULT_KEY_STATUS, status);
                map.put("method", method);
                map.put("result", data);
                String resultStr = GsonUtils.toJson(map);
                MLog.d(TAG, method + "方法回调结果:" + resultStr);
                if (callable != null) {
                    // onComplete gets the JSON text: status, method name, and result holding data
                    // plus any extra keys. A successful query of type "2", for example, carries
                    // data and type "2".
                    callable.onComplete(resultStr);
                }
                // 存储方法调用方法日志，加上调用的参数
                excMethodReport(status, method, param, GsonUtils.toJson(data));
            });
        } catch (Exception e) {
            // The fallback answer uses STATE_FAIL and a fixed message, while the call report below
            // still records the original status and data.
            Map<String, Object> map2 = new ArrayMap<>();
            map2.put("data", "回调异常，请检查传入的context是否是Activity或者重试");
            Map<String, Object> map = new ArrayMap<>();
            map.put(BaseConstant.HTTP_RESULT_KEY_STATUS, STATE_FAIL);
            map.put("method", method);
            map.put("result", map2);
            String resultStr = GsonUtils.toJson(map);
            MLog.d(TAG, method + "方法回调结果:" + resultStr);
            if (callable != null) {
                callable.onComplete(resultStr);
            }
            // 存储方法调用方法日志，加上调用的参数
            excMethodReport(status, method, param, GsonUtils.toJson(data));
        }
    }

    /**
     * 易盾sdk 初始化上报风控
     */
    private void yidunInitReport(String failReason) {
        // fail_reason is empty on engine success and holds error text otherwise. params carries
        // the ids, key and server type as a nested JSON string read at call time, so an early
        // failure in init reports whatever had been loaded so far.
        JSONObject initData = new JSONObject();
        try {
            initData.put("element_name", INIT_SDK);
            initData.put("fail_reason", failReason);
            JSONObject params = new JSONObject();
            params.put("productId", mYidunRiskProductId);
            params.put("deviceBusinessId", mYidunDeviceBusinessId);
            params.put("riskBusinessId", mYidunRiskBusinessId);
            params.put("riskGameKey", mYidunRiskGameKey);
            params.put("serverType", mYidunServerType);
            initData.put("params", params.toString());
        } catch (JSONException e) {
            MLog.i(TAG, "组装初始化上报数据异常");
        }
        // Sent even when a put failed, with whatever fields were added before it.
        ShushuLogHelper.getInstance().sdkReport("yidun_sdk", initData.toString(), null);
    }

    /**
     * 游戏方法调用上报风控
     */
    private void excMethodReport(String failCode, String method, String params, String callback_result) {
        // failCode receives the status string, one of "1", "-1", "2" or "4", and callback_result
        // the data map as JSON.
        JSONObject reportData = new JSONObject();
        try {
            reportData.put("element_name", method);
            reportData.put("failCode", failCode);
            reportData.put("callback_result", callback_result);
            reportData.put("params", params);
        } catch (JSONException e) {
            MLog.i(TAG, "组装初始化上报数据异常");
        }
        ShushuLogHelper.getInstance().sdkReport("yidun_sdk", reportData.toString(), null);
    }
}
