package com.sylero.bbuho.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DensityUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDateToString(long time) {
        return ChangeToHour.changeTimeToDate(time);
    }

    //蓝牙命令的校验：十六进制字符串各字节中 0 位的个数
    public static int getZeroOfTime(String hex) {
        int zero = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            zero += 8 - Integer.bitCount(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return zero;
    }
}
