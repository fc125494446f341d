package com.sylero.bbuho.utils;

/**
 * Description:偏好设置的键
 */
public class Constants {
    public static final String PREFERENCES_SKIP = "preferences_skip";
    public static final String PREFERENCES_BLUETOOTH_PASSWORD = "preferences_bluetooth_password";
    public static final String PREFERENCES_PREFERENCE_UNIT = "preferences_preference_unit";
    public static final String PREFERENCES_CAR_STYLE = "preferences_car_style";
    public static final String PREFERENCES_ISCONNECT = "preferences_isconnect";
    public static final String PREFERENCES_SELECT_MODE = "preferences_select_mode";
    //Intent 的参数名：挑战页显示的子页
    public static final String PREFENCES_PERSONAL_MODE = "prefences_personal_mode";
}
