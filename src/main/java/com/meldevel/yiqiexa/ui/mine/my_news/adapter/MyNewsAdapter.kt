/*
 * Binds each MyNewsBean into an item_my_news row for a load-more list, showing its text fields, a
 * status icon and, for one type, a details link.
 */
package com.meldevel.yiqiexa.ui.mine.my_news.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.mine.my_news.bean.MyNewsBean

class MyNewsAdapter() : BaseQuickAdapter<MyNewsBean, BaseViewHolder>(R.layout.item_my_news), LoadMoreModule {
    init {
        // Taps on tv_details go to the adapter's child-click listener, but only rows where convert
        // shows it can be tapped.
        addChildClickViewIds(R.id.tv_details)
    }

    override fun convert(holder: BaseViewHolder, bean: MyNewsBean) {

        // Status 0 gets the red icon, 1 and 2 the plain one; any other status sets no image, so a
        // reused row keeps its earlier icon.
        when(bean.status){
            0-> holder.setImageResource(R.id.iv_type,R.mipmap.icon_card_news_order_red)
            1-> holder.setImageResource(R.id.iv_type,R.mipmap.icon_card_news_order)
            2-> holder.setImageResource(R.id.iv_type,R.mipmap.icon_card_news_order)
        }

        holder.setText(R.id.tv_title,bean.title)
        holder.setText(R.id.tv_time,bean.createDate)
        holder.setText(R.id.tv_content,bean.content)

        // setGone takes the link out of the layout for every typeId except 5.
        if(bean.typeId==5){
            holder.setVisible(R.id.tv_details,true)
        }else{
            holder.setGone(R.id.tv_details,true)
        }

    }

}
