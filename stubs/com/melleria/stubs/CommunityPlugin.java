package com.melleria.stubs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's community and share modules (not in this code): following opens the
 * community's url; sharing hands the text to the system's share sheet.
 */
@APlug(name = "CommunityPlugin")
public class CommunityPlugin extends Plug {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @APlugFunc
    public void followCommunity(OptCallBack callBack, String data) throws Exception {
        String url = new JSONObject(data).optString("url");
        callBack.onComplete(open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), url.isEmpty()));
    }

    @APlugFunc
    public void share(OptCallBack callBack, String platform, String data) throws Exception {
        String text = new JSONObject(data).optString("text");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        callBack.onComplete(open(Intent.createChooser(intent, platform), text.isEmpty()));
    }

    private String open(Intent intent, boolean empty) {
        if (empty) {
            return "{\"status\":\"2\",\"message\":\"nothing to open\"}";
        }
        try {
            mContext.startActivity(intent);
            return "{\"status\":\"1\",\"message\":\"opened\"}";
        } catch (Exception e) {
            return "{\"status\":\"2\",\"message\":\"no app to open it\"}";
        }
    }
}
