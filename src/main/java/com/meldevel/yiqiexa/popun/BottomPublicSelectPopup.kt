/*
 * Shows a popup with a vertical RecyclerView list of strings and passes item taps to a listener.
 * The init block inflates the layout, builds the adapter and sets the popup's size and focus.
 * After that, setData and setOnItemClickListener hand their arguments straight to that adapter.
 */
package com.meldevel.yiqiexa.popun

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.adaptet.BottomPublicSelectAdapter

class BottomPublicSelectPopup(context: Context) : PopupWindow(context){
    /**
     * Assigned in init, so both setters can be called as soon as the popup is constructed.
     */
    private lateinit var adaptet: BottomPublicSelectAdapter
    //设置Item内容
    fun setData(list:List<String>){
        adaptet.setList(list)
    }
    //设置item点击监听
    fun setOnItemClickListener(listener:OnItemClickListener){
        adaptet.setOnItemClickListener(listener)
    }
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the root view's own layout size is not applied; the height
        // is set below.
        val inflate = inflater.inflate(R.layout.popup_bottom_public_select, null)
        inflate.isFocusable = true
        inflate.isFocusableInTouchMode = true
        //设置ContentView
        contentView = inflate
        //设置弹窗高度
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val rvList = inflate.findViewById<RecyclerView>(R.id.recycle_list)
        rvList.layoutManager = LinearLayoutManager(context)
        isFocusable = true
        isOutsideTouchable = false
        // 设置背景颜色
        setBackgroundDrawable(BitmapDrawable())
        adaptet= BottomPublicSelectAdapter()
        rvList.adapter = adaptet
    }
}
