/*
 * Read-only file entry: name, type, URL, file name and size.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

class ExamInfoDetailsFileBean {
	val name: String? = null
	val type: String? = null
	val file_url: String? = null
	val file_name: String? = null
	val file_size: String? = null
}
