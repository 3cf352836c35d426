/*
 * Receives Firebase Cloud Messaging messages and flattens each one into a single comma-separated
 * text line. The line holds the id, type, sender, recipient, priority, notification title and
 * body, and the JSON-serialized data map. It is forwarded to ShushuLogHelper as a
 * "receive_push_msg" event under the key msg_data.
 */
package com.melleria.sdk.plug.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MelleriaFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        MLog.d("onMessageReceived ：" + remoteMessage);
        String msgId = remoteMessage.getMessageId();
        // These stay empty when the message has only a data payload and no notification part.
        String notifyTitle = "";
        String notifyContent = "";
        if(remoteMessage.getNotification() != null){
            notifyTitle = remoteMessage.getNotification().getTitle();
            notifyContent = remoteMessage.getNotification().getBody();
        }
        try {
            // URL-encoding turns commas and colons in the id into escapes, so they cannot be
            // mistaken for the field separators of msgData; if encoding fails, the raw id is kept.
            msgId = URLEncoder.encode(msgId, "UTF-8");
        } catch ( UnsupportedEncodingException e) {
            MLog.e("encode messageId error", e);
        }
        String msgData = "messageId:" + msgId +
                ", messageType:" + remoteMessage.getMessageType() +
                ", from:" + remoteMessage.getFrom() +
                ", to:" + remoteMessage.getTo() +
                ", priority:" + remoteMessage.getPriority() +
                ", notifyTitle:" + notifyTitle +
                ", notifyBody:" + notifyContent +
                ", data:" + GsonUtils.toJson(remoteMessage.getData());

        Map<String, String> params  = new HashMap<>();
        params.put("msg_data", msgData);
        ShushuLogHelper.getInstance().fcmEvent("receive_push_msg", params);
    }
}
