/*
 * Holds the seven required, read-only string fields of a signed payment order.
 */
package com.meldevel.yiqiexa.bean

data class OrderPayBean(
        val appid: String,
        val noncestr: String,
        val packageValue: String,
        val partnerId: String,
        val prepayId: String,
        val timestamp: String,
        val sign: String
)
