/*
 * Describes a user record with account, organization, login and role fields. Every field is
 * nullable and starts as null. Every property except phoneNumber has a private setter, so outside
 * code can only read it. Values can be written only from inside the class or by tools that set
 * fields directly, such as reflection-based JSON parsers.
 */
package com.meldevel.pedestal_library.bean

class UserBean {
    var searchValue: String? = null
        private set
    var createBy: String? = null
        private set
    var createTime: String? = null
        private set
    var updateBy: String? = null
        private set
    var updateTime: String? = null
        private set
    var remark: String? = null
        private set
    var admin: Boolean? = null
        private set
    var userId: String? = null
        private set
    var deptId: String? = null
        private set
    var userName: String? = null
        private set
    var nickName: String? = null
        private set
    var userType: String? = null
        private set
    var email: String? = null
        private set
    /**
     * The only property with a public setter, so callers can change the phone number after the
     * object is filled.
     */
    var phoneNumber: String? = null
    var gender: String? = null
        private set
    var avatar: String? = null
        private set
    var salt: String? = null
        private set
    var status: String? = null
        private set
    var delFlag: String? = null
        private set
    var loginIp: String? = null
        private set
    var loginDate: String? = null
        private set
    var postIds: String? = null
        private set
    var roleIds: String? = null
        private set
    var roleId: String? = null
        private set
    var dept: String? = null
        private set
    var orgIdList: String? = null
        private set
    var orgId: String? = null
        private set
    var orgType: String? = null
        private set
    var attachOrg: String? = null
        private set
    /**
     * Null when no roles were supplied, which differs from an empty list.
     */
    var roles: List<RolesDTO>? = null
        private set

    /**
     * Describes one role entry. Every property is read-only outside the class and starts as null.
     * Its roleId is an Int, while the outer roleId is a String.
     */
    class RolesDTO {
        var searchValue: String? = null
            private set
        var createBy: String? = null
            private set
        var createTime: String? = null
            private set
        var updateBy: String? = null
            private set
        var updateTime: String? = null
            private set
        var remark: String? = null
            private set
        var roleId: Int? = null
            private set
        var roleName: String? = null
            private set
        var roleKey: String? = null
            private set
        var roleSort: String? = null
            private set
        var dataScope: String? = null
            private set
        var menuCheckStrictly: Boolean? = null
            private set
        var deptCheckStrictly: Boolean? = null
            private set
        var orgId: String? = null
            private set
        var status: String? = null
            private set
        var delFlag: String? = null
            private set
        var flag: Boolean? = null
            private set
        var menuIds: String? = null
            private set
        var deptIds: String? = null
            private set
        var admin: Boolean? = null
            private set
    }
}
