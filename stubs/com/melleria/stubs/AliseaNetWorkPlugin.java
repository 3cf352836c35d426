package com.melleria.stubs;

import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

import java.net.InetAddress;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's network-check module (not in this code): a uid kept on the device, and
 * a check that resolves the hosts the game names.
 */
@APlug(name = "AliseaNetWorkPlugin")
public class AliseaNetWorkPlugin extends Plug {
    @APlugFunc
    public String getUid() {
        String uid = SPUtils.getString("stand_in_network", "uid", "");
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
            SPUtils.put("stand_in_network", "uid", uid);
        }
        return uid;
    }

    /** data: {"hosts":[…]}; answers each host's address, or "" when it does not resolve. */
    @APlugFunc
    public void checkAll(OptCallBack callBack, String data) {
        new Thread(() -> {
            try {
                JSONArray hosts = new JSONObject(data).optJSONArray("hosts");
                JSONObject answer = new JSONObject();
                for (int i = 0; hosts != null && i < hosts.length(); i++) {
                    String address;
                    try {
                        address = InetAddress.getByName(hosts.getString(i)).getHostAddress();
                    } catch (Exception e) {
                        address = "";
                    }
                    answer.put(hosts.getString(i), address);
                }
                callBack.onComplete(answer.toString());
            } catch (Exception e) {
                callBack.onError(e);
            }
        }).start();
    }
}
