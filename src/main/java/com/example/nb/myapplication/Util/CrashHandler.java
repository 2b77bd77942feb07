/*
 * Handles any exception that no thread catches. It logs the message and shows it in a toast from a
 * helper thread. It schedules MainActivity to start again two seconds later through AlarmManager.
 * It then sleeps, closes the application's screens and ends the process.
 */
package com.example.nb.myapplication.Util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.example.nb.myapplication.Activity.MainActivity;
import com.example.nb.myapplication.MyApplication;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    MyApplication myApplication;

    public CrashHandler(MyApplication myApplication) {
        this.myApplication = myApplication;
    }

    // 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException 方法
    // thread为出现未捕获异常的线程
    // ex为未捕获的异常，有了它可以获取到异常信息
    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        Log.i("CrashHandler", "出异常了：" + ex.getMessage());
        // Toast needs a thread with a Looper, so this new thread prepares one and then loops. That
        // lets the toast appear while the crashing thread sleeps below.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(myApplication, "出现未知错误：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        //重新启动一个意图
        Intent intent = new Intent(myApplication, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(myApplication, 100, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager alarmManager = (AlarmManager) myApplication.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device. The 2000 ms delay equals the
        // sleep below.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
        try {
            // If the sleep is interrupted, the catch only logs, and finish and System.exit are
            // skipped.
            Thread.sleep(2000);
            //关闭界面
            myApplication.finish();
            //结束进程
            System.exit(0);
        } catch (Exception e) {
            Log.i("CrashHandler", "出异常了：" + e.toString());
        }
    }
}
