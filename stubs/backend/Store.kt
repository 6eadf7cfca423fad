// Stand-in for the app's REST backend: its state. Reference data comes from the seed file
// /backend/data.json (on the class path); accounts, registrations, orders and the rest live in
// memory for the life of one BackendServer.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

internal val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

internal fun now(): LocalDateTime = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)

internal fun LocalDateTime.text(): String = format(TIME)

internal fun hash(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/** A whole amount as a whole number, so the app shows 300 rather than 300.0 where it reads a String. */
internal fun amount(d: Double): Number = if (d == Math.floor(d)) d.toLong() else d

// ---- reference data, read from the seed file ----

internal class Campus { var id = 0L; var number = ""; var name = ""; var simpleName = ""; var address = ""; var attachOrg = "" }

internal class Subject { var id = 0L; var name = ""; var subjectType = 0; var orgIds: List<Long> = emptyList() }

internal class Rule { var subjectId = 0L; var grade: Int? = null; var duration = 0 }

internal class Fee { var orgId: Long? = null; var subjectId = 0L; var grade: Int? = null; var fee = 0.0 }

internal class Exam {
    var id = 0L; var name = ""; var number = ""; var type = ""; var payType = ""; var orgId = 0L
    var subjectIds: List<Long> = emptyList(); var signUpHours: List<Double> = emptyList(); var examHours: List<Double> = emptyList()
    var maxCount = 0; var psStatus = 0
    @Transient var bmBegin: LocalDateTime = now(); @Transient var bmEnd: LocalDateTime = now()
    @Transient var ksStart: LocalDateTime = now(); @Transient var ksStop: LocalDateTime = now()
    @Transient var created: LocalDateTime = now()

    /** 1 not open yet, 2 sign-up open, 3 about to start, 4 in progress, 5 over. */
    fun ksStatus(at: LocalDateTime = now()): Int = when {
        at.isBefore(bmBegin) -> 1
        !at.isAfter(bmEnd) -> 2
        at.isBefore(ksStart) -> 3
        !at.isAfter(ksStop) -> 4
        else -> 5
    }
}

internal class Ticket { var number = ""; var examId = 0L; var subjectId = 0L; var grade = 0; var fee = 0.0; var usedBy: Long? = null }

internal class FileRec {
    var id = 0L; var title = ""; var typeId = 0; var subjectId = 0L; var grade: Int? = null; var orgId: Long? = null
    var isExam = 0; var isExhibition = 0; var tag: String? = null; var intro = ""; var duration = 0
    var files: List<String> = emptyList(); var related: List<Long> = emptyList()
    @Transient var created: LocalDateTime = now()
}

internal class GuqinQuestion {
    var id = 0L; var subjectId = 0L; var grade: Int? = null; var optionType = 1; var content = ""
    var options: List<String> = emptyList(); var answer = ""
}

internal class Teacher { var id = 0L; var name = ""; var subjectId = 0L; var level = ""; var photo = ""; var intro = "" }

internal class Inform { var id = 0L; var title = ""; var img = ""; var position = 0 }

internal class Guide { var id = 0L; var typeId = 0; var orgId: Long? = null; var subjectId: Long? = null; var grade: Int? = null; var title = ""; var content = "" }

internal class Version { var code = ""; var must = 0; var details = ""; var url = "" }

internal class CosConf { var bucket = ""; var region = ""; var prefix = "" }

internal class WechatConf { var appid = ""; var partnerId = "" }

internal class Pcd { var id = ""; var pid = ""; var level = 0; var name = ""; var code = "" }

internal class SeedAccount { var phone = ""; var password = ""; var nickname = ""; var campuses: List<String> = emptyList(); var profile: Map<String, Any?> = emptyMap() }

internal class SeedChoice { var ids = ""; var remarks: String? = null }

internal class SeedRegistration {
    var phone = ""; var examId = 0L; var subjectId = 0L; var grade = 0; var questions: List<SeedChoice> = emptyList()
    var checkHours: Double? = null; var studentStatus = 0; var result: String? = null; var resultStatus: Int? = null; var score: Int? = null
    var judges: List<Map<String, Any?>> = emptyList()
}

internal class SeedMessage { var phone = ""; var typeId = 0; var status = 0; var title = ""; var content = ""; var remarks: String? = null }

internal class SeedCertificate { var phone = ""; var subjectId = 0L; var grade = 0; var orgId = 0L; var status = 0; var reasons: String? = null }

internal class Seed {
    var campuses: List<Campus> = emptyList(); var subjects: List<Subject> = emptyList(); var rules: List<Rule> = emptyList()
    var fees: List<Fee> = emptyList(); var exams: List<Exam> = emptyList(); var tickets: List<Ticket> = emptyList()
    var files: List<FileRec> = emptyList(); var guqinQuestions: List<GuqinQuestion> = emptyList(); var teachers: List<Teacher> = emptyList()
    var informs: List<Inform> = emptyList(); var guides: List<Guide> = emptyList(); var version = Version(); var cos = CosConf()
    var userSigAppId = ""; var wechat = WechatConf(); var pcd: List<Pcd> = emptyList(); var accounts: List<SeedAccount> = emptyList()
    var registrations: List<SeedRegistration> = emptyList(); var messages: List<SeedMessage> = emptyList()
    var certificates: List<SeedCertificate> = emptyList()
}

// ---- what the backend keeps ----

internal class Account(val id: Long, var phone: String, var passwordHash: String, var nickname: String) {
    /** Student profile fields by their JSON names (name, namePinyin, photo, photoInch, gender, ...). */
    val profile = LinkedHashMap<String, Any?>()
    val campuses = ArrayList<Long>()
    var currentOrg: Long? = null
    var certificateStatus: Int? = null
    val number = (100000 + id).toString()
    val created = now()
}

internal class Choice(val fileId: Long, val remarks: String?, var isCheck: Int = 0)

internal class Registration(val id: Long, val userId: Long, val examId: Long, val subjectId: Long, val grade: Int) {
    /** Active once registered: by ticket at once, by payment only when the order is paid. */
    var active = false
    var orderId = 0L
    val questions = ArrayList<Choice>()
    var checkDate: LocalDateTime? = null
    var question: Long? = null
    var recount = 0
    /** 0 not started, 1 checked in, 2 handed in. */
    var status = 0
    var stage: Int? = null
    var theoryFails = 0
    val content = JsonObject()
    var result: String? = null
    var resultStatus: Int? = null
    var score: Int? = null
    var judges: List<Map<String, Any?>> = emptyList()
}

internal class Order(
    val id: Long, val number: String, val userId: Long, val examId: Long, val subjectId: Long, val grade: Int,
    val payAmount: Double, val payType: String, val ticketNumber: String?,
) {
    /** 0 unpaid, 1 cancelled, 2 paid. */
    var status = 0
    val created = now()
    var paymentDate: LocalDateTime? = null
    var prepayId: String? = null
    var tradeNo: String? = null
}

internal class Certificate(val id: Long, val userId: Long, val subjectId: Long, val grade: Int, val orgId: Long) {
    /** 0 pending, 1 verified, 2 refused. */
    var status = 0
    var reasons: String? = null
    val created = now()
}

internal class Message(val id: Long, val userId: Long, val typeId: Int, val title: String, val content: String, val remarks: String?) {
    var status = 0
    val created = now()
}

internal class Sms(val code: String, val until: LocalDateTime)

internal class Store(val seed: Seed) {
    private var seq = 10000L
    fun nextId(): Long = ++seq

    val accounts = LinkedHashMap<Long, Account>()
    val sessions = HashMap<String, Long>()
    val captchas = HashMap<String, String>()
    val smsCodes = HashMap<String, Sms>()
    val smsOutbox = ArrayList<Pair<String, String>>()
    /** Phones whose SMS code was checked, with the time: register trusts them for a while. */
    val verifiedPhones = HashMap<String, LocalDateTime>()
    val registrations = ArrayList<Registration>()
    val orders = LinkedHashMap<Long, Order>()
    val certificates = LinkedHashMap<Long, Certificate>()
    val messages = ArrayList<Message>()
    val feedbacks = ArrayList<Map<String, String>>()
    /** (userId, fileId) pairs. */
    val collections = LinkedHashSet<Pair<Long, Long>>()
    /** Drawn speech topics per (userId, examId). */
    val ranges = HashMap<Pair<Long, Long>, List<Long>>()
    val uploads = HashMap<String, Pair<String, ByteArray>>()

    fun campus(id: Long?) = seed.campuses.firstOrNull { it.id == id }
    fun subject(id: Long?) = seed.subjects.firstOrNull { it.id == id }
    fun exam(id: Long?) = seed.exams.firstOrNull { it.id == id }
    fun file(id: Long?) = seed.files.firstOrNull { it.id == id }
    fun accountByPhone(phone: String?) = accounts.values.firstOrNull { it.phone == phone }

    fun registration(userId: Long, examId: Long) = registrations.firstOrNull { it.userId == userId && it.examId == examId }

    /** The fee for a subject and grade at a campus: the most specific row of the fee list. */
    fun fees(orgId: Long?, subjectId: Long, grade: Int?): List<Fee> =
        seed.fees.filter { (it.orgId == null || it.orgId == orgId) && it.subjectId == subjectId && (it.grade == null || it.grade == grade) }
            .sortedByDescending { (if (it.orgId != null) 2 else 0) + (if (it.grade != null) 1 else 0) }

    fun rule(subjectId: Long, grade: Int?): Rule? =
        seed.rules.filter { it.subjectId == subjectId && (it.grade == null || it.grade == grade) }.maxByOrNull { if (it.grade != null) 1 else 0 }

    fun newAccount(phone: String, password: String, nickname: String): Account {
        val a = Account(nextId(), phone, hash(password), nickname)
        a.profile["gender"] = 0
        accounts[a.id] = a
        return a
    }

    fun bind(a: Account, c: Campus) {
        if (!a.campuses.contains(c.id)) a.campuses.add(c.id)
        if (a.currentOrg == null) a.currentOrg = c.id
    }

    fun message(userId: Long, typeId: Int, title: String, content: String, remarks: String? = null) =
        Message(nextId(), userId, typeId, title, content, remarks).also { messages.add(it) }

    /** The questions an art exam draws from: the subject's picture topics for the grade. */
    fun assignArtQuestions(r: Registration) {
        if (subject(r.subjectId)?.subjectType in listOf(11, 13, 14) || r.questions.isNotEmpty()) return
        seed.files.filter { it.isExam == 1 && it.subjectId == r.subjectId && (it.grade == null || it.grade == r.grade) }
            .forEach { r.questions.add(Choice(it.id, null)) }
    }

    companion object {
        fun load(): Store {
            val text = Store::class.java.getResourceAsStream("/backend/data.json")!!.readBytes().toString(Charsets.UTF_8)
            val store = Store(Gson().fromJson(text, Seed::class.java))
            store.init()
            return store
        }
    }

    private fun init() {
        // Seeded times are not calendar dates but hours counted from the minute the server starts,
        // so every run finds the exams in the same ksStatus phases. For example, signUpHours [-1,
        // 2] opened sign-up an hour ago and closes it two hours from now.
        val start = now().truncatedTo(ChronoUnit.MINUTES)
        fun at(hours: Double) = start.plusMinutes((hours * 60).toLong())
        seed.exams.forEach {
            it.bmBegin = at(it.signUpHours[0]); it.bmEnd = at(it.signUpHours[1])
            it.ksStart = at(it.examHours[0]); it.ksStop = at(it.examHours[1])
            it.created = at(it.signUpHours[0] - 24)
        }
        // File dates are generated in the same relative way: 30 - id % 30 days before the start
        // minute. For example, id 45 gives 15 days back.
        seed.files.forEach { it.created = start.minusDays(30 - it.id % 30) }
        seed.accounts.forEach { s ->
            val a = newAccount(s.phone, s.password, s.nickname)
            s.profile.forEach { (k, v) -> a.profile[k] = if (v is Double && v == Math.floor(v)) v.toInt() else v }
            s.campuses.forEach { n -> seed.campuses.firstOrNull { it.number == n }?.let { bind(a, it) } }
        }
        seed.registrations.forEach { s ->
            val a = accountByPhone(s.phone)!!
            val exam = exam(s.examId)!!
            val r = Registration(nextId(), a.id, s.examId, s.subjectId, s.grade)
            val fee = fees(exam.orgId, s.subjectId, s.grade).first().fee
            // as on the paid route: the order unpaid, the registration active once markOrderPaid pays it
            val o = Order(nextId(), orderNumber(), a.id, s.examId, s.subjectId, s.grade, fee, "1", null)
            orders[o.id] = o
            r.orderId = o.id
            s.questions.forEach { c -> c.ids.split(",").forEach { r.questions.add(Choice(it.trim().toLong(), c.remarks)) } }
            assignArtQuestions(r)
            s.checkHours?.let { r.checkDate = at(it) }
            r.status = s.studentStatus; r.result = s.result; r.resultStatus = s.resultStatus; r.score = s.score; r.judges = s.judges
            registrations.add(r)
        }
        seed.messages.forEach { s -> message(accountByPhone(s.phone)!!.id, s.typeId, s.title, s.content, s.remarks).status = s.status }
        seed.certificates.forEach { s ->
            val c = Certificate(nextId(), accountByPhone(s.phone)!!.id, s.subjectId, s.grade, s.orgId)
            c.status = s.status; c.reasons = s.reasons
            certificates[c.id] = c
        }
    }

    fun orderNumber(): String = "DD" + now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + nextId()
}
