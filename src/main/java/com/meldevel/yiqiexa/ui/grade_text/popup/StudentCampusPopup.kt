/*
 * Shows a list of campuses from popup_select_campus in a PopupWindow and hands row taps to a
 * listener supplied by the caller. The init block builds the content view and its
 * StudentCampusAdapter, so setData and setOnItemClickListener work at any point after
 * construction. Height wraps the content, and the caller sets the width.
 */
package com.meldevel.yiqiexa.ui.grade_text.popup

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.adapter.StudentCampusAdapter
import com.meldevel.yiqiexa.ui.grade_text.bean.StudentCampusBean

class StudentCampusPopup (context: Context): PopupWindow(context) {
    private lateinit var adapter: StudentCampusAdapter

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView: View = inflater.inflate(R.layout.popup_select_campus, null)
        // Lets the content view take focus, together with the popup's own isFocusable below.
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        setContentView(contentView)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        isFocusable = true
        isOutsideTouchable = false
        setBackgroundDrawable(BitmapDrawable())


        // The list is built here so the adapter exists before any setData or listener call.
        val recyclerView: RecyclerView = contentView.findViewById(R.id.recycle_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = StudentCampusAdapter()
        recyclerView.adapter = adapter
    }

    //设置数据源
    fun setData(list: MutableList<StudentCampusBean>) {
        // Replaces the adapter's data with the list the caller passes in.
        adapter.setNewInstance(list)
    }

    //设置点击事件
    fun setOnItemClickListener(listener: OnItemClickListener) {
        // The listener goes straight to the adapter, so it receives the adapter, view and position
        // of each tapped row.
        adapter.setOnItemClickListener(listener)
    }

    override fun setWidth(width: Int) {
        super.setWidth(width)
    }
}
