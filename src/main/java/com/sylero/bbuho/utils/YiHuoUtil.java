package com.sylero.bbuho.utils;

public class YiHuoUtil {

    //异或校验：帧中校验字节与帧尾之前的所有字节
    public static int getXor(byte[] data) {
        int xor = 0;
        for (int i = 0; i < data.length - 2; i++) {
            xor ^= data[i];
        }
        return xor;
    }
}
