/*
 * Mutable server roots; BaseUrl reads httpUrl once when its companion initialises.
 */
package com.meldevel.pedestal_library.network

object Url {

    @JvmField
    var httpUrl = "https://app.example"
    @JvmField
    var baseUrl = "https://app.example/platform"

}
