/*
 * Lazily created singleton that turns the cached user and student JSON back into beans with one
 * shared Gson.
 */
package com.meldevel.pedestal_library.utlie;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meldevel.pedestal_library.bean.StudentBean;
import com.meldevel.pedestal_library.bean.UserBean;
import com.tencent.mmkv.MMKV;

/**
 * 获取缓存的用户信息
 * <p>
 * Reads the JSON that the log-in stores in MMKV under "user_data" and "user_student". Each call
 * decodes the current copy, so a later write is seen at once; nothing stored gives null.
 */
public class GetCacheInfoUtil {
    private static GetCacheInfoUtil instance;
    /**
     * One Gson instance serves both getters; Gson instances can be reused across calls and
     * threads.
     */
    private final Gson gson = new Gson();

    private GetCacheInfoUtil() {
    }

    public static GetCacheInfoUtil getInstance() {
        if (instance == null) instance = new GetCacheInfoUtil();
        return instance;
    }

    /**
     * 用户信息
     */
    public UserBean getUserInfo() {
        String json = MMKV.defaultMMKV().decodeString("user_data");
        // isEmpty treats a missing key (null) and an empty string alike.
        if (TextUtils.isEmpty(json)) return null;
        // Gson matches JSON keys to field names; malformed JSON is not caught, so Gson's exception
        // reaches the caller.
        return gson.fromJson(json, UserBean.class);
    }

    /**
     * 学生报名信息
     */
    public StudentBean getStudentInfo() {
        String json = MMKV.defaultMMKV().decodeString("user_student");
        if (TextUtils.isEmpty(json)) return null;
        return gson.fromJson(json, StudentBean.class);
    }
}
