package com.sylero.bbuho.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylero.bbuho.bluetooth.LFBluetootService;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class MyApplication extends Application {

    public static SharedPreferences preferences;

    private static Set<Activity> activityList = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    @Override
    public void onCreate() {
        super.onCreate();
        //修改shareinfo文件
        preferences = getSharedPreferences("shareinfo", MODE_PRIVATE);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        LFBluetootService.create(this);
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }
}
