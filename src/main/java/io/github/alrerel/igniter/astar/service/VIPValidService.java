/*
 * Runs as a foreground service that repeatedly checks the stored account. onCreate creates the
 * notification channel on Android O and later, builds the notification (scaling the large icon on
 * older releases), and calls startForeground. Each onStartCommand reads "userData" on a new
 * thread, submits a VipValidTask for its email to the shared executor, and arms an exact alarm
 * that starts the service again, so the checks repeat for as long as the alarms fire. Clients bind
 * through LocalBinder and set listener, which onResult calls.
 */
package io.github.alrerel.igniter.astar.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.module.data.Result;
import astar.lib.app.core.module.task.ResultListener;
import astar.lib.app.core.module.task.VipValidRunnable;
import astar.lib.app.core.module.task.VipValidTask;
import astar.client.app.core.task.pool.TaskExecutor;
import astar.client.app.core.utils.ProxyUtils;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import io.github.alrerel.igniter.AstarMainActivity;
import io.github.alrerel.igniter.R;

/**
 * Foreground service that checks membership every five minutes. It calls the listener's onAccountInvalid()
 * when a connection uses a premium line without membership, or after three failed checks.
 */
public class VIPValidService extends Service implements ResultListener {


    /**
     * Used both to create the channel and to build the notification; on Android O and later the
     * two must match for the notification to be shown.
     */
    public String channelId = "io.github.alrerel.igniter.astar.service.VIPValidService";
    public String channelName = "VIPValidService";

    /**
     * Stays null until a bound client sets it; onResult checks for null, so outcomes that arrive
     * before binding are dropped.
     */
    public ValidListener listener;
    public NotificationChannel notificationChannel = null;
    public NotificationCompat.Builder notificationBuilder = null;

    /**
     * Number of failed checks since it was last reset. A successful check leaves it unchanged; it
     * returns to 0 only after reaching 3.
     */
    public Integer count = 0;



    public VIPValidService() {
    }

    /**
     * The binder hands out this very instance, so a bound client in the same process can set
     * listener directly.
     */
    public LocalBinder binder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent nfIntent = new Intent(VIPValidService.this, AstarMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(VIPValidService.this, 0, nfIntent, 0);

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        // 设置通知标题
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        // 设置通知显示的时间
        notificationBuilder.setWhen(System.currentTimeMillis());

        // 设置通知的小图标
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground);
        // Below Android O_MR1 an oversized icon is shrunk to the compat size limits. For example,
        // a 192x96 bitmap with 128x128 limits gives scale = min(128/192, 128/96) ≈ 0.667, which
        // results in 128x64. Math.max(1, …) avoids division by zero, and ceil keeps each side at
        // least 1 pixel.
        if (bitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            final Resources res = notificationBuilder.mContext.getResources();
            int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            // 判断图标是否超标
            if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
                // 按比例缩小图标
                double scale = Math.min(width / (double) Math.max(1, bitmap.getWidth()),
                        height / (double) Math.max(1, bitmap.getHeight()));
                // 重绘
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale), (int) Math.ceil(bitmap.getHeight() * scale), true);
            }
        }
        notificationBuilder.setLargeIcon(bitmap);
        // 设置点击通知的意图
        notificationBuilder.setContentIntent(pendingIntent);

        // 设置通知的默认振动
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        // 设置通知的优先级
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        notificationBuilder.setCategory(String.valueOf(2));
        // 设置锁屏时可见
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // 设置通知的颜色


        notificationBuilder.setColor(getResources().getColor(R.color.white));


        Intent startIntent = new Intent();
        PendingIntent	startPendingIntent = PendingIntent.getBroadcast(VIPValidService.this, 0, startIntent, 0);
        notificationBuilder.setFullScreenIntent(startPendingIntent, true);

        // 发布通知
        startForeground(123431, notificationBuilder.build());
        Log.i("VIPValidService", "onCreate executed");
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preferences read and JSON parse run on a new thread because onStartCommand is called
        // on the main thread; the network check itself is then handed to the pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("VIPValidService", "VIPValidService onStartCommand");


                String data = PreferenceStore.getInstance().preferences.getString("userData", "");

                Log.i("MyService", "VIPValidService onStartCommand");
                // Without stored user data no check is made, but the alarm below is still armed,
                // so the service keeps waking up.
                if (ProxyUtils.isEmpty(data)) {
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(data);
                String email = jsonObject.getString("email");

                VipValidTask task = new VipValidTask();
                task.listener = VIPValidService.this;
                String[] params = {email};
                TaskExecutor threadPool = TaskExecutor.Holder.INSTANCE;
                VipValidRunnable runnable = new VipValidRunnable(task, params);
                threadPool.executor.execute(runnable);
            }
        }).start();


        // 5分钟后再次启动本服务
        int intervalMillis=5*60*1000;
        AlarmManager alarmManager=(AlarmManager)(this.getSystemService(Service.ALARM_SERVICE));
        // With elapsedRealtime and ELAPSED_REALTIME_WAKEUP, the interval (5*60*1000 = 300000 ms)
        // counts time spent asleep and wakes the device.
        long triggerAtTime= SystemClock.elapsedRealtime()+intervalMillis;
        Intent i = new Intent(this, VIPValidService.class);
        // The same target and request code 0 give an equal PendingIntent, so setExact replaces any
        // pending alarm instead of stacking a second one.
        PendingIntent pending = PendingIntent.getService(this, 0, i, 0);
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime ,pending);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("VIPValidService", "onDestroy executed");
    }
    public class LocalBinder extends Binder {
        /**
         * Gives a bound client the running instance so it can set listener.
         */
        public VIPValidService getService() {
            return VIPValidService.this;
        }
    }

    public interface ValidListener {
        void onAccountInvalid();
    }


    //接收结果
    @Override
    public void onResult(final Result result) {

        // On success, onAccountInvalid() is reported only if validTime is "0", "conState" is set and not "0"
        // (empty counts as "0"), and the current line's "l" is 2.
        if (result.code == 0) {
            // Worked case: validTime "0", conState "1" and currentLine {"l":2} lead to the
            // listener call; with conState "0" or empty the method returns. When no current line
            // is stored, the level check is skipped and the listener is still called.
            if (!SessionState.validTime.equals("0")) {
                return;
            }
            String state = PreferenceStore.getInstance().preferences.getString("conState", "");
            if (ProxyUtils.isEmpty(state)) {
                state = "0";
            }

            if (state.equals("0")) {
                return;
            }

            String currentLineJson = PreferenceStore.getInstance().preferences.getString("currentLine", "");
            if (ProxyUtils.isNotEmpty(currentLineJson)) {
                JSONObject line = JSON.parseObject(currentLineJson);
                // castToInt accepts the number that LineListActivity writes under "l", as well as
                // a numeric string.
                Integer level = TypeUtils.castToInt(line.get("l"));
                if (level != 2) {
                    return;
                }
            }

            if (listener != null) {
                listener.onAccountInvalid();
            }

        } else {

            // 连续失败3次后通知
            count++;
            // Failures need not be consecutive: with fail, fail, success, fail, the count reaches
            // 3 on the fourth result, the listener fires, and the count resets to 0.
            if (count >= 3) {
                count = 0;
                if (listener != null) {
                    listener.onAccountInvalid();
                }
            }
        }
    }
}
