/*
 * Handles the start-exam tap on the exam details screen. It reads the activity's subject type,
 * grade, chosen questions, check date and duration, and the bean's exam type to pick one outcome.
 * With no questions chosen, it shows a confirm dialog that either asks the view model for a class
 * list or opens a question-picking screen. With questions chosen, a non-online exam only gets a
 * toast. An online exam either fetches the process or requests a user signature, and results come
 * back through the activity's view model.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.dialog.EndTheExamNewDialog
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamGuQinActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamPianoActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamScopeActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean

class ExamDetailsClickListener(private val activity: ExamDetailsActivity, private val bean: ExamDetailsBean) :
        View.OnClickListener {
    override fun onClick(view: View) {
        // A subjectType of -1 makes every tap a no-op, before any dialog or toast.
        if (activity.subjectType == -1) {
            return
        }
        // An empty question list always leads to the dialog, whatever the bean's exam type.
        if (activity.examQuestions.isEmpty()) {
            val dialog = EndTheExamNewDialog(
                    activity.mContext(),
                    "考生尚未选择考题，请先选择考题再开始考试",
                    "取消", "去选题")
            // Not cancelable, so the dialog closes only through its own two buttons, both handled
            // in onExamClick.
            dialog.setCancelable(false)
            dialog.setSureOnClick(
                    object : EndTheExamNewDialog.OnExamListener {
                        override fun onExamClick(isSure: Boolean) {
                            dialog.dismiss()
                            if (isSure) {
                                // Subject 14 at grade 10 loads classes through the view model
                                // instead of opening a screen; the grade is sent as a string, e.g.
                                // "10".
                                if (activity.subjectType == 14 && activity.grade == 10) {
                                    activity.viewModel.getClassList(
                                            activity.orgId,
                                            activity.grade.toString(),
                                            activity.subjectId,
                                            "古琴十级")
                                } else {
                                    // Subject type 11 opens ExamScopeActivity, 13 opens
                                    // ExamPianoActivity, and any other type opens
                                    // ExamGuQinActivity, each with type 1 and the org, subject,
                                    // grade and exam ids.
                                    val intent = Intent(
                                            activity.mContext(),
                                            if (activity.subjectType == 11) ExamScopeActivity::class.java else if (activity.subjectType == 13) ExamPianoActivity::class.java else ExamGuQinActivity::class.java
                                    )
                                    intent.putExtra("type", 1)
                                    intent.putExtra("orgId", activity.orgId)
                                    intent.putExtra("subjectId", activity.subjectId)
                                    intent.putExtra("grade", activity.grade.toString())
                                    intent.putExtra("examId", activity.examId)
                                    activity.startActivity(intent)
                                }
                            } else {
                                dialog.dismiss()
                            }
                        }
                    })
            dialog.show()
        } else {
            // Any exam that is not online blocks entry; subject 14 is told of its on-site
            // evaluation.
            if (bean.type != "线上") {
                if (activity.subjectType == 14) {
                    Toast.makeText(
                            activity.mContext(),
                            "现场考评需在线下考点进行，如有疑问请联系考点老师",
                            Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                            activity.mContext(),
                            "此考试为线下考试，请到对应考点考试",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                if (activity.subjectType == 14 && activity.grade == 10) {
                    Toast.makeText(activity.mContext(), "古琴十级考级请联系校区咨询详情\n", Toast.LENGTH_SHORT).show()
                } else if (TextUtils.isEmpty(activity.checkDate)) {
                    // typeId is stored on the activity before the request, so it is also passed to
                    // getProcess as "2".
                    activity.typeId = "2"
                    activity.viewModel.getProcess(activity.typeId, activity.orgId, activity.subjectId)
                } else {
                    // The cutoff comes from TimeUtil.getTimeStamp with checkDate and duration plus
                    // 5; for a duration of 60 it gets 65. Once the clock is past that stamp, the
                    // return skips getUserSig.
                    if (System.currentTimeMillis() > TimeUtil.getTimeStamp(activity.checkDate, activity.duration + 5)) {
                        Toast.makeText(activity.mContext(), "考试时间已到,不可进入考试", Toast.LENGTH_SHORT).show()
                        return
                    }
                    activity.viewModel.getUserSig()
                }
            }
        }
    }
}
