/*
 * Generic envelope for one server answer: a status code, a message and a typed payload, all
 * read-only.
 */
package com.meldevel.pedestal_library.parent_class

/**
 * 统一后台返回实体
 */
class BaseResponse<T> {
    val code: Int = 0 // response code
    val msg: String? = null // content

    /**
     * Nullable, so callers must handle a missing result.
     */
    val data: T? = null // result
}
