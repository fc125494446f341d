package com.sylero.bbuho.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sylero.bbuho.R;

import java.util.Locale;

public class SystemUtility {

    //状态栏颜色
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
    }

    //透明状态栏，背景图延伸到状态栏下
    public static void setWindowStatusBarFull(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void hideInputMethod(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static String getLocaleLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    //车辆未连接提示
    public static void disconnectDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog_warn);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(view);
        ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(R.string.disconnect_info);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
