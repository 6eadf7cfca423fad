/*
 * Holds one fee value as text, null until parsed.
 */
package com.meldevel.yiqiexa.bean

/**
 * One fee entry; only fee is read, shown as sent.
 */
class OrderPriceBean {
    val fee: String? = null
}
