package cn.fenvaro.tools.soundmeter.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;

/**
 * Receives the tap on a warning notification and brings MainActivity back to the front.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(main);
    }
}
