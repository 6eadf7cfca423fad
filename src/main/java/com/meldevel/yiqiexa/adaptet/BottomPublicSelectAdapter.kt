/*
 * Renders each string as one item_bottom_public_select row, with a divider under every row except
 * the last.
 */
package com.meldevel.yiqiexa.adaptet

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R

class BottomPublicSelectAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_public_select) {

    override fun convert(holder: BaseViewHolder, string: String) {
        // The divider is hidden only on the final data row; with 3 items, only position 2 has no
        // line.
        holder.setText(R.id.tv_title,string)
                .setGone(R.id.v_line,holder.layoutPosition == getDefItemCount() - 1)
    }
}
