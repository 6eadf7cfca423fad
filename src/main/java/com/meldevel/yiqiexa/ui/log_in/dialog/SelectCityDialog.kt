/*
 * Bottom-sheet picker with three linked wheels over a flat list of CityBean records that form a
 * tree: level 1, 2 and 3 entries, each child pointing at its parent through pid equal to the
 * parent's id. At first, each column shows the children of the first entry in the column to its
 * left. Selecting in a column refills every column to its right and resets those columns to index
 * 0. The three dataBean lists are state shared by the wheel listeners and the confirm handler,
 * which reads them by wheel index and passes the joined names and a code to the listener.
 */
package com.meldevel.yiqiexa.ui.log_in.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.example.picker_view.adapter.ArrayWheelAdapter
import com.example.wheelview.view.WheelView
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.log_in.bean.CityBean

/**
 * The list needs at least one level-1 entry, and the first of them needs at least one level-2
 * child; otherwise dataBean1[0] or dataBean2[0] throws during construction.
 */
class SelectCityDialog(context: Context, list: MutableList<CityBean>): Dialog(context, R.style.PublicDialog) {

    private val options1 by lazy { findViewById<WheelView>(R.id.options1) }
    private val options2 by lazy { findViewById<WheelView>(R.id.options2) }
    private val options3 by lazy { findViewById<WheelView>(R.id.options3) }
    private val ivClose by lazy { findViewById<ImageView>(R.id.iv_close) }
    private val tvDetermine by lazy { findViewById<TextView>(R.id.tv_determine) }
    private var listener: OnDetermineClickListener? = null
    /**
     * Each list is cleared and refilled in place, and a new adapter is set over it, so the indices
     * the wheels report always match these lists.
     */
    private val dataBean1 = mutableListOf<CityBean>()
    private val dataBean2 = mutableListOf<CityBean>()
    private val dataBean3 = mutableListOf<CityBean>()

    init {
        setCanceledOnTouchOutside(true)
        val view = LayoutInflater.from(context).inflate( R.layout.dialog_select_city, null, false)
        setContentView(view)
        window!!.attributes.let {
            it.windowAnimations = R.style.PopUpBottomAnimation
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            // The height is 45% of the screen height, e.g. 2000 px gives 900 px.
            it.height = (context.resources.displayMetrics.heightPixels * 0.45).toInt()
            it.gravity = Gravity.BOTTOM
            window!!.attributes = it
        }
        ivClose.setOnClickListener {
            dismiss()
        }
        options1.setCyclic(false)
        options2.setCyclic(false)
        options3.setCyclic(false)


        list.forEach {
            if (it.level == 1) dataBean1.add(it)
        }
        // Only the children of the first province and of its first child are loaded, matching the
        // wheels' initial index of 0.
        list.forEach {
            if (it.level == 2 && it.pid == dataBean1[0].id) dataBean2.add(it)
        }
        list.forEach {
            if (it.level == 3 && it.pid == dataBean2[0].id) dataBean3.add(it)
        }
        options1.setAdapter(ArrayWheelAdapter(dataBean1))
        options1.currentItem = 0
        // Example: picking index 2 fills column 2 with the level-2 entries whose pid equals
        // dataBean1[2].id, then fills column 3 from the first of those.
        options1.setOnItemSelectedListener { index ->
            val data = dataBean1[index]

            dataBean2.clear()
            list.forEach {
                if (it.level == 2 && data.id == it.pid) dataBean2.add(it)
            }
            options2.setAdapter(ArrayWheelAdapter(dataBean2))
            options2.currentItem = 0

            dataBean3.clear()
            // A level-1 entry without children leaves columns 2 and 3 empty rather than failing.
            if (dataBean2.size > 0) {
                val selectedDate2 = dataBean2[0]
                list.forEach {
                    if (it.level == 3 && selectedDate2.id == it.pid) dataBean3.add(it)
                }
            }
            options3.setAdapter(ArrayWheelAdapter(dataBean3))
            options3.currentItem = 0
        }
        options2.setAdapter(ArrayWheelAdapter(dataBean2))
        options2.currentItem = 0
        // Changing column 2 rebuilds only column 3; column 1 keeps its selection.
        options2.setOnItemSelectedListener { index ->
            dataBean3.clear()
            if (dataBean2.size > 0) {
                val selectedDate2 = dataBean2[index]
                list.forEach {
                    if (it.level == 3 && selectedDate2.id == it.pid) dataBean3.add(it)
                }
            }
            options3.setAdapter(ArrayWheelAdapter(dataBean3))
            options3.currentItem = 0
        }

        options3.setAdapter(ArrayWheelAdapter(dataBean3))
        options3.currentItem = 0



        tvDetermine.setOnClickListener {
            // Column 1 is never empty after construction, so this index is always valid.
            val oneBean = dataBean1[options1.currentItem]
            // An empty column gives a null here. The title then ends at the last chosen level, and
            // the code is that level's, e.g. "A-B" and B's code for a city without districts.
            val twoBean = if (dataBean2.size > 0) dataBean2[options2.currentItem] else null
            val threeBean = if (dataBean3.size > 0) dataBean3[options3.currentItem] else null

            listener?.onDetermine(listOfNotNull(oneBean.name, twoBean?.name, threeBean?.name).joinToString("-"),
                "${(threeBean ?: twoBean ?: oneBean).code}")
        }
    }

    /**
     * A null listener clears the callback; confirming does not dismiss the dialog, so closing it
     * is left to the listener.
     */
    fun setOnDetermineClickListener(listener: OnDetermineClickListener?) {
        this.listener = listener
    }

    interface OnDetermineClickListener {
        fun onDetermine(title: String, code: String)
    }
}
