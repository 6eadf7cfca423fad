// Stand-in for the app's REST backend: study files and collections, teachers, banners, guides,
// the version check, and what it serves outside /platform: the two agreement pages, uploaded
// files, and the seed's media (drawn here: PNG pictures, PDF documents, WAV audio, the update package;
// every video is the placeholder clip recite-demo.mp4 beside this file, two seconds of one colour).
package backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

private val GUIDE_TYPES = mapOf(1 to "报考指南", 2 to "考级流程", 3 to "考试须知", 5 to "考生承诺书")

private fun BackendServer.teacherMap(t: Teacher) = linkedMapOf<String, Any?>(
    "id" to t.id.toString(), "name" to t.name, "photo" to link(t.photo), "subjectId" to t.subjectId.toString(),
    "subject" to store.subject(t.subjectId)?.name, "level" to t.level, "intro" to t.intro,
)

internal fun BackendServer.contentRoutes() {
    route("GET", "/archive/file/app/list") { req ->
        fun num(k: String) = req.opt(k)?.toLongOrNull()
        val title = req.opt("title")
        page(req, store.seed.files.filter { f ->
            (num("orgId") == null || f.orgId == null || f.orgId == num("orgId")) &&
                (num("grade") == null || f.grade == null || f.grade!!.toLong() == num("grade")) &&
                (num("subjectId") == null || f.subjectId == num("subjectId")) && (num("typeId") == null || f.typeId.toLong() == num("typeId")) &&
                (num("isExam") == null || f.isExam.toLong() == num("isExam")) &&
                (num("isExhibition") == null || f.isExhibition.toLong() == num("isExhibition")) &&
                (req.opt("tag") == null || f.tag == req.opt("tag")) && (title == null || f.title.contains(title))
        }.map { fileMap(it, req.userId) })
    }
    route("GET", "/archive/file/{id}") { req -> ok(fileMap(store.file(req.long("id")) ?: throw Fail("资料不存在"), req.userId)) }
    route("GET", "/archive/relation/list") { req ->
        val f = store.file(req.long("fileId")) ?: throw Fail("资料不存在")
        page(req, f.related.mapNotNull { store.file(it) }.map { fileMap(it, req.userId) })
    }
    route("GET", "/archive/collection") { req ->
        val typeId = req.opt("typeId")?.toIntOrNull()
        val title = req.opt("title")
        page(req, store.collections.filter { it.first == req.userId }.reversed().mapNotNull { store.file(it.second) }
            .filter { (typeId == null || it.typeId == typeId) && (title == null || it.title.contains(title)) }
            .map { fileMap(it, req.userId) })
    }
    fun collected(req: Req): Pair<Long, Long> {
        if (req.need("userId") != req.userId.toString()) throw Fail("用户信息不匹配")
        val f = store.file(req.long("fileId")) ?: throw Fail("资料不存在")
        return req.userId to f.id
    }
    route("POST", "/archive/collection") { req ->
        if (!store.collections.add(collected(req))) throw Fail("已收藏该资料")
        ok(msg = "收藏成功")
    }
    route("DELETE", "/archive/collection") { req ->
        if (!store.collections.remove(collected(req))) throw Fail("未收藏该资料")
        ok(msg = "已取消收藏")
    }

    route("GET", "/system/teacher/list") { req ->
        val name = req.opt("name")
        val subject = req.opt("subjectId")?.toLongOrNull()
        val level = req.opt("level")
        page(req, store.seed.teachers.filter { (name == null || it.name.contains(name)) && (subject == null || it.subjectId == subject) &&
                (level == null || it.level == level) }.map { teacherMap(it) })
    }
    route("GET", "/system/teacher/{id}") { req ->
        ok(teacherMap(store.seed.teachers.firstOrNull { it.id == req.long("id") } ?: throw Fail("老师不存在")))
    }

    route("GET", "/basic/inform/applist") { req ->
        val position = req.opt("position")?.toIntOrNull()
        ok(store.seed.informs.filter { position == null || it.position == position }
            .map { linkedMapOf("id" to it.id.toString(), "title" to it.title, "img" to link(it.img), "position" to it.position) })
    }
    route("GET", "/basic/web/guide") { req ->
        val typeId = req.int("typeId")
        val org = req.opt("orgId")?.toLongOrNull()
        val subject = req.opt("subjectId")?.toLongOrNull()
        val grade = req.opt("grade")?.toIntOrNull()
        // The most specific guide of the type that does not name another campus, subject or grade.
        val g = store.seed.guides.filter { g ->
            g.typeId == typeId && (g.orgId == null || g.orgId == org) && (g.subjectId == null || g.subjectId == subject) &&
                (g.grade == null || g.grade == grade)
        }.maxByOrNull { listOfNotNull(it.orgId, it.subjectId, it.grade).size } ?: throw Fail("暂无内容")
        ok(linkedMapOf("id" to g.id, "typeId" to g.typeId.toString(), "typeName" to GUIDE_TYPES[g.typeId], "title" to g.title,
            "content" to g.content, "orgId" to g.orgId?.toString(), "orgName" to store.campus(g.orgId)?.name,
            "subjectId" to g.subjectId?.toString(), "subjectName" to store.subject(g.subjectId)?.name, "grade" to g.grade,
            "createBy" to "admin", "delFlag" to 0))
    }
    route("GET", "/basic/config/check", auth = false) { req ->
        val v = store.seed.version
        ok(linkedMapOf("code" to v.code, "must" to v.must, "details" to v.details, "url" to link(v.url),
            "appType" to req.opt("appType"), "clientTypeId" to req.opt("clientTypeId")))
    }
}

/** What is served outside /platform: (content type, bytes), or null when there is nothing there. */
internal fun BackendServer.staticFile(path: String): Pair<String, ByteArray>? {
    when (path) {
        "/doc/privacy_policy_kwstu_ua.html" -> return "text/html;charset=UTF-8" to page("用户协议", listOf(
            "欢迎使用艺术考级服务。注册即表示您同意本协议。",
            "一、您应提供真实、准确的考生信息，并妥善保管账号与密码。",
            "二、报名费用以订单金额为准；已完成的考试不予退费。",
            "三、考试过程将录制音视频，仅用于考官评审与成绩复核。"))
        "/doc/privacy_policy_kwstu_pp.html" -> return "text/html;charset=UTF-8" to page("隐私政策", listOf(
            "我们重视您的个人信息保护。",
            "一、我们收集姓名、证件号码、联系电话与照片，用于考生身份核验与证书发放。",
            "二、考试音视频仅用于评审，不会向第三方提供。",
            "三、您可以在“设置”中修改个人信息或注销账号。"))
    }
    if (path.startsWith("/profile/upload/")) return store.uploads[decode(path.removePrefix("/profile/upload/"))]
    if (!path.startsWith("/files/")) return null
    val name = decode(path.removePrefix("/files/"))
    // Every PNG, PDF, WAV and APK under /files/ is built from its name on each request, not read
    // from storage. The name's hash sets the disc's hue as floorMod(hash, 360) degrees and the
    // tone as 220 Hz plus floorMod(hash, 440), which gives 220 to 659 Hz. So one name always
    // yields the same bytes, and any name with one of these extensions gets an answer whether or
    // not the seed lists it.
    val seed = name.hashCode()
    return when (name.substringAfterLast('.')) {
        "png" -> "image/png" to picture(seed)
        "pdf" -> "application/pdf" to document(name.substringBeforeLast('.'))
        "wav" -> "audio/wav" to tone(220.0 + Math.floorMod(seed, 440))
        "apk" -> "application/vnd.android.package-archive" to archive(name)
        "mp4" -> "video/mp4" to BackendServer::class.java.getResourceAsStream("/backend/recite-demo.mp4")!!.readBytes()
        else -> null
    }
}

private fun page(title: String, lines: List<String>): ByteArray =
    ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h2>$title</h2>" +
        lines.joinToString("") { "<p>$it</p>" } + "</body></html>").toByteArray()

/** A plain picture: one coloured disc on a light ground. */
private fun picture(seed: Int): ByteArray {
    val img = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = Color(0xF2, 0xF2, 0xF2); g.fillRect(0, 0, 320, 240)
    g.color = Color(Color.HSBtoRGB(Math.floorMod(seed, 360) / 360f, 0.55f, 0.85f)); g.fillOval(80, 40, 160, 160)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

/** A one-page PDF that names the document. */
private fun document(name: String): ByteArray {
    val text = name.filter { it.code in 32..126 && it != '(' && it != ')' && it != '\\' }
    val stream = "BT /F1 18 Tf 72 720 Td (Document: $text) Tj ET"
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${stream.length} >>\nstream\n$stream\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

/** The update package the version check links to: a zip archive with one entry that names it. */
private fun archive(name: String): ByteArray = ByteArrayOutputStream().also { out ->
    java.util.zip.ZipOutputStream(out).use { it.putNextEntry(java.util.zip.ZipEntry("README.txt")); it.write(name.toByteArray()) }
}.toByteArray()

/** Two seconds of a sine tone, 8 kHz mono 16-bit WAV. */
private fun tone(freq: Double): ByteArray {
    val rate = 8000
    val samples = rate * 2
    val buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    buf.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
    buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
    buf.put("data".toByteArray()).putInt(samples * 2)
    for (i in 0 until samples) buf.putShort((sin(2 * PI * freq * i / rate) * 8000).toInt().toShort())
    return buf.array()
}
