// Stand-in for Firebase Messaging's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushMessage;

public class FirebaseMessagingService extends Service
{
    @Override public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
            onNewToken(intent.getStringExtra("token"));
        else onMessageReceived(new PushMessage(intent.getExtras()));
        return START_NOT_STICKY;
    }

    public void onMessageReceived(PushMessage message) {}

    public void onNewToken(String token) {}
}
