/*
 * Feeds a ViewPager2 from a list of fragment instances. The page count is the list size, and each
 * position returns the list entry at that index, so positions must lie in 0 until size.
 */
package com.meldevel.yiqiexa.ui.grade_text.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class FragmentAdapter(
    fragmentManager: FragmentManager, lifecycle: Lifecycle,
    var fragments: ArrayList<Fragment>
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
