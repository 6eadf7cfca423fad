/*
 * A two-step device check dialog that opens on its first step; tapping the button swaps the
 * picture, title, prompt and button label for the second step, then checks camera and microphone
 * permissions. Views are looked up lazily, so they rely on the content view set in init. With
 * XXPermissions, a partial grant shows a toast, and a permanent denial opens a dialog leading to
 * the system permission settings.
 */
package com.meldevel.yiqiexa.ui.mine.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.otaliastudios.cameraview.CameraView
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.EndTheExamDialog

/**
 *    Desc:设备监测dialog
 */
class EquipmentMonitorDialog(mContext: Context) : Dialog(mContext, R.style.PublicDialog) {
    /**
     * Each view is looked up on first access, so none of these may be read before setContentView
     * runs in init.
     */
    private val ivPic by lazy { findViewById<ImageView>(R.id.iv_pic) }
    private val lSchedule by lazy { findViewById<LinearLayout>(R.id.l_schedule) }
    private val vLine1 by lazy { findViewById<View>(R.id.v_line_1) }
    private val vLine2 by lazy { findViewById<View>(R.id.v_line_2) }
    private val vLine3 by lazy { findViewById<View>(R.id.v_line_3) }
    private val vLine4 by lazy { findViewById<View>(R.id.v_line_4) }
    private val vLine5 by lazy { findViewById<View>(R.id.v_line_5) }
    private val vLine6 by lazy { findViewById<View>(R.id.v_line_6) }
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val camera by lazy { findViewById<CameraView>(R.id.camera) }
    private val tvContent by lazy { findViewById<TextView>(R.id.tv_content) }
    private val tvBut by lazy { findViewById<TextView>(R.id.tv_but) }
    private val ivClosure by lazy { findViewById<ImageView>(R.id.iv_closure) }
    /**
     * Step flag read by the button; the switch to the second step runs only while it is 0.
     */
    private var number = 0

    init {
        setCanceledOnTouchOutside(true)
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_equipment_monitor, null, false))
        val dialogWindow = window!!
        // Sizes the window from the screen, e.g. a 1080x2340 pixel display gives an 864x1638
        // dialog, centred.
        dialogWindow.attributes = dialogWindow.attributes.also { attr ->
            attr.width = (mContext.resources.displayMetrics.widthPixels * 0.8).toInt()
            attr.height = (mContext.resources.displayMetrics.heightPixels * 0.7).toInt()
            attr.gravity = Gravity.CENTER
        }
        // Highlights the first progress segment; the button handler later selects the second.
        vLine1.isSelected = true
        tvBut.setOnClickListener {
            if (number == 0) {
                vLine2.isSelected = true
                ivPic.setImageResource(R.mipmap.icon_maikefeng)
                tvTitle.text = "音视频检测"
                tvContent.text = "为了保证您能正常考试，现在进行设备测试"
                tvBut.text = "开始录制"
                // Called after the view changes, so the second step is already shown while the
                // permission request is pending.
                judgmentAuthority()
            }
        }
        ivClosure.setOnClickListener {
            dismiss()
        }
    }

    @SuppressLint("MissingPermission")
    private fun judgmentAuthority() {
        //摄像头的权限
        val permissions = arrayOf(Permission.CAMERA, Permission.RECORD_AUDIO)
        // When both permissions are already granted nothing further happens here.
        if (!XXPermissions.isGranted(context, permissions)) {
            //未授权
            requestForAccess(permissions)
        }
    }

    /**
     * 申请权限
     */
    private fun requestForAccess(perms: Array<String>) {
        XXPermissions.with(context)
            .permission(perms)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // all is false when only some of the requested permissions were granted, so
                    // the user is told both are needed.
                    if (!all) {
                        Toast.makeText(context, "相机权限、麦克风权限未开启，无法开始测试，请开启应用权限", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // Only a permanent denial gets the follow-up dialog; an ordinary denial gives
                    // no feedback.
                    if (never) {
                        "相机权限、麦克风权限未开启，无法开始测试，请开启应用权限".let { message ->
                            context.let { dialogContext ->
                                EndTheExamDialog(dialogContext, message).apply {
                                    // The context is qualified because inside apply the receiver
                                    // is the EndTheExamDialog; permissions is the denied list
                                    // passed to onDenied, and the settings page is opened for it.
                                    setSureOnClick { dismiss();XXPermissions.startPermissionActivity(this@EquipmentMonitorDialog.context, permissions) }
                                }.show()
                            }
                        }
                    }
                }

            })
    }

}
