/*
 * Sets up process-wide services when the application starts. It stores itself in a static slot,
 * opens the default MMKV key-value store, configures RxHttp over an OkHttp client with ten-second
 * timeouts and per-request headers, and registers activity lifecycle callbacks. Those callbacks
 * keep a weak reference to the latest activity, or its parent, to be created, started or resumed,
 * and getNowTopActivity reads that reference back. MMKV must be initialized before the header hook
 * can run, because the hook reads the token from it on every request.
 */
package com.meldevel.pedestal_library

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import com.meldevel.pedestal_library.utlie.VersionUtil
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import rxhttp.RxHttpPlugins

class MyApplication : Application() {
    /**
     * Assigned in onCreate before initRxHttp, so the header hook always finds it ready once
     * startup has finished.
     */
    private lateinit var mmkv: MMKV

    companion object {
        private var appInstance: MyApplication? = null
        /**
         * Overwritten on each create, start and resume, so it holds whichever activity most
         * recently reached one of those states.
         */
        internal var mActivity: WeakReference<Activity>? = null
        val instance: MyApplication?
            get() = appInstance

        /* ******** 获取最上层activity******** */
        fun getNowTopActivity(): Activity? {
            // Returns null before any activity has been created, and once the tracked activity has
            // been garbage collected, because only a WeakReference is held.
            return mActivity?.get()
        }
    }

    override fun onCreate() {
        super.onCreate()
        appInstance = this
        //初始化MMKV
        MMKV.initialize(this)
        // The !! makes a null default store fail here at startup rather than later inside the
        // header hook.
        mmkv = MMKV.defaultMMKV()!!
        //初始化网络请求框架
        initRxHttp()
        initLifecycle(this)
    }

    private fun initRxHttp() {
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
        RxHttpPlugins.init(client)
            .setDebug(true)
            .setOnParamAssembly {
                // Read again for each request, so a token saved or cleared after startup applies
                // to the next call; a missing or empty token adds no Authorization header.
                val token = mmkv.decodeString("user_token")
                if (token != null && token.isNotEmpty()) {
                    it.addHeader(
                        "Authorization",
                        token
                    ) //添加公共参数
                }
                // Example: version name 1.2 on a device named x at API 33 gives "App
                // version:1.2;Device system name:x-android;Device system version:33;".
                it.addHeader(
                    "User-Agent",
                    "App version:" + VersionUtil.getAppVersionName(this)
                            + ";Device system name:" + Build.DEVICE
                            + "-android;Device system version:" + Build.VERSION.SDK_INT + ";"  //添加全局请求头
                )
                // The hook must return the same param it received so the request carries the added
                // headers.
                it
            }
    }

    //监听当前的Activity
    private fun initLifecycle(application: Application) {
        application.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                // mActivity is left unchanged on pause, stop, destroy and save-state, so
                // getNowTopActivity can still return a finished activity until it is garbage
                // collected.
                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStarted(activity: Activity) {
                    // For a child activity, its parent is stored instead, so the reference points
                    // to the outer activity.
                    mActivity = if (activity.parent != null) {
                        WeakReference(activity.parent)
                    } else {
                        WeakReference(activity)
                    }
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    mActivity = if (activity.parent != null) {
                        WeakReference(activity.parent)
                    } else {
                        WeakReference(activity)
                    }
                }

                override fun onActivityResumed(activity: Activity) {
                    mActivity = if (activity.parent != null) {
                        WeakReference(activity.parent)
                    } else {
                        WeakReference(activity)
                    }
                }
            })
    }

}
