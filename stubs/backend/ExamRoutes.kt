// Stand-in for the app's REST backend: exams and sign-up, fees and rules, orders and the app-pay
// prepay (an order is paid only through BackendServer.markOrderPaid), the student's exams with
// their questions, check-in, hand-in and retake, the guqin theory test and the upload keys.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.time.LocalDateTime
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private val random = SecureRandom()
private val gson = Gson()

private fun hex(n: Int) = (1..n).joinToString("") { "0123456789abcdef"[random.nextInt(16)].toString() }

private fun alnum(n: Int) = (1..n).joinToString("") { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(62)].toString() }

internal fun BackendServer.examMap(e: Exam): LinkedHashMap<String, Any?> {
    val campus = store.campus(e.orgId)
    val subjects = e.subjectIds.mapNotNull { store.subject(it) }
    val regs = store.registrations.filter { it.examId == e.id && it.active }
    return linkedMapOf(
        "id" to e.id.toString(), "name" to e.name, "number" to e.number, "type" to e.type, "payType" to e.payType,
        "subjectName" to subjects.joinToString(",") { it.name },
        "bmBeginTime" to e.bmBegin.text(), "bmEndTime" to e.bmEnd.text(), "ksStartTime" to e.ksStart.text(), "ksStopTime" to e.ksStop.text(),
        "stuCount" to regs.count { it.checkDate != null }, "maxCount" to e.maxCount, "bmCount" to regs.size,
        "orgId" to e.orgId.toString(), "orgName" to campus?.name, "orgAddress" to campus?.address, "attachOrgName" to campus?.attachOrg,
        "ksStatus" to e.ksStatus(), "psStatus" to e.psStatus, "createDate" to e.created.text(), "createBy" to "admin", "delFlag" to 0,
        "refExamSubjectList" to subjects.map {
            linkedMapOf("examId" to e.id.toString(), "subjectId" to it.id.toString(), "subjectName" to it.name, "createDate" to e.created.text())
        },
    )
}

/** 0 absent, 5 checked in but not handed in (once the exam is over), else the stored status. */
private fun studentStatus(r: Registration, e: Exam): Int =
    if (e.ksStatus() == 5 && r.status < 2) (if (r.checkDate == null) 0 else 5) else r.status

/** An exam as one student sees it in lists (MyExamBean, ExamInProgressBean). */
private fun BackendServer.studentExamMap(r: Registration): LinkedHashMap<String, Any?> {
    val e = store.exam(r.examId)!!
    val subject = store.subject(r.subjectId)
    return examMap(e).apply {
        put("subjectId", r.subjectId.toString()); put("studentSubjectName", subject?.name); put("studentSubjectGrade", r.grade)
        put("subjectType", subject?.subjectType); put("studentStatus", studentStatus(r, e)); put("checkDate", r.checkDate?.text())
        put("question", r.question?.toString()); put("resultStatus", r.resultStatus); put("result", r.result); put("score", r.score)
        put("resultId", if (r.result != null) r.id.toString() else null)
    }
}

private fun BackendServer.content(f: FileRec): String = gson.toJson(f.files.map { name ->
    val type = name.substringAfterLast('.')
    // name: the file as it was uploaded (the title and its extension), which the document viewer saves and opens it under
    linkedMapOf("name" to "${f.title}.$type", "type" to type, "file_url" to link(name), "file_name" to name)
})

internal fun BackendServer.fileMap(f: FileRec, userId: Long): LinkedHashMap<String, Any?> = linkedMapOf(
    "id" to f.id.toString(), "title" to f.title, "typeId" to f.typeId, "typeName" to listOf("", "图片", "文档", "音频", "视频").getOrElse(f.typeId) { "" },
    "subjectId" to f.subjectId, "subjectName" to store.subject(f.subjectId)?.name, "grade" to f.grade, "isExam" to f.isExam,
    "tag" to f.tag, "collectCount" to store.collections.count { it.second == f.id }, "orgId" to f.orgId,
    "orgName" to store.campus(f.orgId)?.name, "content" to content(f), "intro" to f.intro, "duration" to f.duration,
    // a picture's thumbnail is a picture; for other files the app reads it as the file's extension
    "thumbnail" to if (f.typeId == 1) link("thumb-${f.id}.png") else f.files.firstOrNull()?.substringAfterLast('.'), "createDate" to f.created.text(), "createBy" to "admin",
    "isExhibition" to f.isExhibition, "delFlag" to 0, "collection" to ((userId to f.id) in store.collections),
)

internal fun BackendServer.orderMap(o: Order): LinkedHashMap<String, Any?> {
    val e = store.exam(o.examId)!!
    val a = store.accounts[o.userId]
    return linkedMapOf(
        "id" to o.id.toString(), "number" to o.number, "studentId" to o.userId.toString(), "studentNumber" to a?.number,
        "studentName" to a?.profile?.get("name"), "studentPhone" to a?.phone, "examType" to e.type, "examId" to e.id.toString(),
        "subjectId" to o.subjectId.toString(), "orgId" to e.orgId.toString(), "grade" to o.grade,
        "examBeginTime" to e.ksStart.text(), "examBeginTimeString" to e.ksStart.text(), "ordersFee" to o.payAmount.toInt(),
        "payAmount" to o.payAmount, "status" to o.status, "paymentDate" to o.paymentDate?.text(), "payType" to o.payType,
        "payTradeNo" to o.tradeNo, "payPreId" to o.prepayId, "ticketNumber" to o.ticketNumber, "delFlag" to 0,
        "createDate" to o.created.text(), "createDateString" to o.created.text(), "examName" to e.name,
        "subjectName" to store.subject(o.subjectId)?.name, "orgName" to store.campus(e.orgId)?.name,
    )
}

internal fun BackendServer.orderDetail(o: Order): Map<String, Any?> = orderMap(o).apply {
    put("examInfo", examMap(store.exam(o.examId)!!))
    put("studentInfo", store.accounts[o.userId]?.let { studentMap(it) })
}

/** The student's exam in full (ExamDetailsBean). */
internal fun BackendServer.examDetails(r: Registration): Map<String, Any?> {
    val e = store.exam(r.examId)!!
    val subject = store.subject(r.subjectId)
    val detail = r.stage?.let { gson.toJson(linkedMapOf("stage" to it, "recount" to r.theoryFails)) }
    return examMap(e).apply {
        put("examStudent", linkedMapOf(
            "id" to r.id.toString(), "examId" to e.id.toString(), "studentId" to r.userId.toString(), "subjectId" to r.subjectId.toString(),
            "subjectName" to subject?.name, "grade" to r.grade, "checkDate" to r.checkDate?.text(), "recount" to r.recount,
            "question" to (r.question ?: r.questions.size.toLong()), "status" to studentStatus(r, e)))
        put("examResult", if (detail == null && r.result == null && r.content.size() == 0) null else linkedMapOf(
            "detail" to detail, "result" to r.result, "score" to r.score, "resultStatus" to r.resultStatus, "content" to r.content.toString()))
        put("examOrders", store.orders[r.orderId]?.let { orderMap(it) })
        put("examQuestions", r.questions.mapNotNull { c ->
            store.file(c.fileId)?.let { f -> fileMap(f, r.userId).apply { put("remarks", c.remarks); put("isCheck", c.isCheck) } }
        })
        put("examJudge", r.judges)
    }
}

/** The billing stand-in's payment of an unpaid order. */
internal fun BackendServer.payOrder(orderId: Long) {
    val o = store.orders[orderId] ?: throw IllegalArgumentException("no order $orderId")
    check(o.status == 0) { "order $orderId is not unpaid (status ${o.status})" }
    o.status = 2
    o.paymentDate = now()
    // The trade number is random hex behind a fixed prefix. No payment provider is contacted, so
    // nothing outside this server records the payment.
    o.tradeNo = "42000" + hex(23)
    store.registrations.firstOrNull { it.orderId == o.id }?.active = true
    val e = store.exam(o.examId)!!
    store.message(o.userId, 1, "报名成功", "订单${o.number}已支付，您已成功报名“${e.name}”。")
}

internal fun BackendServer.examRoutes() {
    fun activeReg(req: Req, examId: Long = req.long("examId")): Registration {
        req.opt("studentId")?.let { if (it != req.userId.toString()) throw Fail("学生信息不匹配") }
        return store.registration(req.userId, examId)?.takeIf { it.active } ?: throw Fail("未报名该考试")
    }

    fun ownOrder(req: Req, id: String): Order =
        store.orders[id.toLongOrNull()]?.takeIf { it.userId == req.userId } ?: throw Fail("订单不存在")

    route("GET", "/exam/list") { req ->
        val statuses = req.opt("ksStatus")?.split(",")?.mapNotNull { it.trim().toIntOrNull() }
        val org = req.opt("orgId")?.toLongOrNull()
        page(req, store.seed.exams.filter { (statuses == null || it.ksStatus() in statuses) && (org == null || it.orgId == org) }
            .sortedBy { it.ksStart }.map { examMap(it) })
    }
    route("GET", "/exam/detail/{examId}") { req -> ok(examMap(store.exam(req.long("examId")) ?: throw Fail("考试不存在"))) }
    route("GET", "/exam/ticket/check/{number}") { req ->
        val t = store.seed.tickets.firstOrNull { it.number == req.need("number").trim() } ?: throw Fail("兑换码不存在")
        if (t.usedBy != null) throw Fail("兑换码已使用")
        ok(linkedMapOf("number" to t.number, "examId" to t.examId.toString(), "subjectId" to t.subjectId.toString(),
            "subjectName" to store.subject(t.subjectId)?.name, "grade" to t.grade.toString(), "fee" to amount(t.fee), "status" to 0))
    }
    route("GET", "/system/subject/list/org") { req ->
        val org = req.opt("orgId")?.toLongOrNull()
        page(req, store.seed.subjects.filter { org == null || org in it.orgIds }.map {
            linkedMapOf("id" to it.id.toString(), "name" to it.name, "subjectType" to it.subjectType, "orgId" to org?.toString())
        })
    }
    route("GET", "/system/subject/fee/feelist") { req ->
        val subjectId = req.long("subjectId")
        val grade = req.opt("grade")?.toIntOrNull()
        val org = req.opt("orgId")?.toLongOrNull()
        page(req, store.fees(org, subjectId, grade).take(1).map {
            linkedMapOf("orgId" to org?.toString(), "subjectId" to subjectId.toString(), "subjectName" to store.subject(subjectId)?.name,
                "grade" to grade, "fee" to amount(it.fee))
        })
    }
    route("GET", "/system/subject/rule/detail") { req ->
        val subject = store.subject(req.long("subjectId")) ?: throw Fail("专业不存在")
        val org = req.opt("orgId")?.toLongOrNull()
        if (org != null && org !in subject.orgIds) throw Fail("该考点未开设此专业")
        val grade = req.opt("grade")?.toIntOrNull()
        val rule = store.rule(subject.id, grade) ?: throw Fail("未配置考试规则")
        ok(linkedMapOf("orgId" to org?.toString(), "subjectId" to subject.id.toString(), "subjectName" to subject.name,
            "grade" to grade, "duration" to rule.duration, "subjectType" to subject.subjectType))
    }

    route("POST", "/student/exam/apply") { req ->
        req.opt("studentId")?.let { if (it != req.userId.toString()) throw Fail("学生信息不匹配") }
        val exam = store.exam(req.long("examId")) ?: throw Fail("考试不存在")
        if (exam.ksStatus() != 2) throw Fail("该考试当前不在报名时间内")
        val subjectId = req.long("subjectId")
        if (subjectId !in exam.subjectIds) throw Fail("该考试不含此专业")
        val grade = req.int("grade")
        if (grade !in 1..10) throw Fail("级别不正确")
        store.registration(req.userId, exam.id)?.let { old ->
            if (old.active) throw Fail(1101001, "本场考试已报名")
            val unpaid = store.orders[old.orderId]?.takeIf { it.status == 0 }
            if (unpaid != null) throw Fail(1101002, "本场考试存在未付款的订单", gson.toJson(mapOf("id" to unpaid.id.toString())))
            store.registrations.remove(old)
        }
        if (store.registrations.count { it.examId == exam.id && it.active } >= exam.maxCount) throw Fail("报名人数已满")
        val payType = req.opt("payType") ?: "1"
        if (payType !in exam.payType.split(",")) throw Fail("该考试不支持此报名方式")
        val r = Registration(store.nextId(), req.userId, exam.id, subjectId, grade)
        val order = if (payType == "0") {
            val t = store.seed.tickets.firstOrNull { it.number == req.opt("ticketNumber") } ?: throw Fail("兑换码不存在")
            if (t.usedBy != null) throw Fail("兑换码已使用")
            if (t.examId != exam.id || t.subjectId != subjectId || t.grade != grade) throw Fail("兑换码与报名信息不符")
            t.usedBy = req.userId
            r.active = true
            Order(store.nextId(), store.orderNumber(), req.userId, exam.id, subjectId, grade, t.fee, "0", t.number)
                .apply { status = 2; paymentDate = now() }
        } else {
            val fee = store.fees(exam.orgId, subjectId, grade).firstOrNull() ?: throw Fail("未配置报名费用")
            Order(store.nextId(), store.orderNumber(), req.userId, exam.id, subjectId, grade, fee.fee, "1", null)
        }
        store.orders[order.id] = order
        r.orderId = order.id
        store.registrations.add(r)
        store.assignArtQuestions(r)
        if (r.active) store.message(req.userId, 1, "报名成功", "您已使用兑换码成功报名“${exam.name}”。")
        ok(order.id.toString())
    }

    // orders
    route("GET", "/exam/orders/list") { req ->
        val statuses = req.opt("status")?.split(",")?.mapNotNull { it.trim().toIntOrNull() }
        page(req, store.orders.values.filter { it.userId == req.userId && (statuses == null || it.status in statuses) }
            .sortedByDescending { it.id }.map { orderMap(it) })
    }
    route("GET", "/exam/orders/{id}") { req -> ok(orderDetail(ownOrder(req, req.need("id")))) }
    route("POST", "/student/exam/cancel/{orderId}") { req ->
        val o = ownOrder(req, req.need("orderId"))
        if (o.status != 0) throw Fail("该订单不可取消")
        o.status = 1
        store.registrations.removeAll { it.orderId == o.id && !it.active }
        ok(msg = "订单已取消")
    }
    route("POST", "/student/exam/pay/wechat") { req ->
        val o = ownOrder(req, req.need("id"))
        if (o.status != 0) throw Fail("该订单无需支付")
        val w = store.seed.wechat
        // The prepay id is made up here, not obtained from the payment provider. It is created
        // once per order and reused on later calls, so repeated pay requests for the same order
        // carry the same id.
        o.prepayId = o.prepayId ?: ("wx" + hex(28))
        val nonce = alnum(32)
        val stamp = (System.currentTimeMillis() / 1000).toString()
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(w.partnerId.toByteArray(), "HmacSHA256")) }
        val sign = mac.doFinal("appid=${w.appid}&noncestr=$nonce&package=Sign=WXPay&partnerid=${w.partnerId}&prepayid=${o.prepayId}&timestamp=$stamp"
            .toByteArray()).joinToString("") { "%02X".format(it) }
        ok(linkedMapOf("appid" to w.appid, "partnerId" to w.partnerId, "prepayId" to o.prepayId, "packageValue" to "Sign=WXPay",
            "noncestr" to nonce, "timestamp" to stamp, "sign" to sign))
    }

    // the student's exams
    route("GET", "/student/exam/list") { req ->
        val statuses = req.opt("status")?.split(",")?.mapNotNull { it.trim().toIntOrNull() }
        page(req, store.registrations.filter { it.userId == req.userId && it.active }
            .map { it to store.exam(it.examId)!! }.filter { statuses == null || it.second.ksStatus() in statuses }
            .sortedBy { it.second.ksStart }.map { studentExamMap(it.first) })
    }
    route("GET", "/student/exam/agoing") { req ->
        val org = store.accounts[req.userId]?.currentOrg
        page(req, store.registrations.filter { it.userId == req.userId && it.active && it.status < 2 }
            .map { it to store.exam(it.examId)!! }.filter { it.second.ksStatus() in listOf(3, 4) && it.second.orgId == org }
            .sortedBy { it.second.ksStart }.map { studentExamMap(it.first) })
    }
    route("GET", "/student/exam/detail/{examId}") { req -> ok(examDetails(activeReg(req))) }
    route("GET", "/student/exam/question-range") { req ->
        val examId = req.long("examId")
        val exam = store.exam(examId) ?: throw Fail("考试不存在")
        val subjectId = req.long("subjectId")
        val grade = req.opt("grade")?.toIntOrNull()
        val drawn = store.ranges.getOrPut(req.userId to exam.id) {
            store.seed.files.filter { it.isExam == 1 && it.subjectId == subjectId && it.tag == "讲述表达" && (it.grade == null || it.grade == grade) }
                .shuffled(random).take(3).map { it.id }
        }
        ok(drawn.mapNotNull { store.file(it) }.map { fileMap(it, req.userId) })
    }

    /** Replaces the chosen questions: (comma-separated file ids, remarks, isCheck) per group. */
    fun choose(req: Req, examId: Long, groups: List<Triple<String, String?, Int>>): Map<String, Any?> {
        req.opt("studentId")?.let { if (it != req.userId.toString()) throw Fail("学生信息不匹配") }
        val r = store.registration(req.userId, examId) ?: throw Fail("未找到报名信息")
        if (r.checkDate != null) throw Fail("考试已开始，不能修改考题")
        val chosen = groups.flatMap { (ids, remarks, isCheck) ->
            ids.split(",").filter { it.isNotBlank() }.map { id ->
                val f = store.file(id.trim().toLongOrNull()) ?: throw Fail("试题不存在：$id")
                if (f.isExam != 1 || f.subjectId != r.subjectId) throw Fail("试题与报考专业不符：${f.title}")
                Choice(f.id, remarks, isCheck)
            }
        }
        if (chosen.isEmpty()) throw Fail("请选择考题")
        r.questions.clear()
        r.questions.addAll(chosen)
        return ok(msg = "考题已确定")
    }
    route("POST", "/student/exam/question/v2") { req ->
        val items = req.json?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: throw Fail("参数错误")
        if (items.isEmpty()) throw Fail("请选择考题")
        fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
        items.firstNotNullOfOrNull { it.str("studentId") }?.let { if (it != req.userId.toString()) throw Fail("学生信息不匹配") }
        val examId = items[0].str("examId")?.toLongOrNull() ?: throw Fail("缺少参数：examId")
        choose(req, examId, items.map { Triple(it.str("questions") ?: "", it.str("remarks"), it.str("isCheck")?.toIntOrNull() ?: 0) })
    }
    route("POST", "/student/exam/question") { req -> choose(req, req.long("examId"), listOf(Triple(req.need("questions"), null, 0))) }

    route("POST", "/student/exam/checkin") { req ->
        val r = activeReg(req)
        if (store.exam(r.examId)!!.ksStatus() != 4) throw Fail("考试未在进行中")
        if (r.status >= 2) throw Fail("考试已提交")
        if (r.checkDate == null) {
            r.checkDate = now()
            r.status = 1
        }
        req.opt("question")?.toLongOrNull()?.let { q ->
            r.questions.firstOrNull { it.fileId == q }?.let { r.question = q; it.isCheck = 1 }
        }
        ok(r.checkDate!!.text())
    }
    fun merge(r: Registration, text: String?) {
        if (text.isNullOrBlank()) return
        val parsed = runCatching { JsonParser.parseString(text) }.getOrNull()
        if (parsed != null && parsed.isJsonObject) parsed.asJsonObject.entrySet().forEach { (k, v) -> r.content.add(k, v) }
        else r.content.addProperty("text", text)
    }
    route("POST", "/student/exam/save") { req ->
        val r = activeReg(req)
        if (r.checkDate == null) throw Fail("请先签到")
        merge(r, req.opt("content"))
        ok(msg = "作品已保存")
    }
    route("POST", "/student/exam/finish") { req ->
        val r = activeReg(req)
        if (r.status >= 2) throw Fail("考试已提交")
        merge(r, req.opt("content"))
        r.status = 2
        ok(msg = "提交成功")
    }
    route("POST", "/student/exam/recount") { req ->
        val r = activeReg(req)
        if (r.status >= 2) throw Fail("考试已提交")
        if (r.recount >= 1) throw Fail("重考机会已用完")
        r.recount += 1
        r.checkDate = null
        r.status = 0
        ok(msg = "请重新开始考试")
    }

    // the guqin theory test
    route("GET", "/student/exam/subject-question/{examId}") { req ->
        val r = activeReg(req)
        val subject = store.subject(r.subjectId)!!
        val list = store.seed.guqinQuestions.filter { it.subjectId == r.subjectId && (it.grade == null || it.grade == r.grade) }
        if (list.isEmpty()) throw Fail("暂无理论试题")
        ok(list.map { q ->
            linkedMapOf("id" to q.id, "title" to q.content, "content" to q.content, "grade" to r.grade, "optionType" to q.optionType, "type" to q.optionType,
                "typeName" to (if (q.optionType == 2) "多选题" else "单选题"), "subjectId" to subject.id, "subjectName" to subject.name,
                "optionList" to q.options.mapIndexed { i, v ->
                    linkedMapOf("id" to q.id * 10 + i, "code" to ('A' + i).toString(), "value" to v, "questionId" to q.id,
                        "sort" to i + 1, "optionType" to q.optionType)
                })
        })
    }
    route("POST", "/student/exam/subject-question/score") { req ->
        val answers = req.json?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: throw Fail("参数错误")
        val asked = answers.mapNotNull { a -> store.seed.guqinQuestions.firstOrNull { it.id == a.get("id")?.asLong } }
        if (asked.isEmpty()) throw Fail("试题不存在")
        val right = answers.count { a ->
            val q = store.seed.guqinQuestions.firstOrNull { it.id == a.get("id")?.asLong } ?: return@count false
            val chosen = a.getAsJsonArray("optionList")?.mapNotNull { o ->
                o.asJsonObject.get("code")?.asString ?: o.asJsonObject.get("id")?.asLong?.let { ('A' + (it - q.id * 10).toInt()).toString() }
            }?.toSet() ?: emptySet()
            chosen == q.answer.split(",").toSet()
        }
        ok((right * 100 / asked.size).toString())
    }
    route("POST", "/student/exam/save/subject-result") { req ->
        val r = activeReg(req)
        val content = runCatching { JsonParser.parseString(req.need("content")).asJsonObject }.getOrNull() ?: throw Fail("参数错误：content")
        content.getAsJsonObject("resultQuestionScore")?.let { s ->
            if (r.stage != null && r.stage != 1) throw Fail("理论考试已通过")
            if (r.theoryFails >= 2) throw Fail("理论考试已超过两次")
            if (s.get("score").asInt >= 60) r.stage = 2 else { r.theoryFails += 1; r.stage = 1 }
        }
        content.getAsJsonArray("resultRecordVideo")?.let {
            if (r.stage != 2) throw Fail("请先通过理论考试")
            r.stage = 3
        }
        content.entrySet().forEach { (k, v) -> r.content.add(k, v) }
        ok(msg = "提交成功")
    }

    // The secret id, key and session token are random strings made on each call, not credentials
    // issued by a token service. Uploads signed with them would be refused by a real object store.
    // Only the bucket, region and prefix come from the seed, and the 1800-second lifetime matches
    // the 30 minutes in expiration.
    route("POST", "/cos-examResult-tmpSecret") {
        val cos = store.seed.cos
        val start = System.currentTimeMillis() / 1000
        ok(linkedMapOf("tmpSecretId" to "AKID" + alnum(32), "tmpSecretKey" to alnum(32), "sessionToken" to hex(96),
            "startTime" to start, "expiredTime" to start + 1800, "expiration" to LocalDateTime.now().plusMinutes(30).text(),
            "bucket" to cos.bucket, "region" to cos.region, "prefix" to cos.prefix))
    }
}
