// Stands in for TRTC's com.tencent.trtc (TRTCCloud, TRTCCloudListener, TRTCCloudDef; served, but its native library
// does not load in this host). A plain stand-in for the live-video device: every call does nothing and no listener
// is called (no room is entered, no camera, microphone or stream is opened).
package com.tencent.trtc

import android.content.Context
import android.os.Bundle
import com.tencent.liteav.beauty.TXBeautyManager
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.rtmp.ui.TXCloudVideoView

class TRTCCloud private constructor() {

    companion object {
        private var instance: TRTCCloud? = null

        /**
         * The context is ignored in this stub, while TRTC's sharedInstance uses it to set up the
         * SDK; here the first call just creates the single instance that later calls share.
         */
        @JvmStatic
        @Synchronized
        fun sharedInstance(context: Context): TRTCCloud = instance ?: TRTCCloud().also { instance = it }
    }

    val beautyManager = TXBeautyManager()
    val deviceManager = TXDeviceManager()

    fun setListener(listener: TRTCCloudListener?) {}

    fun enterRoom(params: TRTCCloudDef.TRTCParams, scene: Int) {}

    fun exitRoom() {}

    fun switchRole(role: Int) {}

    fun enableAudioVolumeEvaluation(interval: Int) {}

    fun startLocalAudio(quality: Int) {}

    fun stopLocalAudio() {}

    fun startLocalPreview(frontCamera: Boolean, view: TXCloudVideoView) {}

    fun stopLocalPreview() {}

    fun setVideoEncoderParam(param: TRTCCloudDef.TRTCVideoEncParam) {}

    fun stopRemoteView(userId: String?) {}

    fun stopRemoteSubStreamView(userId: String?) {}
}

abstract class TRTCCloudListener {
    open fun onRemoteUserEnterRoom(userId: String?) {}

    open fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {}

    open fun onUserVideoAvailable(userId: String?, available: Boolean) {}

    open fun onUserSubStreamAvailable(userId: String?, available: Boolean) {}

    open fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {}

    open fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {}
}

class TRTCCloudDef {
    companion object {
        const val TRTC_APP_SCENE_LIVE = 1
        const val TRTCRoleAnchor = 20
        const val TRTC_AUDIO_QUALITY_MUSIC = 3
        const val TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1
    }

    class TRTCParams {
        var sdkAppId = 0
        var userId = ""
        var roomId = 0
        var userSig = ""
        var role = TRTCRoleAnchor
        var userDefineRecordId = ""
        var streamId = ""
    }

    class TRTCVideoEncParam {
        var videoResolution = 0
        var videoFps = 0
        var videoBitrate = 0
        var videoResolutionMode = TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
    }

    class TRTCVolumeInfo {
        var userId: String? = null
        var volume = 0
    }
}
