/*
 * Asks the user for a grade and a subject, then passes both to an OnStarListener. The grade comes
 * from the mSn spinner, and the subject comes from sn_one, which is filled from the
 * comma-separated name. Each spinner's item-selected listener writes the current choice into a
 * field. The sure button hands those fields to the listener and dismisses; cancel only dismisses.
 */
package com.meldevel.yiqiexa.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.meldevel.yiqiexa.R

/**
 * name is a comma-separated list of subjects; "a,b" offers a and b.
 */
class SelectProfessionalGradeDialog(context: Context, name: String) :
    Dialog(context, R.style.PublicDialog) {

    private lateinit var mTvCancel: TextView
    private lateinit var mTvSure: TextView
    private var onStarListener: OnStarListener? = null
    /**
     * grade is the 0-based mSn position. It stays 0 if the user never changes that spinner.
     */
    private var grade: Int = 0
    /**
     * Set to split[0] in init, matching sn_one's initial selection.
     */
    private var subjectName: String = ""
    private lateinit var mSn: Spinner
    private lateinit var sn_one: Spinner

    fun setOnStarListener(listener: OnStarListener?) {
        this.onStarListener = listener
    }

    init {
        setCanceledOnTouchOutside(true)
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_select_grade, null, false)
        )
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        // Width is 75% of the screen, and height wraps the content, unlike the fixed-height
        // dialogs.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        mSn = findViewById(R.id.sn)
        sn_one = findViewById(R.id.sn_one)
        // Splitting always yields at least one element: an empty name gives [""], so split[0] is
        // safe. A trailing comma as in "a," adds an empty selectable item.
        val split = name.split(",".toRegex()).toTypedArray()
        subjectName = split[0]
        val adapter = ArrayAdapter(
            context,
            android.R.layout.simple_dropdown_item_1line, android.R.id.text1, split
        )
        sn_one.adapter = adapter
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvCancel.setOnClickListener { dismiss() }
        mTvSure = findViewById(R.id.tv_sure)
        mTvSure.setOnClickListener {
            // Sends whatever grade and subjectName hold at tap time. If no listener was set, the
            // tap only dismisses.
            onStarListener?.onStar(grade, subjectName)
            dismiss()
        }
        mSn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // No adapter is assigned to mSn here, so position indexes whatever entries mSn
                // already holds.
                grade = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        sn_one.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // position indexes split directly because sn_one's adapter wraps that same array;
                // choosing the second item of "a,b" sets subjectName to b.
                subjectName = split[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * A fun interface, so callers can pass a lambda to setOnStarListener.
     */
    fun interface OnStarListener {
        fun onStar(grade: Int, name: String)
    }
}
