/*
 * Translates text by posting an encrypted JSON request to a configurable endpoint, then hands the
 * outcome to the caller as a JSON string. init reads the game, the channel and the server-sent
 * config into fields once: an on/off switch, an optional URL override and an optional secret id.
 * translation checks the caller's JSON parameter, excMethod builds the request and sends it
 * asynchronously, and notifyGame wraps each result as status, message and data, echoing the
 * original param back. A boolean field defaults to false, so calls made before init report the
 * closed status "30".
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melleria.base.ConfigService;
import com.melleria.base.entity.CloudTranslateConfig;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.log.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 云端智能翻译包
 */
@APlug
public class CloudTranslationPlugin extends Plug {

    /**
     * Game and channel stay empty strings if the config lookup in init throws, and are then sent
     * as empty values.
     */
    private String mGame = "";

    private String mChannelId = "";

    /**
     * Set in init to the built-in endpoint and replaced only by a configured URL that is non-blank
     * and starts with "http".
     */
    private String mUrl;

    /**
     * Secret id from the server config; it may be null, and excMethod leaves it out of the request
     * when blank or null.
     */
    private String mYdSecretId = "";

    /**
     * Written only by init: true by default, false only when the config switch is exactly "0".
     */
    private boolean mIsOpen;

    private Gson mGson;

    private Gson getGson() {
         if(mGson == null){
            mGson = new GsonBuilder().disableHtmlEscaping().create();
         }
         return  mGson;
    }

    /**
     * Defaults are set before the try block, so if any config lookup throws the feature stays
     * enabled with the built-in URL.
     */
    @Override
    public void init(Context context) {
       //可用状态默认为true，后续若服务端下发可用状态，则以下发为准；
       mIsOpen = true;
       mUrl = "https://safeos.sdkcorp.example/sdk/translate/text";
       try {
           mGame = ConfigService.getService().getGameInfo().getGame();
           mChannelId = ConfigService.getService().getGameInfo().getChannel();
           //设置服务端下发的配置
           CloudTranslateConfig cloudTranslateConfig = ConfigService.getService().getConfigInfo().getCloudTranslateConfig();
           if(cloudTranslateConfig != null){
              String openSwitch = cloudTranslateConfig.getOpenSwitch();
              String url = cloudTranslateConfig.getUrl();
              // Only the exact string "0" disables the feature; null or any other value leaves it
              // on.
              if("0".equals(openSwitch)){
                 mIsOpen = false;
              }
              if(!PreCheck.isAnyBlankOrNull(url) && url.startsWith("http")){
                 mUrl = url;
              }
              mYdSecretId = cloudTranslateConfig.getSecretId();
           }
       }catch (Exception e){
           MLog.e("CloudTranslation初始化失败",e);
       }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void initOnApplication(Application application) {

    }

    /**
     * Exposed to the plug router as "translateText". param must be a JSON object with
     * targetLanguage, userId and content, plus an optional sourceLanguage. Checks run in order: a
     * null callback is dropped with only a log; then disabled gives "30"; blank param gives
     * "2"/"fail"; an empty or unparsable map gives -101; then content -102, target language -103
     * and userId -104. Each validation failure arrives through onComplete with a status; onError
     * is used only for unexpected exceptions.
     */
    @APlugFunc(value = "translateText")
    public void translation(final OptCallBack<Object> callable, final String param){
       try{
           if(callable == null){
              MLog.e("传入回调为空！");
              return;
           }
           if(!mIsOpen){
              MLog.e("功能不可用！");
              notifyGame("30","close",null,param,callable);
              return;
           }
           if(PreCheck.isAnyBlankOrNull(param)){
              MLog.e("param 参数不能为空！");
              notifyGame("2","fail",null,param,callable);
              return;
           }
           Map<String,Object> paramMap = GsonUtils.fromJson(param, Map.class);
           if(paramMap == null || paramMap.size() < 1){
              MLog.e("参数解析异常，请检查！");
              notifyGame("2", "fail[-101]",null, param,callable);
              return;
           }
           String toLanguage = String.valueOf(paramMap.get("targetLanguage"));
           //源语言为可选字段，若为空或无则置为空字符串
           String fromLanguage = paramMap.get("sourceLanguage") == null ? "" : String.valueOf(paramMap.get("sourceLanguage"));
           String userId = String.valueOf(paramMap.get("userId"));
           // A missing content key becomes "", which the blank check below rejects.
           String content = paramMap.get("content") == null ? "" : String.valueOf(paramMap.get("content"));
           if(PreCheck.isAnyBlank(content)){
              MLog.e("content为空！");
              notifyGame("2", "fail[-102]",null, param,callable);
              return;
           }
           if(PreCheck.isAnyBlankOrNull(toLanguage)){
              MLog.e("目标语言代码为空！");
              notifyGame("2", "fail[-103]",null, param,callable);
              return;
           }
           if(PreCheck.isAnyBlankOrNull(userId)){
              MLog.e("userId为空！");
              notifyGame("2", "fail[-104]",null, param,callable);
              return;
           }
           // Returns at once; the callback fires later from the HTTP callback inside excMethod.
           excMethod(content,toLanguage,userId,fromLanguage,param,callable);
       }catch (Exception e){
          MLog.e(e);
          if (callable != null) {
              callable.onError(e);
          }
       }
    }

    /**
     * The request renames userId to "sid", fixes "os" at 1 and adds game and channel from init.
     * sourceLanguage and the secret id are added only when non-blank. The whole JSON is
     * AES-encrypted before posting, while the response is read as plain JSON.
     */
    private void excMethod(final String text, final String language, final String userId, final String fromLanguage, final String param, final OptCallBack<Object> callable){
        try{
            Map<String,Object> paramMap = new HashMap<>();
             paramMap.put("game",mGame);
             paramMap.put("channelId",mChannelId);
             paramMap.put("content",text);
             paramMap.put("targetLanguage",language);
             paramMap.put("sid",userId);
             paramMap.put("os",1);
             if(!PreCheck.isAnyBlankOrNull(fromLanguage)){
                //如果源语言为空则不传
                paramMap.put("sourceLanguage", fromLanguage);
             }
             //秘钥若无则不传
             if(!PreCheck.isAnyBlankOrNull(mYdSecretId)){
                paramMap.put("ydSecretId",mYdSecretId);
             }
             // The posted body is the encrypted string, not the plain JSON.
             String json = AesUtil.encrypt(GsonUtils.toJson(paramMap));
             HttpUtils.postJson().url(mUrl).json(json).enqueue(new Callback() {
                 @Override
                 public void onFailure(Call call, Throwable th) {
                     MLog.e("翻译结果处理出现异常！", th);
                     // Transport failure maps to -105 with no data.
                     notifyGame("2", "fail[-105]",null, param,callable);
                 }

                 @Override
                 public void onResponse(Call call, Response response) {
                     String content = response.string();
                     if (PreCheck.isAnyBlankOrNull(content)) {
                         MLog.e("翻译请求失败！");
                         notifyGame("2", "fail[-106]"+content,content, param,callable);
                         return;
                     }else{
                        try{
                            Map<String,Object> resultMap = GsonUtils.fromJson(content, Map.class);
                            if (resultMap == null || resultMap.size() <= 0) {
                               MLog.e("翻译返回数据解析失败！");
                               notifyGame("2", "fail[-108]",null, param,callable);
                               return;
                            }
                            String status = String.valueOf(resultMap.get("status"));
                            String message = String.valueOf(resultMap.get("message"));
                            // A map-valued data is turned back into a JSON string so notifyGame
                            // can parse it and add "param"; data of any other type is passed as it
                            // is.
                            Object data = resultMap.get("data");
                            if(data instanceof Map){
                               //直接以字符串透传
                               data = GsonUtils.toJson(data);
                            }
                            // Server status is first mapped to an index, then to a callback. "0"
                            // becomes status "1", with the message defaulting to "success". "1"
                            // becomes "2". "40001", "40002" and "70002" pass the server status
                            // through with its message. Any other status passes through with
                            // message "fail[-107]". For example {"status":"40002","message":"too
                            // long"} reaches the caller as status "40002".
                            int ytType = -1;
                            switch (status){
                                case "0":
                                    ytType = 0;
                                    break;
                                case "1":
                                    ytType = 1;
                                    break;
                                case "40001":
                                    ytType = 2;
                                    break;
                                case "40002":
                                    ytType = 3;
                                    break;
                                case "70002":
                                    ytType = 4;
                                    break;
                            }
                            switch (ytType){
                                case 0://成功
                                     if(PreCheck.isAnyBlankOrNull(message)){
                                         message = "success";
                                     }
                                     notifyGame("1", message,data, param,callable);
                                    break;
                                case 1:
                                     notifyGame("2", message,data, param,callable);
                                    break;
                                case 2:
                                     notifyGame(status, message,data, param,callable);
                                     break;
                                case 3:
                                    MLog.e("文字长度超过限制");
                                     notifyGame(status, message,data, param,callable);
                                     break;
                                case 4://请求间隔
                                    MLog.e("请求过于频繁");
                                     notifyGame(status, message,data, param,callable);
                                    break;
                                default:
                                     notifyGame(status, "fail[-107]",data, param,callable);
                            }
                        }catch (Exception e){
                           MLog.e("翻译结果处理出现异常！", e);
                           // Parse or dispatch errors inside the response handler map to -109.
                           notifyGame("2", "fail[-109]",null, param,callable);
                        }
                     }
                 }
             });
        }catch (Exception e){
            MLog.e(e);
            // Errors while building, encrypting or enqueuing the request map to "fail[-110]!".
            notifyGame("2", "fail[-110]!",null, param,callable);
        }
    }

    /**
     * 模板处理统一回调数据结构封装
     */
    private void notifyGame(String code,String message,Object obj,String param, OptCallBack callable){
        Map<String,Object> dataMap = null;
        try {
            if(!PreCheck.isAnyBlankOrNull(String.valueOf(obj))){
                dataMap = GsonUtils.fromJson(String.valueOf(obj), Map.class);
            }
            if(dataMap == null){
                dataMap = new HashMap<>();
            }
            dataMap.put("param",param);
            Map<String, Object> map = new HashMap<>();
            map.put("status", code);
            map.put("message", message);
            map.put("data", dataMap);
            if (callable != null) {
                callable.onComplete(getGson().toJson(map));
            }
        }catch (Exception e){
            MLog.e(e);
            if(callable != null){
                callable.onError(e);
            }
        }
    }
}
