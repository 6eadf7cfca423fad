/*
 * Holds user and organization signature values with their app, business and expiry fields. All are
 * null by default and read-only outside the class.
 */
package com.meldevel.pedestal_library.bean

class UserSigBean {
    var appId: String? = null
        private set
    var userId: String? = null
        private set
    var sideAppId: String? = null
        private set
    var orgId: String? = null
        private set
    var sideBizId: String? = null
        private set
    var userSig: String? = null
        private set
    var orgUserSig: String? = null
        private set
    var expire: String? = null
        private set
}
