/*
 * Reads an Android system property by name through reflection on android.os.SystemProperties. The
 * result is an empty string whenever the class, the method or the call throws.
 */
package com.sydeto.slam.util;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

public class SystemPropertyUtils {

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        String local_ro_para = "";
        try {
            // The class is not in the public SDK, which is why it is looked up by name and the
            // PrivateApi lint check is suppressed.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", String.class);
            //参数
            local_ro_para = (String) method.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return local_ro_para;
    }
}
