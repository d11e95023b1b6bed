package com.selletec.flexicash.helper;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selletec.flexicash.activity.MainActivity;

import java.util.Map;

/**
 * Stores a pushed message for MainActivity, which shows it on start or on a new intent. Data
 * keys: "type" (bell, info, gift, updateui or forceupdateui) and, for the first three, "title",
 * "content", "action" and "action_title". A bell is a notice; info and gift carry an offer.
 */
public class NoticeMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        AppPreferences prefs = new AppPreferences(this, null);
        // String.valueOf turns a missing type into "null", so the switch never receives null. An
        // unknown type stores nothing.
        String type = String.valueOf(data.get("type"));
        switch (type) {
            case "bell":
                // Missing fields remove their keys and read back as "".
                prefs.setNotice(data.get("title"), data.get("content"), data.get("action"), data.get("action_title"));
                prefs.setBellPending(true);
                break;
            case "info":
            case "gift":
                prefs.setOffer(data.get("title"), data.get("content"), data.get("action"), data.get("action_title"));
                if (type.equals("info")) {
                    prefs.setInfoPending(true);
                } else {
                    prefs.setGiftPending(true);
                }
                break;
            case "updateui":
                prefs.setUpdateUi(true);
                break;
            case "forceupdateui":
                prefs.setForceUpdateUi(true);
                break;
        }
        // Runs for every message, unknown types included. NEW_TASK is needed to start an activity
        // from a service, and SINGLE_TOP hands a top MainActivity the intent through onNewIntent.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
