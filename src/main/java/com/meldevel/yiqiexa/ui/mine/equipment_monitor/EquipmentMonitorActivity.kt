/*
 * Runs a device check as a tapped sequence of steps: an audio and video test, a network test, then
 * a connection test. A step counter, `number`, moves from 0 to 5, and each press of the main
 * button runs the branch for the current value. It only moves forward from a callback or from an
 * earlier tap. The camera and permission code records an eight-second clip to a file, and
 * `onVideoTaken` plays that clip back. The network step waits 10 seconds and then calls
 * `viewModel.loadUserProfile()`; the `userProfile` observer in `initData` moves the counter to 4.
 * Once the cancel option is selected, the main button simply closes the screen.
 */
package com.meldevel.yiqiexa.ui.mine.equipment_monitor

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.lifecycle.LifecycleOwner
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Mode
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.EndTheExamDialog
import java.io.File

//设备检测
class EquipmentMonitorActivity :
    BaseActivity<EquipmentMonitorViewModel>() {
    override fun initView() {
        findViews()
    }

    override fun setContentLayoutView(): Int = R.layout.activity_equipment_monitor
    /**
     * Each view is looked up with findViewById the first time it is used, so none may be read
     * before the layout from setContentLayoutView is set.
     */
    private val ivPic: ImageView by lazy { findViewById(R.id.iv_pic) }
    private val lSchedule: LinearLayout by lazy { findViewById(R.id.l_schedule) }
    private val vLine1: View by lazy { findViewById(R.id.v_line_1) }
    private val vLine2: View by lazy { findViewById(R.id.v_line_2) }
    private val vLine3: View by lazy { findViewById(R.id.v_line_3) }
    private val vLine4: View by lazy { findViewById(R.id.v_line_4) }
    private val vLine5: View by lazy { findViewById(R.id.v_line_5) }
    private val vLine6: View by lazy { findViewById(R.id.v_line_6) }
    private val tvName: TextView by lazy { findViewById(R.id.tv_name) }
    private val videoView: VideoView by lazy { findViewById(R.id.video_view) }
    private val camera: CameraView by lazy { findViewById(R.id.camera) }
    private val lCountDown: LinearLayout by lazy { findViewById(R.id.l_count_down) }
    private val ivCountDown: ImageView by lazy { findViewById(R.id.iv_count_down) }
    private val tvCountDown: TextView by lazy { findViewById(R.id.tv_count_down) }
    private val vMantle: View by lazy { findViewById(R.id.v_mantle) }
    private val tvContent: TextView by lazy { findViewById(R.id.tv_content) }
    private val tvNo: TextView by lazy { findViewById(R.id.tv_no) }
    private val vNo: View by lazy { findViewById(R.id.v_no) }
    private val tvBut: TextView by lazy { findViewById(R.id.tv_but) }

    private fun findViews() {
        // A translucent status bar lets the layout draw under it, so the action bar is padded by
        // the status bar height to keep its content below it.
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        // vLine1 to vLine6 are progress segments that are turned on one by one as steps are
        // reached; none is ever turned back off.
        vLine1.isSelected = true
        camera.setLifecycleOwner(this)//将相机的生命周期绑定给Owner
        camera.setMode(Mode.VIDEO)//设置相机模式，将属性设置为录像
        camera.addCameraListener(object : CameraListener() {
            override fun onVideoTaken(result: VideoResult) {
                if (!isRecording) {//使用一个开关避免重复执行
                    isRecording = true
                    Log.i("XXX", "onVideoTaken:")
                    // Setting the counter to 1 here is the only way past step 0, so the main
                    // button does nothing new until a clip is delivered.
                    number = 1
                    file?.let {
                        ivPic.setImageResource(R.mipmap.icon_shengbo)
                        tvContent.text = "正在播放音视频"
                        videoView.visibility = View.VISIBLE
                        videoView.setVideoPath(it.absolutePath)
                        videoView.setOnPreparedListener {
                            // The isLook flag makes only the first prepared event hide the camera
                            // and show the cancel option.
                            if (!isLook) {
                                isLook = true
                                lCountDown.visibility = View.GONE
                                camera.visibility = View.GONE
                                vLine3.isSelected = true
                                tvBut.text = "有声音画面"
                                tvNo.visibility = View.VISIBLE
                                vNo.visibility = View.VISIBLE
                                videoView.start()
                            }
                        }
                    }
                }
            }

            override fun onCameraOpened(options: CameraOptions) {
                super.onCameraOpened(options)
                Log.i("XXX", "onCameraOpened:")
            }

            override fun onCameraClosed() {
                Log.i("XXX", "onCameraClosed:")
            }
        })
        tvBut.setOnClickListener {
            // Once tvNo is selected, every tap of the main button closes the screen, whatever step
            // has been reached.
            if (!tvNo.isSelected) {
                when (number) {
                    // number is not advanced here. It becomes 1 only when onVideoTaken delivers
                    // the recording; a tap while that recording runs does nothing.
                    0 -> {
                        // The guard ignores taps while a clip is recording, so a second recording
                        // cannot start into the same file.
                        if (camera.isTakingVideo) return@setOnClickListener
                        vLine2.isSelected = true
                        ivPic.setImageResource(R.mipmap.icon_maikefeng)
                        tvName.text = "音视频检测"
                        tvContent.text = "为了保证您能正常考试，现在进行设备测试"
                        tvBut.text = "开始录制"
                        judgmentAuthority()
                    }
                    1 -> {
                        number = 2
                        vLine4.isSelected = true
                        ivPic.setImageResource(R.mipmap.icon_jiancechenggong)
                        tvName.text = "设备检测成功"
                        tvContent.text = ""
                        videoView.visibility = View.GONE
                        vMantle.visibility = View.VISIBLE
                        tvBut.text = "下一步"
                    }
                    2 -> {
                        number = 3
                        vLine4.isSelected = true
                        ivPic.setImageResource(R.mipmap.icon_jiancechenggong)
                        tvName.text = "设备检测成功"
                    }
                    3 -> {
                        vLine5.isSelected = true
                        ivPic.setImageResource(R.mipmap.icon_wangsu)
                        tvName.text = "正在检测网速..."
                        // Click listeners run on the main thread, so myLooper() returns the main
                        // looper here and the delayed call also runs there.
                        val handler = Handler(Looper.myLooper()!!)
                        // The load starts after 10,000 ms. Its result reaches the userProfile
                        // observer, which sets the counter to 4; until then, taps at step 3 post
                        // further delayed loads.
                        handler.postDelayed({
                            viewModel.loadUserProfile()
                        }, 1000 * 10)
                    }
                    4 -> {
                        number = 5
                        vLine6.isSelected = true
                        ivPic.setImageResource(R.mipmap.icon_lianxian)
                        tvName.text = "连线检测成功"
                        tvContent.text = ""
                        tvBut.text = "完成"
                    }
                    5 -> {
                        finish()
                    }
                }
            } else {//退出
                finish()
            }
        }
        // The first tap only switches tvNo into its selected state; after that, each tap opens the
        // dialer.
        tvNo.setOnClickListener {
            if (!tvNo.isSelected) {
                tvNo.isSelected = true
                tvNo.text = "联系客服"
                tvBut.text = "重新检测"
            } else {//拨打电话
                // ACTION_DIAL opens the dialer with the number filled in and leaves the user to
                // place the call, so no call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:" + "00000000000")
                intent.data = data
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        // Each time userProfile emits, the counter is set to 4. The observer is tied to this
        // activity's lifecycle.
        viewModel.userProfile.observe(this) {
            number = 4
            tvName.text = "网速检测成功"
            tvContent.text = """
                    路由器环境检测完成
                    路由器检测完成
                    模拟测试完成
                """.trimIndent()
        }
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    /**
     * number holds the current step, 0 to 5. file is set by startCamera and read in onVideoTaken.
     * isRecording and isLook each let their callback act only once per activity instance.
     */
    private var number = 0
    private var file: File? = null
    private var isRecording = false
    private var isLook = false
    private fun judgmentAuthority() {
        val perms = arrayOf<String>(Permission.CAMERA, Permission.RECORD_AUDIO)
        // The camera starts at once only when both permissions are already held; otherwise they
        // are requested first.
        if (XXPermissions.isGranted(mContext(), perms)) {//要申请的权限都有的情况
            startCamera()
        } else {
            requestForAccess(perms)
        }
    }

    private fun startCamera() {
        tvBut.text = "正在录制"
        vMantle.visibility = View.GONE
        val file =
            File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + File.separator + "equipment_inspection.mp4")
        this.file = file
        try {
            if (file.exists()) file.delete()
            file.parentFile.mkdirs()
            file.createNewFile()
            // The clip is limited to 8,000 ms, the same length as the countdown started next. If
            // any earlier step throws, neither the recording nor the countdown starts.
            camera.takeVideoSnapshot(file, 1000 * 8)
            startCountDown()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("XXX", "startCamera: ${e.message}")
        }
    }

    private fun startCountDown() {
        // The countdown runs for 8,000 ms and ticks once per second.
        object : CountDownTimer(1000 * 8, 1000) {
            override fun onTick(time: Long) {
                ivCountDown.visibility =
                    if (ivCountDown.visibility == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
                // The text shows whole seconds left; for example, 5,400 ms left gives 5 and shows
                // "00:05". It only works while the seconds stay below 10.
                tvCountDown.text = "00:0${time / 1000}"
            }

            override fun onFinish() {}
        }.start()
    }

    /**
     * 申请权限
     *
     * @param perms
     */
    private fun requestForAccess(perms: Array<String>) {
        XXPermissions.with(mContext())
            .permission(perms)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // all is true only when every requested permission was granted; after a
                    // partial grant a message is shown and the counter stays at 0, so the user can
                    // tap again.
                    if (all) startCamera()
                    else {
                        Toast.makeText(
                            mContext(),
                            "相机权限、麦克风权限未开启，无法开始测试，请开启应用权限",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    // never means the user has refused permanently, so the dialog sends them to
                    // the system permission page. A refusal that is not permanent shows nothing.
                    if (never) {
                        val dialog = EndTheExamDialog(
                            mContext(),
                            "相机权限、麦克风权限未开启，无法开始测试，请开启应用权限"
                        )
                        dialog.setSureOnClick {
                            dialog.dismiss()
                            XXPermissions.startPermissionActivity(mContext(), permissions)
                        }
                        dialog.show()
                    }
                }
            })
    }
}
