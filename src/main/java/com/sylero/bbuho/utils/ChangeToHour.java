package com.sylero.bbuho.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeToHour {

    //秒数转为 时:分:秒
    public static String changeTomin(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static String change(int seconds) {
        return changeTomin(seconds);
    }

    public static String changeTimeToDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String changeTimeToWeek(long time) {
        return new SimpleDateFormat("EEEE").format(new Date(time));
    }

    public static String changeTimeToDetailDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    public static String changeTimeToDetailDate2(long time) {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(new Date(time));
    }

    //系统是否为 12 小时制
    public static boolean getTime_12_24(Context context) {
        return "12".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24));
    }
}
