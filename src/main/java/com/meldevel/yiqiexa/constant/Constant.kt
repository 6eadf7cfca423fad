/*
 * Holds app-wide values in one singleton: three mutable strings for the current exam's id, grade
 * and title, live-video bitrate and frame-rate constants, and arrays of Chinese display labels and
 * mipmap icon ids. The arrays are vals, but their elements can still be overwritten at runtime.
 * resultList has seven icons and processList has six; both start with the same three icons and end
 * with icon_process_seven.
 */
package com.meldevel.yiqiexa.constant

import com.meldevel.yiqiexa.R

/**
 * The three var fields start as empty strings and any caller can overwrite them, so readers must
 * handle the empty case.
 */
object Constant {
    //考试ID
    var ExamSubjectId = ""
    //考试等级
    var ExamGrade = ""
    //考试名称
    var ExamTitle = ""
    /**
     * The bitrates rise with the resolution in each name, from 400 for 270x480 up to 1500 for
     * 720x1280.
     */
    const val LIVE_270_480_VIDEO_BITRATE = 400   //直播270_480视频码率
    const val LIVE_360_640_VIDEO_BITRATE = 900    //直播360_640视频码率
    const val LIVE_540_960_VIDEO_BITRATE = 1200   //直播540_960视频码率
    const val LIVE_720_1280_VIDEO_BITRATE = 1500  //直播720_1280视频码率
    const val VIDEO_FPS = 15   //视频的帧率  一般为15
    /**
     * 证件数组
     */
    val documentTypeArray = arrayOf(
        "身份证号",
        "护照号",
        "港澳居民来往内地通行证",
        "台湾居民来往大陆通行证"
    )

    /**
     * 虚拟考试级数
     */
    val levelAllArray = arrayOf(
        "全部",
        "一级",
        "二级",
        "三级",
        "四级",
        "五级",
        "六级",
        "七级",
        "八级",
        "九级",
        "十级"
    )
    /**
     * Holds the same ten levels as levelAllArray minus its leading 全部 entry, so each level's index
     * here is one lower: 三级 is index 2 here and 3 there.
     */
    val levelArray = arrayOf(
        "一级",
        "二级",
        "三级",
        "四级",
        "五级",
        "六级",
        "七级",
        "八级",
        "九级",
        "十级"
    )

    /**
     * 意见反馈
     */
    val feedbackArray = arrayOf(
        "信息举报",
        "报名考试",
        "完善意见",
        "相关咨询",
        "功能问题",
        "其他问题"
    )

    /**
     * 考试排序
     */
    val examArray = arrayOf(
        "待考试",
        "已结束"
    )

    /**
     * 教学包排序
     */
    val sortArray = arrayOf(
        "图片",
        "文档",
        "音频",
        "视频"
    )

    /**
     * 分类
     */
    val classification = arrayOf(
        "全部",
        "初级",
        "中级",
        "高级",
        "特级"
    )

    //结果
    val resultList = arrayOf(
        R.mipmap.icon_process_one,
        R.mipmap.icon_process_two,
        R.mipmap.icon_process_three,
        R.mipmap.icon_process_four_art,
        R.mipmap.icon_process_five_art,
        R.mipmap.icon_process_six_art,
        R.mipmap.icon_process_seven
    )

    //过程
    val processList = arrayOf(
        R.mipmap.icon_process_one,
        R.mipmap.icon_process_two,
        R.mipmap.icon_process_three,
        R.mipmap.icon_process_four_recite,
        R.mipmap.icon_process_five_recite,
        R.mipmap.icon_process_seven
    )
}
