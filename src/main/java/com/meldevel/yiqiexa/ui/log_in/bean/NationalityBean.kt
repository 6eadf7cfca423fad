/*
 * A null data list is allowed; the nationality reader skips such a group.
 */
package com.meldevel.yiqiexa.ui.log_in.bean

/**
 * One group of assets/Nationality.json: data holds the country and region names of the group.
 */
class NationalityBean {
    val data: List<String>? = null
}
