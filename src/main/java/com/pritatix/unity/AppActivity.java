/*
 * Bridges a Unity game to the MelleRiaSdk service layer. Each public method logs its call and
 * forwards to the SDK by a function-name string, sometimes with a plugin name and arguments. Where
 * a result is expected, it relays that result to the Unity object "LTUnitySdk" through
 * UnityPlayer.UnitySendMessage, under a per-method callback name. Asynchronous results arrive in
 * OptCallBack instances; several handlers rebuild the SDK's JSON into a status/message/data
 * envelope first, and failures go to LTUnityUtil helpers keyed by the same callback name. Methods
 * that open SDK screens move to the UI thread with runOnUiThread, while the rest run on the
 * calling thread. The SDK is initialised in onCreate, and the activity's result, configuration and
 * permission events are forwarded to it after the Unity base class handles them.
 */
package com.pritatix.unity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.melleria.MelleRiaSdk;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UnityPlayerActivity, so the Unity player and every bridge method below share one
 * activity instance.
 */
public class AppActivity extends UnityPlayerActivity {
	
    /**
     * Set to this activity in onCreate; it stays null before that.
     */
    private Activity activity;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Unity base class sets up its player first, then the SDK initialises against this
        // activity; a recreated activity runs init again.
        super.onCreate(savedInstanceState);
        activity = this;
        MelleRiaSdk.init(this);
    }
	/**
	 * Any Throwable from the two-argument registration is logged through MLog and turned into a
	 * null return instead of propagating. The log text points callers to the overload that takes a
	 * flags int. Because Context.registerReceiver also returns null when no sticky broadcast
	 * matches, a null here can mean either case.
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		try {
			return super.registerReceiver(receiver, filter);
		}catch (Throwable e) {
			MLog.e("调用 registerReceiver  出错，请您改为调用 \n android.content.Context.registerReceiver(android.content.BroadcastReceiver, android.content.IntentFilter, int) \n 方法以兼容 API 34 ",e);
			return null;
		}
	}
    
	public void SetNoReadListener(){
		Log.d("unity framework","调用SetNoReadListener");
		// Registered with plugin "CSPlugin" and function "setNoReadListener". Each completion
		// wraps the whole parsed reply as data in a success envelope built by
		// LTUnityUtil.getCallBackStr, whatever the reply itself contains.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
				@Override
				public void onComplete(Object json, Object... objects) {
					try {
						// String.valueOf turns a null reply into the text "null", which the
						// JSONObject constructor rejects with JSONException, so the catch path
						// reports it.
						JSONObject jsonObject = new JSONObject(String.valueOf(json));
						String callBackStr = LTUnityUtil.getCallBackStr(LTUnityConstants.CALLBACK_STATUS_SUCCESS, "", "", jsonObject);
						UnityPlayer.UnitySendMessage("LTUnitySdk", "NoReadCallBack", callBackStr);
					} catch (JSONException error) {
						LTUnityUtil.callBackByJSONFailed("NoReadCallBack");
						Log.d("unity framework","SetNoReadListener方法解析JSON异常 " + error.getMessage());
						error.printStackTrace();
					}
				}
	
				@Override
				public void onError(Throwable throwable) {
					// throwable + "" gives the throwable's toString, that is, its class name
					// followed by its message.
					LTUnityUtil.callBackByException("NoReadCallBack", throwable + "");
				}
			},"CSPlugin", "setNoReadListener");
	}


	public void SetBindAccountListener() {
		Log.d("unity framework","调用SetBindAccountListener");
		// Unlike the other listener setters, only a function name is passed here, with no plugin
		// name.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... args) {
				try {
					JSONObject jsonObject = new JSONObject(String.valueOf(json));
					// Both status and message must be present. A missing key throws JSONException
					// before anything is sent, and callBackByJSONFailed reports it instead.
					String status = jsonObject.getString("status");
					String message = jsonObject.getString("message");
					// Removing the two keys after reading them leaves only the other fields, so
					// the same object becomes the nested data; for example
					// {"status":"1","message":"ok","uid":"7"} is sent as
					// {"status":"1","message":"ok","data":{"uid":"7"}}.
					jsonObject.remove("status");
					jsonObject.remove("message");

					JSONObject callBackObj = new JSONObject();
					callBackObj.put("status", status);
					callBackObj.put("message", message);
					callBackObj.put("data", jsonObject);
					UnityPlayer.UnitySendMessage("LTUnitySdk", "BindAccountCallBack", callBackObj.toString());
				} catch (JSONException e) {
					LTUnityUtil.callBackByJSONFailed("BindAccountCallBack");
					Log.d("unity framework","SetBindAccountListener方法回调解析JSON异常 " + e.getMessage());
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable throwable) {
				LTUnityUtil.callBackByException("BindAccountCallBack", throwable + "");
			}
		},"setBindAccountListener");
	}	
	public void InitSDK(String data) {
		Log.d("unity framework", "调用InitSDK，参数：" + data);
		// Replies with success at once without calling the SDK, which onCreate has already
		// initialised; data is only logged.
		UnityPlayer.UnitySendMessage("LTUnitySdk", "InitCallBack", LTUnityUtil.getCallBackStr(LTUnityConstants.CALLBACK_STATUS_SUCCESS, "初始化完成", "", null));
	}
	public void SetEnv(String join){
		Log.d("unity framework", "调用SetEnv，参数：" + join);
		// Passed straight to the SDK on the calling thread, with no callback.
		MelleRiaSdk.setEnv(join);
	}

	public void Login() {
		Log.d("unity framework", "调用Login");
			// runOnUiThread runs the login immediately when already on the UI thread and posts it
			// otherwise.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
		
						@Override
						public void onComplete(Object json, Object... objects) {
							try {
								JSONObject jsonObject = new JSONObject(String.valueOf(json));
								JSONObject callBackObj = new JSONObject();
		
								// Status and memo must be read before the removals below, since
								// getString on a removed key would throw. memo is renamed to
								// message, and registTime, abTest and timestamp are dropped; for
								// example {"status":"1","memo":"ok","uid":"7","timestamp":"9"}
								// reaches Unity as
								// {"status":"1","message":"ok","data":{"uid":"7"}}.
								callBackObj.put("status", jsonObject.getString("status"));
								callBackObj.put("message", jsonObject.getString("memo"));
								jsonObject.remove("status");
								jsonObject.remove("memo");
								jsonObject.remove("registTime");
								jsonObject.remove("abTest");
								jsonObject.remove("timestamp");
								callBackObj.put("data", jsonObject);
								UnityPlayer.UnitySendMessage("LTUnitySdk", "LoginCallBack", callBackObj.toString());
							} catch (JSONException e) {
								LTUnityUtil.callBackByJSONFailed("LoginCallBack");
								Log.d("unity framework","LoginCallBack方法解析JSON异常 " + e.getMessage());
								e.printStackTrace();
							}
						}
		
						@Override
						public void onError(Throwable throwable) {
							LTUnityUtil.callBackByException("LoginCallBack", throwable + "");
						}
					}, "login");
					
				}
			});
	}

	public void Pay(String data) {
		Log.d("unity framework", "调用Pay，参数：" + data);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The caller's data string is forwarded untouched as the argument of "pay".
				MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
					@Override
					public void onComplete(Object json, Object... objects) {
						try {
							JSONObject jsonObject = new JSONObject(String.valueOf(json));
							// Here the payload is nested: the reply must hold a "data" object,
							// whose own status and resultMsg are stripped, while status and
							// message come from the top level. For example
							// {"status":"1","message":"ok","data":{"status":"1","resultMsg":"x","orderId":"5"}}
							// becomes {"status":"1","message":"ok","data":{"orderId":"5"}}.
							JSONObject dataObj = (JSONObject) jsonObject.get("data");
							dataObj.remove("status");
							dataObj.remove("resultMsg");
							JSONObject callBackObj = new JSONObject();
							callBackObj.put("status", jsonObject.getString("status"));
							callBackObj.put("message", jsonObject.getString("message"));
							callBackObj.put("data", dataObj);

							UnityPlayer.UnitySendMessage("LTUnitySdk", "PayCallBack", callBackObj.toString());
						} catch (JSONException e) {
							LTUnityUtil.callBackByJSONFailed("PayCallBack");
							Log.d("unity framework","Pay方法解析JSON异常 " + e.getMessage());
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable throwable) {
						LTUnityUtil.callBackByException("PayCallBack", throwable + "");
					}
				}, "pay", data);
			}
		});	
	}

	public void AccountCenter() {
		Log.d("unity framework", "调用AccountCenter");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This no-argument overload goes through the generic service call by name, whereas
				// the overload below calls MelleRiaSdk.showAccountCenter directly with the
				// caller's data.
				MelleRiaSdk.getService().executeSDKFuncSync("showAccountCenter");
			}
		});
	}

	public void AccountCenter(String data) {
		Log.d("unity framework", "调用AccountCenter，参数：" + data);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.showAccountCenter(data);
			}
		});
	}

	public void SetLogoutListener() {
		Log.d("unity framework", "调用SetLogoutListener");
		// Results from this standing listener and from Logout go to the same LogoutCallBack
		// handler in the same shape: status copied, message always empty, no data.
		MelleRiaSdk.setLogoutListener(new OptCallBack<String>() {
			@Override
			public void onComplete(String s, Object... objects) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					JSONObject callBackObj = new JSONObject();
					callBackObj.put("status", jsonObject.getString("status"));
					callBackObj.put("message", "");
					UnityPlayer.UnitySendMessage("LTUnitySdk", "LogoutCallBack", callBackObj.toString());
				} catch (JSONException e) {
					LTUnityUtil.callBackByJSONFailed("LogoutCallBack");
					Log.d("unity framework","Logout方法解析JSON异常 " + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				LTUnityUtil.callBackByException("LogoutCallBack", throwable + "");
			}
		});
    }
    
	public void Logout() {
		Log.d("unity framework", "调用Logout");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requests a logout and reduces the reply to its status, matching the shape
				// SetLogoutListener sends.
				MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
					@Override
					public void onComplete(Object json, Object... objects) {
						try {
							JSONObject jsonObject = new JSONObject(String.valueOf(json));
							JSONObject callBackObj = new JSONObject();
							callBackObj.put("status", jsonObject.getString("status"));
							callBackObj.put("message", "");
							UnityPlayer.UnitySendMessage("LTUnitySdk", "LogoutCallBack", callBackObj.toString());
						} catch (JSONException e) {
							LTUnityUtil.callBackByJSONFailed("LogoutCallBack");
							Log.d("unity framework","Logout方法解析JSON异常 " + e.getMessage());
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable throwable) {
						LTUnityUtil.callBackByException("LogoutCallBack", throwable + "");
					}
				}, "logout");
			}
		});	
	}
    
	public void Helper(String roleId, String roleName, String serverId) {
		// roleId, roleName and serverId appear only in this log line; the service-center call made
		// on the UI thread takes no arguments.
		Log.d("unity framework", "调用Helper，参数：" + roleId + " " + roleName + " " + serverId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.getService().executeSDKFuncSync("CSPlugin", "showServiceCenter");
			}
		});	
	}

	public String GetProperties(String name) {
		Log.d("unity framework", "调用GetProperties，参数：" + name);
		// Starts as empty text, so any name other than game, channelType or media returns "". A
		// null name throws NullPointerException at equals.
		String value = "";
		if (name.equals("game")) {
			value = (String) MelleRiaSdk.getService().executeSDKFuncSync("getGame");
		}else if (name.equals("channelType")) {
			value = (String) MelleRiaSdk.getService().executeSDKFuncSync("getChannel");

		}else if (name.equals("media")) {
			value = (String) MelleRiaSdk.getService().executeSDKFuncSync("getMedia");

		}
		return value;
	}

	public void EventReport(String pluginName, String eventName, String eventAttributes) {
		Log.d("unity framework", "调用EventReport，参数：" + pluginName + " " + eventName + " " + eventAttributes);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both callback bodies are empty, so a report's outcome never reaches Unity. The
				// three strings go to "reportEvent" in the order pluginName, eventName,
				// eventAttributes.
				MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
					@Override
					public void onComplete(Object json, Object... objects) {
	
					}
	
					@Override
					public void onError(Throwable throwable) {
	
					}
				}, "reportEvent",pluginName, eventName, eventAttributes);
			}
		});	
	}

	public void ReportShushuEvent(String eventName, String eventAttributes) {
		Log.d("unity framework", "调用ReportShushuEvent，参数：" + eventName + " " + eventAttributes);
		// Runs on the calling thread rather than the UI thread and, like EventReport, discards the
		// result.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {

			}

			@Override
			public void onError(Throwable throwable) {

			}
		}, "ShushuReportPlugin" ,"gameReport", eventName,eventAttributes);
	}

	public void Share(String platform, String data) {
		Log.d("unity framework", "调用Share，参数：" + platform + " " + data);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
					@Override
					public void onComplete(Object json, Object... objects) {
						// The share result is forwarded as raw text with no envelope, so a null
						// result reaches Unity as "null".
						UnityPlayer.UnitySendMessage("LTUnitySdk", "ShareCallBack", String.valueOf(json));
					}
	
					@Override
					public void onError(Throwable throwable) {
						LTUnityUtil.callBackByException("ShareCallBack", throwable + "");
					}
				}, "share", platform, data);
			}
		});	
	}

	public String GetDeviceInfo(String flag) {
		Log.d("unity framework", "调用GetDeviceInfo，参数：" + flag);
		// Swaps the two flag values before the call: "1" is sent as "2" and "2" as "1", while any
		// other value, such as "3", passes unchanged. A null flag throws NullPointerException
		// here.
		if (flag.equals("1")){
			flag = "2";
		}else if(flag.equals("2")){
			flag = "1";
		}
		Log.d("unity framework", "调用GetDeviceInfo，处理后的参数：" + flag);
		return (String) MelleRiaSdk.getService().executeSDKFuncSync("DeviceAccessPlugin","getDeviceInfo", flag);
	}

	public void ShowBindAccountView() {
		Log.d("unity framework", "调用ShowBindAccountPage");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.getService().executeSDKFuncSync("showBindAccountView");
			}
		});
	}

	public  void ShowSwitchAccountView() {	
		Log.d("unity framework", "调用ShowSwitchAccountPage");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.getService().executeSDKFuncSync("showSwitchAccountView");
			}
		});	
	}

	public void OpenNoFeelLogin(String flag){
		Log.d("unity framework", "调用OpenNoFeelLogin，参数：" + flag);
		// Both switch methods run synchronously on the calling thread and pass flag through as
		// text without checking it.
		MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", flag);
	}

	public void OpenMainlandIntercept(String flag) {
		Log.d("unity framework", "调用OpenMainlandIntercept，参数：" + flag);
		MelleRiaSdk.getService().executeSDKFuncSync("switchMainlandIntercept", flag);
	}

	public void FetchProductsByIds(String data) {
		Log.d("unity framework", "调用FetchProductsByIds，参数：" + data);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// data is passed unchanged, and the reply is forwarded raw to
				// FetchProductsCallBack.
				MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
					@Override
					public void onComplete(Object json, Object... objects) {
						UnityPlayer.UnitySendMessage("LTUnitySdk", "FetchProductsCallBack", String.valueOf(json));
					}
	
					@Override
					public void onError(Throwable throwable) {
						LTUnityUtil.callBackByException("FetchProductsCallBack", throwable + "");
					}
				}, "fetchProductsByIds",data);
			}
		});	
	}

	public void SwitchLanguage(String code) {
		Log.d("unity framework", "调用SwitchLanguage，参数：" + code);
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				try {
					// The reply's "data" value is replaced by an object, so
					// {"status":"1","data":"en"} becomes
					// {"status":"1","data":{"languageCode":"en"}}, and every other top-level key
					// is kept. A missing "data" throws and triggers callBackByJSONFailed.
					JSONObject jsonObject = new JSONObject(String.valueOf(json));
					String lang = jsonObject.getString("data");
					jsonObject.remove("data");
					JSONObject obj = new JSONObject();
					obj.put("languageCode",lang);
					jsonObject.put("data",obj);
					UnityPlayer.UnitySendMessage("LTUnitySdk", "SwitchLanguageCallBack", jsonObject.toString());
				} catch (JSONException e) {
					LTUnityUtil.callBackByJSONFailed("SwitchLanguageCallBack");
					Log.d("unity framework","SwitchLanguage方法解析JSON异常 " + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				LTUnityUtil.callBackByException("SwitchLanguageCallBack", throwable + "");
			}
		},"LocalizationPlugin","switchLanguage",code);
	}

	public void GetLanguageTypes() {
		Log.d("unity framework", "调用GetLanguageTypes");
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				// The language list reaches Unity exactly as the plugin returned it.
				UnityPlayer.UnitySendMessage("LTUnitySdk", "GetLanguageTypesCallBack", String.valueOf(json));
			}

			@Override
			public void onError(Throwable throwable) {
				LTUnityUtil.callBackByException("GetLanguageTypesCallBack", throwable + "");
			}
		},"LocalizationPlugin","getLanguageCodeList");
	}

	public String GetCurrentLanguage() {
		Log.d("unity framework", "调用GetCurrentLanguage");
		// Both language getters return the synchronous String result to the caller; nothing goes
		// through UnitySendMessage.
		return (String)MelleRiaSdk.getService().executeSDKFuncSync("LocalizationPlugin","getCurrentLanguage");
	}

	public String GetSdkSysLanguageCode() {
		Log.d("unity framework", "调用GetSdkSysLanguageCode");
		return(String) MelleRiaSdk.getService().executeSDKFuncSync("LocalizationPlugin","getSystemLanguage");
	}

	public void ShowStoreReviewOutApp() {
		Log.d("unity framework", "ShowStoreReviewOutApp");
		// Each review result, success or error, is only logged; no callback reaches Unity.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object result, Object... objects) {
				Log.d("unity framework", "拉起应用外评价结果：" + result);
			}
		
			@Override
			public void onError(Throwable throwable) {
				Log.d("unity framework", "拉起应用外评价结果：" + throwable);

			}
		},"StorePlugin","showStoreReview");
		
	}

	public void ShowStoreReviewInApp() {
		Log.d("unity framework", "ShowStoreReviewInApp");
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object result, Object... objects) {
				Log.d("unity framework", "拉起应用内评价结果：" + result);
			}
		
			@Override
			public void onError(Throwable throwable) {				
				Log.d("unity framework", "拉起应用内评价结果：" + throwable);
			}
		},"StorePlugin" , "launchReviewFlow");
	
	}
	public void ShowStoreReview(String data) {
		Log.d("unity framework", "调用ShowStoreReview，参数：" + data);
		try{
			// Only an inApp value of "1" selects the in-app flow. Android's getString coerces
			// numbers, so {"inApp":1} does too, while "0" or any other value opens the out-of-app
			// review. Invalid JSON or a missing inApp key is logged, and neither flow starts.
			JSONObject jsonObject = new JSONObject(data);
			String inApp = jsonObject.getString("inApp");
			Log.d("unity framework", "调用ShowStoreReview，inApp：" + inApp);
			if(inApp.equals("1")) {
				this.ShowStoreReviewInApp();
			} else {
				this.ShowStoreReviewOutApp();
			}
		} catch (JSONException e) {
			Log.d("unity framework","ShowStoreReview解析JSON异常 " + e.getMessage());
			e.printStackTrace();
		}
	}
    
	public void SetReportTimeZone(String data) {
		Log.d("unity framework", "调用SetReportTimeZone，参数：" + data);
		// Targets the same plugin as ReportShushuEvent and passes data through synchronously.
		MelleRiaSdk.getService().executeSDKFuncSync("ShushuReportPlugin", "setReportTimeZone",data);
	}

	/**
	 * Unlike the other JSON-taking methods, this one lets JSONException reach the caller when data
	 * is invalid or lacks a method key.
	 */
	public String InvokeAliCheckMethod(String data) throws JSONException {
		Log.d("unity framework", "调用InvokeAliCheckMethod，参数：" + data);
		JSONObject jsonObject = new JSONObject(data);
		String method = jsonObject.getString("method");
		if(method.equals("getUid")) {
			// getUid answers synchronously with the plugin's String result.
			return (String)MelleRiaSdk.getService().executeSDKFuncSync("AliseaNetWorkPlugin", "getUid");
		}else if(method.equals("checkAll")) {
			// checkAll is posted to the UI thread with the whole original data string, and the
			// method returns "" at once, possibly before the check runs. Its results go to an
			// empty callback. Any other method name also returns "".
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
						@Override
						public void onComplete(Object json, Object... objects) {
		
						}
		
						@Override
						public void onError(Throwable throwable) {
		
						}
					},"AliseaNetWorkPlugin","checkAll",data);
				}
			});
		}
		return "";
	}


	public  void ShowPrivacyPolicy(){
		Log.d("unity framework", "调用ShowPrivacyPolicy");
		// Both policy screens open through PolicyPlugin on the UI thread with no result callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin","showPrivacy");
			}
		});
	
    }
    public  void ShowUserLicense(){
		Log.d("unity framework", "调用ShowUserLicense");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin","showLicense");
			}
		});
	
    }
	public void GetPermissionStatus(String flag){
		Log.d("unity framework", "调用GetPermissionStatus，方法未实现");
		// callBackByUnimplemented still produces a GetPermissionStatusCallBack for Unity; flag is
		// not used.
		LTUnityUtil.callBackByUnimplemented("GetPermissionStatusCallBack");
    }
	public void OpenSystemSettings() {
		Log.d("unity framework", "调用OpenSystemSettings");
		LTUnityUtil.callBackByUnimplemented("OpenSystemSettingsCallBack");
	}
    public  void QueryOutAppProducts() {
		// Runs on the calling thread and logs both outcomes at info level before forwarding them.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				Log.i("unity framework", "QueryOutAppProductsCallBack: " + json);
				UnityPlayer.UnitySendMessage("LTUnitySdk",
						"QueryOutAppProductsCallBack",
						String.valueOf(json));
			}
			
			@Override
			public void onError(Throwable throwable) {
				Log.i("unity framework", "QueryOutAppProductsCallBack: " + throwable);
				LTUnityUtil.callBackByException("QueryOutAppProductsCallBack", throwable + "");
			}
		}, "queryOutAppProducts");
	}
	public  void TranslateText(String data) {
		Log.d("unity framework", "调用TranslateText，参数：" + data);
		// data goes unchanged to translateText, and the reply is sent back as raw text.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				Log.d("unity framework", "翻译返回结果：" + json);
				UnityPlayer.UnitySendMessage("LTUnitySdk",
						"TranslateTextCallBack",
						String.valueOf(json));
			}			
			@Override
			public void onError(Throwable throwable) {
				Log.d("unity framework", "翻译出现异常 " + throwable);
				LTUnityUtil.callBackByException("TranslateTextCallBack", throwable + "");
			}
		}, "CloudTranslationPlugin" ,"translateText",data);
	}  

    public  void FollowOfficialAccount(String data){
		Log.d("unity framework", "调用FollowOfficialAccount，参数：" + data);
		// Same pattern as TranslateText, targeting followCommunity on CommunityPlugin.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				Log.d("unity framework", "关注官方社区返回结果：" + json);
				UnityPlayer.UnitySendMessage("LTUnitySdk",
						"FollowOfficialAccountCallBack",
						String.valueOf(json));
			}

			@Override
			public void onError(Throwable throwable) {
				Log.d("unity framework", "关注官方社区出现异常 " + throwable);
				LTUnityUtil.callBackByException("FollowOfficialAccountCallBack", throwable + "");
			}
		},"CommunityPlugin" ,"followCommunity", data);
    }

	public void OpenChannelStore(String flag) {
		// Stubs that call callBackByUnimplemented still answer Unity. Those that only log, such as
		// ShowPrivacyCollection or SwitchAccount, send nothing back.
		LTUnityUtil.callBackByUnimplemented("OpenChannelStoreCallBack");
		Log.d("unity framework","调用OpenChannelStore，方法未实现");
    }
    
	public void ShowPrivacyCollection(){
		Log.d("unity framework","调用ShowPrivacyCollection，方法未实现");
	}
	public void ShowThirdpartyCollection(){
		Log.d("unity framework","调用ShowThirdpartyCollection，方法未实现");
	}
	public void OpenWebView(String flag) {
		Log.d("unity framework","调用OpenWebView，方法未实现");
    }
	public void OpenHtml(final String data) {
		Log.d("unity framework","调用OpenHtml，参数：" + data);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Runnable captures the outer data. The callback's own data parameter shadows
				// it and holds the SDK's String, which is forwarded as is.
				MelleRiaSdk.openWebView(data, new OptCallBack<String>() {
					@Override
					public void onComplete(String data, Object... objects) {
						UnityPlayer.UnitySendMessage("LTUnitySdk", "OpenHtmlCallBack", data);
					}
	
					@Override
					public void onError(Throwable throwable) {
						LTUnityUtil.callBackByException("OpenHtmlCallBack", throwable + "");
					}
				});
			}
		});	
    }
	public void  Quit(String flag, String subChannelContext) {	
		// Only the QuitCallBack reply is produced; this code does not finish the activity.
		LTUnityUtil.callBackByUnimplemented("QuitCallBack");
		Log.d("unity framework",  "调用Quit，方法未实现");
    }  
    public void  SwitchAccount(String flag) {
		Log.d("unity framework", "调用SwitchAccount，方法未实现");
    }
    public void  DeleteAccount() {
		Log.d("unity framework","调用DeleteAccount，方法未实现");
    }
	public void  ShowHelpPage() {
		Log.d("unity framework","调用ShowHelpPage，方法未实现");
    }
	//访问网页
    public void  ShowWebView(String flag) {
		Log.d("unity framework","调用ShowWebView，方法未实现");
    }
    public void RequestPermission(String flag){
		LTUnityUtil.callBackByUnimplemented("RequestPermissionCallBack");
		Log.d("unity framework","调用RequestPermission，方法未实现");
    }
    public void   LevelUpReport(String flag) {
		Log.d("unity framework","调用LevelUpReport，方法未实现");
    }
	public void  LoginReport(String flag) {
		Log.d("unity framework","调用LoginReport，方法未实现");
    }
	public void CreateRoleReport(String flag) {	
		Log.d("unity framework","调用CreateRoleReport，方法未实现");
    }

    public String CanAutoLogin() {
		Log.d("unity framework","调用CanAutoLogin，方法未实现");
		// Always returns empty text.
		return "";
    }
    public String GetReportBaseInfo(String leReportKey) {
		Log.d("unity framework","调用GetReportBaseInfo，参数：" +  leReportKey);
		// Returns the SDK's value for the key directly, on the calling thread.
		return MelleRiaSdk.getReportBaseInfo(leReportKey);
    }
    public void InvokeJgPushMethod(String input) {
		LTUnityUtil.callBackByUnimplemented("InvokeJgPushMethodCallBack");
		Log.d("unity framework","调用InvokeJgPushMethod，方法未实现");
    }

    public  void InvokeArmsMethod(String data) {
		Log.d("unity framework","调用InvokeArmsMethod，参数：" +  data);
		try {
			// The method key names the ArmsPlugin function and is removed, so the rest of the
			// object becomes the argument; for example {"method":"track","page":"home"} calls
			// track with {"page":"home"}. Because the catch takes any Exception, a failure inside
			// the SDK call is logged the same way as bad JSON.
			JSONObject jsonObject = new JSONObject(data);
			String method = jsonObject.getString("method");
			jsonObject.remove("method");
			MelleRiaSdk.getService().executeSDKFuncSync("ArmsPlugin",method,jsonObject.toString());
		} catch (Exception e){
				Log.d("unity framework","InvokeArmsMethod方法解析JSON异常 " + e.getMessage());
				e.printStackTrace();
		}
    }
    public void Feedback(String data) {
		Log.d("unity framework","调用Feedback，方法未实现");
		LTUnityUtil.callBackByUnimplemented("FeedbackCallBack");
    }    
    public void MicroCommunity(String data) {
        Log.d("unity framework","调用MicroCommunity，方法未实现");
		LTUnityUtil.callBackByUnimplemented("MicroCommunityCallBack");
	}
    public  void JoinQQGroup(String data) {
	    Log.d("unity framework","调用JoinQQGroup，方法未实现");
		LTUnityUtil.callBackByUnimplemented("JoinQQGroupCallBack");
	} 

	public  void GetRegion() {
		Log.d("unity framework", "调用 GetRegion 方法");
		// Uses a direct SDK method with a typed callback, so the region string goes to
		// GetRegionCallBack unchanged.
		MelleRiaSdk.getRegion(new OptCallBack<String>() {
			@Override
			public void onComplete(String data, Object... objects) {
				UnityPlayer.UnitySendMessage("LTUnitySdk", "GetRegionCallBack", data);
			}

			@Override
			public void onError(Throwable throwable) {
				LTUnityUtil.callBackByException("GetRegionCallBack", throwable + "");
			}
		});
	}

	public void ReportRegion(String data) {
		Log.d("unity framework", "调用 ReportRegion 方法");
		MelleRiaSdk.reportRegion(data);
	}

	public void SetSubscribeEmailListener(){
		// Email and phone binding each pair a listener setter, which forwards every reply raw,
		// with a synchronous call that opens the matching view.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				UnityPlayer.UnitySendMessage("LTUnitySdk", "SubscribeEmailCallBack", String.valueOf(json));
			}
			@Override
			public void onError(Throwable throwable) {
				LTUnityUtil.callBackByException("SubscribeEmailCallBack", throwable + "");
			}
		},"setSubscribeEmailListener");
	}
	public void ShowSubscribeEmailView(){
		MelleRiaSdk.getService().executeSDKFuncSync("showSubscribeEmailView");
	}
	public void SetBindPhoneListener() {
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				UnityPlayer.UnitySendMessage("LTUnitySdk", "BindPhoneCallBack", String.valueOf(json));
			}
			@Override
			public void onError(Throwable throwable) {
				LTUnityUtil.callBackByException("BindPhoneCallBack", throwable + "");
			}
		},"setBindPhoneListener");
	}
	public void ShowBindPhoneView() {
		MelleRiaSdk.getService().executeSDKFuncSync("showBindPhoneView");
	}
	
	private void SetFirebaseTokenListener() {
		// Declared private, unlike the other bridge methods. Token replies are logged at info
		// level and forwarded raw.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				Log.i("unity framework", "setFirebaseTokenListener: " + json);
				UnityPlayer.UnitySendMessage("LTUnitySdk", "FirebaseTokenCallBack", String.valueOf(json));
			}
			@Override
			public void onError(Throwable throwable) {
				Log.i("unity framework", "setFirebaseTokenListener error: " + throwable);
				LTUnityUtil.callBackByException("FirebaseTokenCallBack", throwable + "");
			}
		},"setFirebaseTokenListener");
	}

	/** 成就 */
    public void InvokeAchievementMethod(String input) {
		Log.d("unity framework","调用InvokeAchievementMethod，参数：" +  input);
		try {
			JSONObject jsonObject = new JSONObject(input);
			String method = jsonObject.getString("method");
			jsonObject.remove("method");
			// Calls go to GoogleServicesPlugin through PlugRouter rather than
			// MelleRiaSdk.getService(). unlockAchievements sends only the id, so
			// {"method":"unlockAchievements","achievementId":"a1"} passes "a1". showAchievements
			// sends no argument, and any other method receives the remaining JSON as text.
			if (method.equals("unlockAchievements")) {
				String achievementId = jsonObject.getString("achievementId");
				PlugRouter.getRouter().executeSDKFuncSync("GoogleServicesPlugin",method,achievementId);
			} else if (method.equals("showAchievements")) {
				PlugRouter.getRouter().executeSDKFuncSync("GoogleServicesPlugin",method);
			} else {
				PlugRouter.getRouter().executeSDKFuncSync("GoogleServicesPlugin",method,jsonObject.toString());
			}
		} catch (Exception e){
			Log.d("unity framework","InvokeAchievementMethod方法解析JSON异常 " + e.getMessage());
			e.printStackTrace();
		}
    }

	public void GetPaymentWay() {
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object json, Object... objects) {
				Log.d("unity framework","GetPaymentWay onComplete：" + json);
				try {
					JSONObject jsonObject = new JSONObject(String.valueOf(json));
					// The reply is rewrapped only when it has "data": optString coerces the value
					// to text, so {"status":"1","data":"card"} becomes
					// {"status":"1","data":{"paymentWay":"card"}}. Without "data", the parsed
					// reply is forwarded as it is.
					if (jsonObject.has("data")) {
						String paymentWay = jsonObject.optString("data","");
						jsonObject.remove("data");
						JSONObject dataObject = new JSONObject();
						dataObject.put("paymentWay",paymentWay);
						jsonObject.put("data",dataObject);
					}
					UnityPlayer.UnitySendMessage("LTUnitySdk", "GetPaymentWayCallBack", jsonObject.toString());
				} catch (JSONException e) {
					LTUnityUtil.callBackByJSONFailed("GetPaymentWayCallBack");
					Log.e("unity framework","GetPaymentWay方法解析JSON异常 " + e.getMessage());
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable throwable) {

				// Errors bypass LTUnityUtil and send the bare exception message under the same
				// callback name, so a null message reaches Unity as "null".
				UnityPlayer.UnitySendMessage("LTUnitySdk", "GetPaymentWayCallBack", throwable.getMessage() + "");
			}
		},"GooglePlugin" ,"getPaymentWay");
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The Unity base class handles each result first; then the SDK receives the same values
        // together with this activity.
        super.onActivityResult(requestCode,resultCode,data);
        MelleRiaSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Follows the same order as onActivityResult: base class first, then the SDK.
        MelleRiaSdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results also reach the SDK only after the base class has seen them.
        MelleRiaSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
	
}
