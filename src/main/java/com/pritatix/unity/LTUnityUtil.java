/*
 * Builds JSON callback payloads and delivers them to the LTUnitySdk GameObject through
 * UnitySendMessage. Each callBackBy helper sends one fixed status code to the Unity method named
 * by the caller.
 */
package com.pritatix.unity;

import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public final class LTUnityUtil
{
    private LTUnityUtil()
    {
        throw new AssertionError("Cannot instantiate JsonUtil class");
    }

    /**
     * 格式化返回给 Unity 的 JSON 数据
     */
    public static String getCallBackStr(String status,String message,String method,Object data)
    {
        JSONObject jObj = new JSONObject();
        try
        {
            // Null or empty status, message and method are stored as empty strings, so these three
            // keys are always present; data is added only when it is non-null.
            jObj.put("status",TextUtils.isEmpty(status)?"":status);
            jObj.put("message",TextUtils.isEmpty(message)?"":message);
            jObj.put("method",TextUtils.isEmpty(method)?"":method);
            if(data != null)
            {
                jObj.put("data",data);
            }
        }
        catch (JSONException e)
        {
            // On JSONException the partly filled object is still serialized and returned.
            Log.d("unity framework", "getCallBackStr方法解析JSON异常 " + e.getMessage());
            e.printStackTrace();
        }

        return jObj.toString();
    }

    /**
     * 未实现的回调
     */
    public static void callBackByUnimplemented(String methodName)
    {
        // Message and method are left empty, so Unity tells failure kinds apart by the status code
        // alone.
        UnityPlayer.UnitySendMessage(LTUnityConstants.CALLBACK_OBJECT, methodName, LTUnityUtil.getCallBackStr(LTUnityConstants.CALLBACK_STATUS_UNIMPLEMENTED,"","",null));
    }

    /**
     * json 数据格式化错误
     */
    public static void callBackByJSONFailed(String methodName)
    {
        UnityPlayer.UnitySendMessage(LTUnityConstants.CALLBACK_OBJECT, methodName, LTUnityUtil.getCallBackStr(LTUnityConstants.CALLBACK_STATUS_JSON_FAILED,"","",null));
    }

    /**
     * 异常回调
     */
    public static void callBackByException(String methodName,String errorMsg)
    {
     // A null or empty error text is sent as an empty message.
     UnityPlayer.UnitySendMessage(LTUnityConstants.CALLBACK_OBJECT,methodName,LTUnityUtil.getCallBackStr(LTUnityConstants.CALLBACK_STATUS_EXCEPTION,TextUtils.isEmpty(errorMsg)?"":errorMsg,"",null));
    }
}
