// Stand-in for the app's REST backend: accounts (picture captcha, SMS codes, log-in, register,
// password, profile), campuses, uploads, regions, chat signatures, certificates, feedback and
// messages.
package backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

private val random = SecureRandom()
/**
 * The signing key is random on each start, so every userSig made below is an HMAC-SHA256 over
 * appId, user and expiry that changes from run to run and can be checked by nothing outside this
 * process.
 */
private val sigKey = ByteArray(32).also { random.nextBytes(it) }

private fun digits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }

/** Profile fields the app sends (register, edit), with the ones kept as numbers. */
private val PROFILE = listOf("name", "namePinyin", "cardNumber", "cardType", "photo", "photoInch", "pcdCode", "pcdName",
    "country", "nation", "birthDate", "gender", "studentNo")
private val NUMERIC = setOf("gender", "cardType")

internal fun BackendServer.studentMap(a: Account): Map<String, Any?> = linkedMapOf<String, Any?>(
    "id" to a.id.toString(), "userId" to a.id.toString(), "phone" to a.phone, "nickname" to a.nickname, "number" to a.number,
    "orgId" to a.currentOrg?.toString(), "certificateStatus" to a.certificateStatus, "createDate" to a.created.text(),
).also { m ->
    PROFILE.forEach { m[it] = a.profile[it] }
    m["photo"] = link(a.profile["photo"] as String?)
    m["photoInch"] = link(a.profile["photoInch"] as String?)
}

private fun BackendServer.userMap(a: Account): Map<String, Any?> {
    val campus = store.campus(a.currentOrg)
    return linkedMapOf(
        "userId" to a.id.toString(), "userName" to a.phone, "nickName" to a.nickname, "phoneNumber" to a.phone,
        "avatar" to link(a.profile["photo"] as String?), "gender" to a.profile["gender"]?.toString(), "userType" to "01",
        "orgId" to a.currentOrg?.toString(), "attachOrg" to campus?.attachOrg, "status" to "0", "delFlag" to "0",
        "createTime" to a.created.text(), "admin" to false,
    )
}

private fun BackendServer.campusMap(a: Account, c: Campus) = linkedMapOf<String, Any?>(
    "id" to c.id.toString(), "number" to c.number, "name" to c.name, "simpleName" to c.simpleName, "address" to c.address,
    "attachOrg" to c.attachOrg, "isCurrent" to (a.currentOrg == c.id),
)

private fun BackendServer.certificateMap(c: Certificate): Map<String, Any?> {
    val campus = store.campus(c.orgId)
    return linkedMapOf(
        "id" to c.id.toString(), "stuId" to c.userId.toString(), "subjectId" to c.subjectId.toString(),
        "subjectName" to store.subject(c.subjectId)?.name, "grade" to c.grade, "orgId" to c.orgId.toString(),
        "orgName" to campus?.name, "attachOrgName" to campus?.attachOrg, "status" to c.status, "reasons" to c.reasons,
        "createDate" to c.created.text(),
    )
}

private fun BackendServer.account(req: Req): Account = store.accounts[req.userId]!!

private fun BackendServer.logIn(a: Account): String = UUID.randomUUID().toString().replace("-", "").also { store.sessions[it] = a.id }

/** Checks and uses up the SMS code last sent to a phone. */
private fun BackendServer.useSms(phone: String, code: String) {
    val sms = store.smsCodes[phone]
    if (sms == null || sms.until.isBefore(now())) throw Fail("短信验证码已失效，请重新获取")
    if (sms.code != code.trim()) throw Fail("短信验证码错误")
    store.smsCodes.remove(phone)
}

private fun BackendServer.editProfile(a: Account, fields: Map<String, String>) {
    fields["phone"]?.takeIf { it.isNotBlank() && it != a.phone }?.let { phone ->
        if (store.accountByPhone(phone) != null) throw Fail("该手机号已被使用")
        val checked = store.verifiedPhones.remove(phone)
        if (checked == null || checked.plusMinutes(30).isBefore(now())) throw Fail("请先验证新手机号")
        a.phone = phone
    }
    fields["nickname"]?.takeIf { it.isNotBlank() }?.let { a.nickname = it }
    PROFILE.forEach { key ->
        fields[key]?.takeIf { it.isNotBlank() }?.let { a.profile[key] = if (key in NUMERIC) it.toIntOrNull() ?: 0 else it }
    }
}

/** The captcha picture: the code drawn in a 5x7 dot font, with noise, as base64 PNG. */
private fun captchaPng(code: String): String {
    val glyphs = listOf("01110100011001110101110011000101110", "00100011000010000100001000010001110",
        "01110100010000100010001000100011111", "11111000100010000010000011000101110", "00010001100101010010111110001000010",
        "11111100001111000001000011000101110", "00110010001000011110100011000101110", "11111000010001000100010000100001000",
        "01110100011000101110100011000101110", "01110100011000101111000010001001100")
    val scale = 4
    val img = BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = Color(0xF4, 0xF1, 0xEA); g.fillRect(0, 0, 120, 44)
    repeat(6) {
        g.color = Color(random.nextInt(200), random.nextInt(200), random.nextInt(200))
        g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44))
    }
    code.forEachIndexed { i, ch ->
        val glyph = glyphs[ch - '0']
        g.color = Color(30 + random.nextInt(80), 30 + random.nextInt(80), 90 + random.nextInt(100))
        val x0 = 10 + i * 27 + random.nextInt(4)
        val y0 = 6 + random.nextInt(6)
        for (row in 0 until 7) for (col in 0 until 5) if (glyph[row * 5 + col] == '1') g.fillRect(x0 + col * scale, y0 + row * scale, scale, scale)
    }
    g.dispose()
    val out = ByteArrayOutputStream()
    ImageIO.write(img, "png", out)
    return Base64.getEncoder().encodeToString(out.toByteArray())
}

internal fun BackendServer.accountRoutes() {
    // Tests can read the code drawn in this picture through captchaCode while it is unused; that
    // is how automated runs pass this check.
    route("GET", "/captchaImage", auth = false) {
        val code = digits(4)
        val uuid = UUID.randomUUID().toString()
        store.captchas[uuid] = code
        okFlat("操作成功", "captchaEnabled" to true, "uuid" to uuid, "img" to captchaPng(code))
    }
    route("POST", "/common/codeSms", auth = false) { req ->
        val phone = req.need("phone")
        val expected = store.captchas.remove(req.need("uuid")) ?: throw Fail("图形验证码已失效，请刷新")
        if (!expected.equals(req.need("code").trim(), ignoreCase = true)) throw Fail("验证码错误")
        if (!Regex("^1\\d{10}$").matches(phone)) throw Fail("手机号格式不正确")
        val code = digits(6)
        // No text message goes out here. The code is only kept for five minutes under the phone
        // and added to smsOutbox, where tests read it through lastSms.
        store.smsCodes[phone] = Sms(code, now().plusMinutes(5))
        store.smsOutbox.add(phone to code)
        okFlat("短信验证码已发送")
    }
    route("POST", "/common/checkSms", auth = false) { req ->
        val phone = req.need("phone")
        useSms(phone, req.need("code"))
        store.verifiedPhones[phone] = now()
        ok(msg = "验证成功")
    }
    route("POST", "/login/pw", auth = false) { req ->
        val a = store.accountByPhone(req.need("username"))
        if (a == null || a.passwordHash != hash(req.need("password"))) throw Fail("用户名或密码错误")
        okFlat("登录成功", "token" to logIn(a))
    }
    route("POST", "/login/sms", auth = false) { req ->
        val phone = req.need("username")
        val a = store.accountByPhone(phone) ?: throw Fail("该手机号未注册")
        useSms(phone, req.need("code"))
        okFlat("登录成功", "token" to logIn(a))
    }
    route("POST", "/login/reset", auth = false) { req ->
        val phone = req.need("username")
        val a = store.accountByPhone(phone) ?: throw Fail("该手机号未注册")
        useSms(phone, req.need("code"))
        a.passwordHash = hash(req.need("password"))
        okFlat("密码重置成功，请重新登录")
    }
    route("POST", "/system/student/register", auth = false) { req ->
        val phone = req.need("phone")
        val password = req.need("password")
        if (store.accountByPhone(phone) != null) throw Fail("该手机号已注册")
        val checked = store.verifiedPhones[phone]
        if (checked == null || checked.plusMinutes(30).isBefore(now())) throw Fail("请先完成短信验证")
        val campus = req.opt("orgNumber")?.let { n -> store.seed.campuses.firstOrNull { it.number == n } ?: throw Fail("机构编号不存在") }
        val a = store.newAccount(phone, password, req.opt("nickname") ?: phone)
        editProfile(a, req.fields - "phone")
        campus?.let { store.bind(a, it) }
        store.verifiedPhones.remove(phone)
        okFlat("注册成功", "token" to logIn(a))
    }
    route(null, "/logout") { req ->
        store.sessions.remove(req.token)
        ok(msg = "退出成功")
    }
    route("POST", "/system/user/cancel") { req ->
        store.accounts.remove(req.userId)
        store.sessions.values.removeAll { it == req.userId }
        ok(msg = "账号已注销")
    }
    route("PUT", "/system/user/profile/updatePwd") { req ->
        val a = account(req)
        if (a.passwordHash != hash(req.need("oldPassword"))) throw Fail("修改密码失败，旧密码错误")
        val fresh = req.need("newPassword")
        if (fresh == req.need("oldPassword")) throw Fail("新密码不能与旧密码相同")
        a.passwordHash = hash(fresh)
        ok(msg = "修改成功")
    }
    route("GET", "/system/user/profile") { req -> ok(userMap(account(req))) }
    route("GET", "/system/student/{id}") { req ->
        if (req.need("id") != req.userId.toString()) throw Fail("无权查看该学生信息")
        ok(studentMap(account(req)))
    }
    route("PUT", "/system/student/edit") { req ->
        if ((req.opt("id") ?: req.userId.toString()) != req.userId.toString()) throw Fail("无权修改该学生信息")
        editProfile(account(req), req.fields)
        ok(msg = "修改成功")
    }
    route("POST", "/common/upload", auth = false) { req ->
        val part = req.files.firstOrNull { it.name == "file" } ?: throw Fail("请选择上传文件")
        val ext = part.fileName?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() && it.length <= 5 } ?: "jpg"
        val key = "${now().toLocalDate()}/${UUID.randomUUID()}.$ext"
        // The file lives only in this server's memory, keyed by date and a random name, and is
        // lost when the server stops. The returned url points back at this server's
        // /profile/upload/ path.
        store.uploads[key] = (part.type ?: "application/octet-stream") to part.bytes
        val url = "$root/profile/upload/$key"
        okFlat("上传成功", "url" to url, "fileName" to "/profile/upload/$key", "newFileName" to key.substringAfter('/'),
            "originalFilename" to part.fileName)
    }
    route("GET", "/common/pcd", auth = false) { req ->
        val levels = req.opt("level")?.split(",")?.mapNotNull { it.trim().toIntOrNull() }?.toSet()
        ok(store.seed.pcd.filter { levels == null || it.level in levels }
            .map { linkedMapOf("id" to it.id, "pid" to it.pid, "level" to it.level, "name" to it.name, "code" to it.code) })
    }
    route("POST", "/usersig") { req ->
        val a = account(req)
        val expire = (System.currentTimeMillis() / 1000 + 7 * 24 * 3600).toString()
        fun sign(user: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(sigKey, "HmacSHA256"))
            return Base64.getEncoder().encodeToString(mac.doFinal("${store.seed.userSigAppId}:$user:$expire".toByteArray()))
        }
        val org = a.currentOrg?.toString()
        ok(linkedMapOf("appId" to store.seed.userSigAppId, "userId" to a.id.toString(), "userSig" to sign(a.id.toString()),
            "sideAppId" to store.seed.userSigAppId, "orgId" to org, "sideBizId" to org, "orgUserSig" to org?.let { sign(it) },
            "expire" to expire))
    }

    // campuses
    route("GET", "/system/student/campus/list") { req ->
        val a = account(req)
        ok(a.campuses.mapNotNull { store.campus(it) }.map { campusMap(a, it) })
    }
    route("POST", "/system/student/campus/bind/{orgNumber}") { req ->
        val a = account(req)
        val c = store.seed.campuses.firstOrNull { it.number == req.need("orgNumber").trim() } ?: throw Fail("考点编号不存在")
        if (a.campuses.contains(c.id)) throw Fail("已绑定该考点")
        store.bind(a, c)
        ok(msg = "绑定成功")
    }
    route("POST", "/system/student/campus/{orgId}") { req ->
        val a = account(req)
        val id = req.long("orgId")
        if (!a.campuses.contains(id)) throw Fail("未绑定该考点")
        a.currentOrg = id
        ok(msg = "切换成功")
    }

    // certificates
    fun own(req: Req, id: String): Certificate =
        store.certificates[id.toLongOrNull()]?.takeIf { it.userId == req.userId } ?: throw Fail("证书不存在")
    route("POST", "/system/student/certificate") { req ->
        if (req.need("stuId") != req.userId.toString()) throw Fail("学生信息不匹配")
        val subject = store.subject(req.long("subject")) ?: throw Fail("专业不存在")
        val grade = req.int("grade")
        if (grade !in 1..10) throw Fail("级别不正确")
        val orgId = req.opt("orgId")?.toLongOrNull() ?: account(req).currentOrg ?: throw Fail("请先绑定考点")
        if (store.certificates.values.any { it.userId == req.userId && it.subjectId == subject.id && it.grade == grade && it.status != 2 })
            throw Fail("该证书已提交")
        val c = Certificate(store.nextId(), req.userId, subject.id, grade, orgId)
        store.certificates[c.id] = c
        account(req).certificateStatus = null
        ok(msg = "提交成功，等待认证")
    }
    route("PUT", "/system/student/certificate") { req ->
        val c = own(req, req.need("id"))
        if (c.status != 2) throw Fail("该证书无需重新提交")
        c.status = req.opt("status")?.toIntOrNull() ?: 0
        c.reasons = null
        ok(msg = "已重新提交")
    }
    route("PUT", "/system/student/certificate/status") { req ->
        if (req.need("id") != req.userId.toString()) throw Fail("学生信息不匹配")
        account(req).certificateStatus = req.int("status")
        ok(msg = "操作成功")
    }
    route("DELETE", "/system/student/certificate/{id}") { req ->
        store.certificates.remove(own(req, req.need("id")).id)
        ok(msg = "删除成功")
    }
    route("GET", "/system/student/certificate/list/{studentId}") { req ->
        if (req.need("studentId") != req.userId.toString()) throw Fail("无权查看该学生证书")
        page(req, store.certificates.values.filter { it.userId == req.userId }.sortedByDescending { it.id }.map { certificateMap(it) })
    }

    route("POST", "/basic/feedback") { req ->
        req.need("content"); req.need("typeId")
        store.feedbacks.add(req.fields + mapOf("userId" to req.userId.toString(), "createDate" to now().text()))
        ok(msg = "感谢您的反馈")
    }

    // messages
    fun messageMap(m: Message) = linkedMapOf<String, Any?>("id" to m.id.toString(), "userId" to m.userId.toString(),
        "typeId" to m.typeId, "title" to m.title, "content" to m.content, "remarks" to m.remarks, "status" to m.status,
        "createDate" to m.created.text())
    route("GET", "/message/list") { req ->
        page(req, store.messages.filter { it.userId == req.userId }.sortedByDescending { it.id }.map { messageMap(it) })
    }
    route("PUT", "/message/clean") { req ->
        store.messages.filter { it.userId == req.userId && it.status == 0 }.forEach { it.status = 1 }
        ok(msg = "已全部标为已读")
    }
    route("PUT", "/message/{ids}") { req ->
        val ids = req.need("ids").split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()
        val mine = store.messages.filter { it.userId == req.userId && it.id in ids }
        if (mine.isEmpty()) throw Fail("消息不存在")
        mine.forEach { if (it.status == 0) it.status = 1 }
        ok(msg = "已读")
    }
}
