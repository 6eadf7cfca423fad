package com.meldevel.pedestal_library.parent_class

/**
 * 统一后台分页实体
 */
class BaseListResponse<T> {
    val code: Int = 0 // response code
    val total: Int = 0 // total num
    val msg: String? = null // content

    /**
     * Nullable, so callers must handle a missing result.
     */
    val rows: T? = null // result
}
