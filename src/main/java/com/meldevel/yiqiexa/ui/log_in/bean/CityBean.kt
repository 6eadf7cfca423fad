/*
 * Holds one region entry in read-only nullable fields. The three levels link into a tree through
 * pid, and a null name shows as empty text.
 */
package com.meldevel.yiqiexa.ui.log_in.bean

/**
 * One province (level 1), city (level 2) or district (level 3) of /common/pcd. pid is the id of
 * the entry one level up; code is the region code kept as pcdCode.
 */
class CityBean {
    val id: String? = null
    val pid: String? = null
    val level: Int? = null
    val name: String? = null
    val code: String? = null

    /**
     * The wheel picker shows each entry through its text, which is the name.
     */
    override fun toString(): String = name ?: ""
}
