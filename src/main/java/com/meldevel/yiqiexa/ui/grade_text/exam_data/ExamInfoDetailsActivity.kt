/*
 * Shows one archive item (a picture set, document, audio or video, chosen by the item's typeId)
 * with its title, intro, a favourite toggle and up to three lists of related items of the other
 * types. initData reads file_type and file_id from the intent and asks the view model for the
 * item. When the item arrives, setView inflates a type-specific panel into flContainer, and the
 * item's id and typeId drive the relation request, whose result setRelevantData spreads across the
 * three sections. For audio, a MediaPlayer, a SeekBar and a one-second Timer share current,
 * isReady, MEDIA_STATE and whetherToDrag, and switchMusic, startMediaPlayer and stopMediaPlayer
 * coordinate through those fields. The lifecycle callbacks drive the picture banner, and onDestroy
 * releases the player, the timer and all video players.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.dialog.ViewPictureDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.DensityUtil
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.GlideUtils
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.adaptet.BannerExamInfoAdapter
import com.meldevel.yiqiexa.ui.grade_text.adapter.ArchiveRelationAdapter
import com.meldevel.yiqiexa.ui.grade_text.bean.ArchiveRelationBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoDetailsBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoDetailsFileBean
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import java.util.Timer
import java.util.TimerTask

/**
 * Every clickable view, both in the header and in the inflated panels, registers this activity as
 * its listener, so onClick dispatches on the view id.
 */
class ExamInfoDetailsActivity : BaseActivity<ExamInfoDetailsViewModel>(), View.OnClickListener {

    private val flContainer by lazy { findViewById<FrameLayout>(R.id.fl_container) }
    private val tvName by lazy { findViewById<TextView>(R.id.tv_name) }
    private val ivCollect by lazy { findViewById<ImageView>(R.id.iv_collect) }
    private val tvIntroductionType by lazy { findViewById<TextView>(R.id.tv_introduction_type) }
    private val tvIntroduction by lazy { findViewById<TextView>(R.id.tv_introduction) }
    private val lOne by lazy { findViewById<LinearLayout>(R.id.l_one) }
    private val tvRelatedOne by lazy { findViewById<TextView>(R.id.tv_related_one) }
    private val recycleOne by lazy { findViewById<RecyclerView>(R.id.recycle_one) }
    private val lTwo by lazy { findViewById<LinearLayout>(R.id.l_two) }
    private val tvRelatedTwo by lazy { findViewById<TextView>(R.id.tv_related_two) }
    private val recycleTwo by lazy { findViewById<RecyclerView>(R.id.recycle_two) }
    private val lThree by lazy { findViewById<LinearLayout>(R.id.l_three) }
    private val tvRelatedThree by lazy { findViewById<TextView>(R.id.tv_related_three) }
    private val recycleThree by lazy { findViewById<RecyclerView>(R.id.recycle_three) }
    private val llDetails by lazy { findViewById<LinearLayout>(R.id.ll_details) }
    /**
     * Taken from the intent, default 0; only 0 lets a document be opened from tv_doc, and 1 hides
     * llDetails for documents.
     */
    private var fileType: Int = 0
    /**
     * Assigned in setView; onClick reads its collection flag to choose between adding and removing
     * the favourite.
     */
    private var examInfoDetailsBean: ExamInfoDetailsBean? = null
    lateinit var bannerAdapter: BannerExamInfoAdapter
    /**
     * Initialised only for typeId 1 items with non-empty content, so every lifecycle use checks
     * isInitialized first.
     */
    lateinit var banner: Banner<ExamInfoDetailsFileBean, BannerExamInfoAdapter>
    lateinit var tvDoc: TextView
    /**
     * Raw JSON of the document files, parsed only when tv_doc is tapped; stays empty unless a
     * typeId 2 item has content.
     */
    var docContent: String = ""

    /**
     * These player views are bound only in the typeId 3 branch of setView, after the content
     * check; their click handlers can only fire once they are bound, because the listeners are
     * attached there too.
     */
    lateinit var tvPrimary: TextView
    lateinit var tvCompanionOne: TextView
    lateinit var tvCompanionTwo: TextView
    lateinit var tvTimeCurrent: TextView
    lateinit var playProgress: SeekBar
    lateinit var tvTimeTotal: TextView
    lateinit var ivLoop: ImageView
    lateinit var ivLastSong: ImageView
    lateinit var ivPlay: ImageView
    lateinit var ivNextSong: ImageView
    /**
     * Bound only for typeId 4 items.
     */
    lateinit var jzVideo: JzvdStd
    /**
     * Rebuilt on every setRelevantData call for each section that has items, so a later emission
     * replaces the lists instead of appending.
     */
    lateinit var fileAdapter: ArchiveRelationAdapter
    lateinit var audioAdapter: ArchiveRelationAdapter
    lateinit var videoAdapter: ArchiveRelationAdapter
    lateinit var pictureAdapter: ArchiveRelationAdapter

    override fun initView() {
        findViews()
    }

    /**
     * False while the MediaPlayer prepares and true once onPrepared runs; startMediaPlayer calls
     * start() directly only when this is true.
     */
    private var isReady = false
    override fun initData() {

        // A missing extra falls back to 0.
        fileType = intent.getIntExtra("file_type", 0)
        val fileId = intent.getStringExtra("file_id")
        // The result arrives through archiveFile below.
        viewModel.getArchiveFile(fileId.toString())
        // setView runs before typeId is stored. typeId must be set before relations arrive,
        // because setRelevantData chooses its sections by typeId. getArchiveRelation requests
        // the related items for this id and type.
        viewModel.archiveFile.observe(this) {
            setView(it)
            // Throws NullPointerException if the returned item has no typeId.
            typeId = it.typeId!!
            viewModel.getArchiveRelation(it.id.toString(), it.typeId.toString())
        }
        viewModel.archiveRelation.observe(this) {
           setRelevantData(it)
        }

        // Emits true after a put or delete succeeds; the local flag and icon are flipped instead
        // of reloading the item, and the file_collection message goes out to any observers of that
        // channel.
        viewModel.archiveCollection.observe(this){
            if (it){
                // Flipping the local flag makes the next tap send the opposite request.
                examInfoDetailsBean?.collection = !examInfoDetailsBean?.collection!!
                ivCollect.isSelected = !ivCollect.isSelected
                LiveEventBus.get<String>("file_collection").post("file_collection")
            }
        }
    }

    /**
     * Puts related items into buckets by their typeId: 1 pictures, 2 files, 3 audio, 4 video;
     * other values are dropped. It then fills the three sections with the three types other than
     * the shown item's own, in the order of the headings setView wrote, and hides each section
     * whose bucket is empty. Example: an audio item (typeId 3) with relations [pic, pic, video]
     * shows 2 pictures in lOne, hides lTwo and shows 1 video in lThree.
     */
    private fun setRelevantData(list: List<ArchiveRelationBean>) {
        val listPicture = ArrayList<ArchiveRelationBean>()
        val listFile = ArrayList<ArchiveRelationBean>()
        val listAudio = ArrayList<ArchiveRelationBean>()
        val listVideo = ArrayList<ArchiveRelationBean>()

        for (bean in list) {
            when (bean.typeId) {
                1 -> {
                    listPicture.add(bean)
                }

                2 -> {
                    listFile.add(bean)
                }

                3 -> {
                    listAudio.add(bean)
                }

                4 -> {
                    listVideo.add(bean)
                }
            }
        }

        // A typeId outside 1..4, including the initial -1, matches no branch and leaves every
        // section as the layout inflated it.
        when (typeId) {
            1 -> {
                // Section order here matches the headings setView set for typeId 1: documentation,
                // audio, videos.
                if (listFile.isNotEmpty()) {
                    lOne.visibility = View.VISIBLE
                    fileAdapter = ArchiveRelationAdapter()
                    recycleOne.layoutManager = LinearLayoutManager(mContext())
                    recycleOne.adapter = fileAdapter
                    fileAdapter.setList(listFile)
                } else {
                    lOne.visibility = View.GONE
                }

                if (listAudio.isNotEmpty()) {
                    lTwo.visibility = View.VISIBLE
                    audioAdapter = ArchiveRelationAdapter()
                    recycleTwo.layoutManager = LinearLayoutManager(mContext())
                    recycleTwo.adapter = audioAdapter
                    audioAdapter.setList(listAudio)
                } else {
                    lTwo.visibility = View.GONE
                }

                if (listVideo.isNotEmpty()) {
                    lThree.visibility = View.VISIBLE
                    videoAdapter = ArchiveRelationAdapter()
                    recycleThree.layoutManager = LinearLayoutManager(mContext())
                    recycleThree.adapter = videoAdapter
                    videoAdapter.setList(listVideo)
                } else {
                    lThree.visibility = View.GONE
                }
            }

            2 -> {
                if (listPicture.isNotEmpty()) {
                    lOne.visibility = View.VISIBLE
                    pictureAdapter = ArchiveRelationAdapter()
                    recycleOne.layoutManager = LinearLayoutManager(mContext())
                    recycleOne.adapter = pictureAdapter
                    pictureAdapter.setList(listPicture)
                } else {
                    lOne.visibility = View.GONE
                }

                if (listAudio.isNotEmpty()) {
                    lTwo.visibility = View.VISIBLE
                    audioAdapter = ArchiveRelationAdapter()
                    recycleTwo.layoutManager = LinearLayoutManager(mContext())
                    recycleTwo.adapter = audioAdapter
                    audioAdapter.setList(listAudio)
                } else {
                    lTwo.visibility = View.GONE
                }

                if (listVideo.isNotEmpty()) {
                    lThree.visibility = View.VISIBLE
                    videoAdapter = ArchiveRelationAdapter()
                    recycleThree.layoutManager = LinearLayoutManager(mContext())
                    recycleThree.adapter = videoAdapter
                    videoAdapter.setList(listVideo)
                } else {
                    lThree.visibility = View.GONE
                }
            }

            3 -> {
                if (listPicture.isNotEmpty()) {
                    lOne.visibility = View.VISIBLE
                    pictureAdapter = ArchiveRelationAdapter()
                    recycleOne.layoutManager = LinearLayoutManager(mContext())
                    recycleOne.adapter = pictureAdapter
                    pictureAdapter.setList(listPicture)
                } else {
                    lOne.visibility = View.GONE
                }

                if (listFile.isNotEmpty()) {
                    lTwo.visibility = View.VISIBLE
                    fileAdapter = ArchiveRelationAdapter()
                    recycleTwo.layoutManager = LinearLayoutManager(mContext())
                    recycleTwo.adapter = fileAdapter
                    fileAdapter.setList(listFile)
                } else {
                    lTwo.visibility = View.GONE
                }

                if (listVideo.isNotEmpty()) {
                    lThree.visibility = View.VISIBLE
                    videoAdapter = ArchiveRelationAdapter()
                    recycleThree.layoutManager = LinearLayoutManager(mContext())
                    recycleThree.adapter = videoAdapter
                    videoAdapter.setList(listVideo)
                } else {
                    lThree.visibility = View.GONE
                }
            }

            // For videos the third section holds audio, matching tvRelatedThree in the typeId 4
            // branch of setView.
            4 -> {
                if (listPicture.isNotEmpty()) {
                    lOne.visibility = View.VISIBLE
                    pictureAdapter = ArchiveRelationAdapter()
                    recycleOne.layoutManager = LinearLayoutManager(mContext())
                    recycleOne.adapter = pictureAdapter
                    pictureAdapter.setList(listPicture)
                } else {
                    lOne.visibility = View.GONE
                }

                if (listFile.isNotEmpty()) {
                    lTwo.visibility = View.VISIBLE
                    fileAdapter = ArchiveRelationAdapter()
                    recycleTwo.layoutManager = LinearLayoutManager(mContext())
                    recycleTwo.adapter = fileAdapter
                    fileAdapter.setList(listFile)
                } else {
                    lTwo.visibility = View.GONE
                }

                if (listAudio.isNotEmpty()) {
                    lThree.visibility = View.VISIBLE
                    audioAdapter = ArchiveRelationAdapter()
                    recycleThree.layoutManager = LinearLayoutManager(mContext())
                    recycleThree.adapter = audioAdapter
                    audioAdapter.setList(listAudio)
                } else {
                    lThree.visibility = View.GONE
                }
            }

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_collect -> {
                // Without a cached user id nothing is sent and no message is shown.
                GetCacheInfoUtil.getInstance()?.userInfo?.userId?.let {
                    // A null collection flag counts as not collected, so the tap adds the
                    // favourite.
                    if (examInfoDetailsBean?.collection == true) {
                        viewModel.deleteArchiveCollection(
                            it,
                            examInfoDetailsBean?.typeId.toString(),
                            examInfoDetailsBean?.id.toString()
                        )
                    } else {
                        viewModel.putArchiveCollection(
                            it,
                            examInfoDetailsBean?.typeId.toString(),
                            examInfoDetailsBean?.id.toString()
                        )
                    }
                }
            }

            R.id.tv_doc -> {
                // Requires fileType 0 and stored document JSON; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(docContent) && fileType == 0) {
                    // Gson throws a JsonSyntaxException if docContent is not a valid JSON array of
                    // file beans.
                    val list = getDetailsFile(docContent)
                    if (list != null && list.size > 0) {
                        val strings = arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                        )

                        // Only the first file in the list is opened.
                        val detailsFileBean: ExamInfoDetailsFileBean = list[0]
                        if (!TextUtils.isEmpty(detailsFileBean.file_url)) {
                            // FileDisplayActivity receives the name, URL and type of that file as
                            // extras.
                            val intent = Intent(mContext(), FileDisplayActivity::class.java)
                            intent.putExtra("file_name", detailsFileBean.name)
                            intent.putExtra("file_url", detailsFileBean.file_url)
                            intent.putExtra("file_type", detailsFileBean.type)
                            startActivity(intent)
                        }
                    }
                }
            }

            R.id.tv_primary -> {
                // Tab indices 0, 1 and 2 match positions in playerList.
                switchMusic(0)
            }

            R.id.tv_companion_one -> {
                switchMusic(1)
            }

            R.id.tv_companion_two -> {
                switchMusic(2)
            }

            R.id.iv_loop -> {
                // Only toggles the flag; the completion listener reads it to decide whether to
                // replay.
                ivLoop.isSelected = !ivLoop.isSelected
            }

            R.id.iv_last_song -> {
                // Decrements first and checks afterwards: at track 0 current becomes -1, is reset
                // to 0 and a toast is shown, and no switch happens.
                current -= 1
                Log.i("XXX", "--$current")
                if (current < 0) {
                    current = 0
                    Toast.makeText(mContext(), "当前是第一曲", Toast.LENGTH_SHORT).show()
                    return
                }
                switchMusic(current)
            }

            R.id.iv_play -> {
                // The selected state of ivPlay records whether playback should be running; the
                // start and stop helpers keep it updated.
                if (ivPlay.isSelected) {
                    stopMediaPlayer()
                } else {
                    startMediaPlayer()
                }
            }

            R.id.iv_next_song -> {
                // Capped both at the three tabs and at the list size. Example: with 2 tracks and
                // current 1, current becomes 2, 2 >= 2, so it goes back to 1 and a toast is shown.
                current += 1
                Log.i("XXX", "--$current")
                if (current > 2 || current >= (playerList?.size ?: 0)) {
                    current -= 1
                    Toast.makeText(mContext(), "当前是最后一曲", Toast.LENGTH_SHORT).show()
                    return
                }
                switchMusic(current)
            }
        }
    }

    /**
     * Marks the player as not ready and sets the switch state, so startMediaPlayer resets it and
     * prepares the chosen track. Because startMediaPlayer selects ivPlay before preparation ends,
     * the onPrepared listener then starts playback.
     */
    private fun switchMusic(current: Int) {
        // Without this, a quick play tap during preparation would call start() on a player that is
        // still preparing.
        isReady = false
        this.current = current
        // Must be set before startMediaPlayer, which only reloads the source in this state.
        MEDIA_STATE = MEDIA_SWITCH
        when (current) {

            0 -> {
                tvPrimary.isSelected = true
                tvCompanionOne.isSelected = false
                tvCompanionTwo.isSelected = false
            }

            1 -> {
                tvPrimary.isSelected = false
                tvCompanionOne.isSelected = true
                tvCompanionTwo.isSelected = false
            }

            2 -> {
                tvPrimary.isSelected = false
                tvCompanionOne.isSelected = false
                tvCompanionTwo.isSelected = true
            }


        }
        startMediaPlayer()
    }

    /**
     * Binds title, intro and favourite icon, sets the page title and the three related-section
     * headings for the item's type, then adds the type's panel to flContainer. Each call adds
     * another panel; nothing is removed first.
     */
    private fun setView(bean: ExamInfoDetailsBean) {
        examInfoDetailsBean = bean
        this.tvName.text = bean.title
        this.tvIntroduction.text = bean.intro
        ivCollect.isSelected = bean.collection == true

        when (bean.typeId) {
            1 -> {
                setTvTitle(getString(R.string.title_pictures_details))
                this.tvIntroductionType.text = getString(R.string.title_pictures_introduction)
                this.tvRelatedOne.text = getString(R.string.title_related_documentation)
                this.tvRelatedTwo.text = getString(R.string.title_related_audio)
                this.tvRelatedThree.text = getString(R.string.title_related_videos)
                // Inflated without a parent, so the LayoutParams passed to addView (full width,
                // 336dp high) decide its size.
                val view: View =
                    layoutInflater.inflate(R.layout.layout_exam_info_picture, null)
                flContainer.addView(
                    view,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(mContext(), 336f)
                    )
                )
                // With empty content no banner is built, so banner stays uninitialised and the
                // lifecycle guards skip it.
                if (!TextUtils.isEmpty(bean.content)) {
                    val list = getDetailsFile(bean.content)
                    banner = view.findViewById(R.id.banner)
                    banner.addBannerLifecycleObserver(this)
                    bannerAdapter = BannerExamInfoAdapter(list, mContext())
                    banner.setAdapter(bannerAdapter)
                    banner.setIndicator(CircleIndicator(mContext()))
                    // A tap opens ViewPictureDialog on every banner URL, each passed through
                    // replaceHttp, starting at the tapped position.
                    banner.setOnBannerListener { data, position ->
                        val list = ArrayList<String>()
                        bannerAdapter.getAllData().forEach {
                            list.add(StringUtil.replaceHttp(it.file_url))
                        }
                        ViewPictureDialog(mContext(), list, position).show()
                    }
                }
            }

            2 -> {
                setTvTitle(getString(R.string.title_documentation_details))
                this.tvIntroductionType.text = getString(R.string.title_documentation_introduction)
                this.tvRelatedOne.text = getString(R.string.title_related_pictures)
                this.tvRelatedTwo.text = getString(R.string.title_related_audio)
                this.tvRelatedThree.text = getString(R.string.title_related_videos)
                if (fileType == 1) {
                    llDetails.visibility = View.GONE
                }
                val view =
                    layoutInflater.inflate(R.layout.layout_exam_info_doc, null)
                flContainer.addView(
                    view,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(mContext(), 336f)
                    )
                )
                tvDoc = view.findViewById(R.id.tv_doc)
                tvDoc.setOnClickListener(this)
                // Only stored here; parsing and opening wait for the tv_doc tap.
                if (!TextUtils.isEmpty(bean.content)) {
                    docContent = bean.content.toString()
                }
            }

            3 -> {
                setTvTitle(getString(R.string.title_audio_details))
                this.tvIntroductionType.text = getString(R.string.title_audio_introduction)
                this.tvRelatedOne.text = getString(R.string.title_related_pictures)
                this.tvRelatedTwo.text = getString(R.string.title_related_documentation)
                this.tvRelatedThree.text = getString(R.string.title_related_videos)
                // Returns before the player is inflated, so the player fields stay unset and no
                // media controls exist for this item.
                if (TextUtils.isEmpty(bean.content))
                    return
                val view =
                    layoutInflater.inflate(R.layout.layout_exam_info_music, null)
                flContainer.addView(
                    view,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(mContext(), 160f)
                    )
                )
                tvPrimary = view.findViewById(R.id.tv_primary)
                tvCompanionOne = view.findViewById(R.id.tv_companion_one)
                tvCompanionTwo = view.findViewById(R.id.tv_companion_two)
                tvTimeCurrent = view.findViewById(R.id.tv_time_current)
                playProgress = view.findViewById(R.id.play_progress)
                tvTimeTotal = view.findViewById(R.id.tv_time_total)
                ivLoop = view.findViewById(R.id.iv_loop)
                ivLastSong = view.findViewById(R.id.iv_last_song)
                ivPlay = view.findViewById(R.id.iv_play)
                ivNextSong = view.findViewById(R.id.iv_next_song)

                // Highlighted to match current, which starts at 0.
                tvPrimary.isSelected = true
                tvPrimary.setOnClickListener(this)
                tvCompanionOne.setOnClickListener(this)
                tvCompanionTwo.setOnClickListener(this)
                ivLoop.setOnClickListener(this)
                ivLastSong.setOnClickListener(this)
                ivPlay.setOnClickListener(this)
                ivNextSong.setOnClickListener(this)
                // Progress is in milliseconds, because onPrepared sets the SeekBar max to the
                // track duration.
                playProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        //用户开始拖动,定时器暂不更新进度条
                        whetherToDrag = true
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        //拖动结束,跳转到所选的播放位置
                        whetherToDrag = false
                        // If mediaPlayer is null, the safe call skips the seek.
                        mediaPlayer?.seekTo(seekBar.progress)
                    }
                })

                playerList = getDetailsFile(bean.content)
                // The player is created only for a non-empty list. Counts above three match no
                // branch below, so tab visibility stays as inflated.
                if (playerList?.size!! > 0) {
                    initMediaPlayer()

                    when (playerList?.size) {
                        1 -> {
                            tvPrimary.visibility = View.VISIBLE
                        }

                        2 -> {
                            tvPrimary.visibility = View.VISIBLE
                            tvCompanionOne.visibility = View.VISIBLE
                        }

                        3 -> {
                            tvPrimary.visibility = View.VISIBLE
                            tvCompanionOne.visibility = View.VISIBLE
                            tvCompanionTwo.visibility = View.VISIBLE
                        }
                    }
                }
            }

            4 -> {
                setTvTitle(getString(R.string.title_videos_details))
                this.tvIntroductionType.text = getString(R.string.title_videos_introduction)
                this.tvRelatedOne.text = getString(R.string.title_related_pictures)
                this.tvRelatedTwo.text = getString(R.string.title_related_documentation)
                this.tvRelatedThree.text = getString(R.string.title_related_audio)
                val view =
                    layoutInflater.inflate(R.layout.layout_exam_info_video, null)
                flContainer.addView(
                    view,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(mContext(), 190f)
                    )
                )
                jzVideo = view.findViewById(R.id.jz_video)
                if (!TextUtils.isEmpty(bean.content)) {
                    val list = getDetailsFile(bean.content)
                    if (list != null && list.size > 0) {
                        // Plays the first file with an empty title; the same URL is then given to
                        // Glide for the poster image.
                        jzVideo.setUp(StringUtil.replaceHttp(list[0].file_url), "")
                        list[0].file_url?.let {
                            jzVideo.posterImageView.scaleType = ImageView.ScaleType.FIT_XY
                            jzVideo.posterImageView.adjustViewBounds = true
                            GlideUtils.display(
                                mContext(),
                                StringUtil.replaceHttp(it),
                                jzVideo.posterImageView
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Parsed track list for audio items; current indexes into it.
     */
    private var playerList: ArrayList<ExamInfoDetailsFileBean>? = null
    /**
     * Stays -1 until the first item arrives; setRelevantData chooses its sections by this value.
     */
    private var typeId: Int = -1
    private var current = 0 //当前播放的位置 0：第一曲
    /**
     * Starts at -1, which is neither the switch state nor a reason to reload, so the first play
     * tap only relies on isReady.
     */
    private var MEDIA_STATE = -1 //播放状态,0x01:开始播放，0x02: 暂停，0x03: 准备切换
    private val MEDIA_START = 0x01
    private val MEDIA_SUSPEND = 0x02
    private val MEDIA_SWITCH = 0x03
    private var mediaPlayer: MediaPlayer? = null //播放控制

    /**
     * Called once per audio item. It loads and prepares the track at current (0), attaches the
     * prepared and completion listeners, and starts the progress timer. If play is tapped before
     * preparation ends, startMediaPlayer only selects ivPlay (not ready, not switching), and
     * onPrepared then sees that selection and starts playback.
     */
    private fun initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }
        mediaPlayer!!.setDataSource(StringUtil.replaceHttp(playerList!![current].file_url))
        mediaPlayer!!.prepareAsync() //启动MediaPlayer的缓存
        mediaPlayer!!.setOnPreparedListener {
            val duration = mediaPlayer!!.duration //获取音频的总时长
            //根据音频的总时长,设置Seekbar的最大进度
            if (duration != 0) {

                playProgress.max = duration
                val minute = duration / 1000 / 60 //返回这个总时长的分钟数
                val second = duration / 1000 % 60 //返回这个总时长的秒数
                tvTimeTotal.text =
                    StringUtil.zeroFilling(minute) + ":" + StringUtil.zeroFilling(second)
            }
            // Set before the selection check so later play taps can resume with start() directly.
            isReady = true
            if (ivPlay.isSelected) {
                mediaPlayer!!.start()
            }
        }

        // Without loop, playback ends and the play icon clears. With loop, startMediaPlayer sees
        // isReady true and a non-switch state and calls start() again, which replays the same
        // track from its beginning.
        mediaPlayer!!.setOnCompletionListener {
            if (!ivLoop.isSelected) {
                ivPlay.isSelected = false
            } else {
                startMediaPlayer()
            }
        }

        //初始化定时器
        mTimer = Timer() //初始化一个定时器对象
        // Runs on the Timer's background thread; views are changed only inside runOnUiThread, and
        // nothing happens while paused or stopped.
        mTimerTask = object : TimerTask() {
            //重写定时任务方法
            override fun run() {
                //判断MediaPlayer对象不为空，并且正在播放音频
                if (mediaPlayer != null) {
                    if (mediaPlayer!!.isPlaying) {
                        runOnUiThread {
                            //将当前进度设置到SeekBar上
                            val currentPosition = mediaPlayer!!.currentPosition
                            // Skipped while the user drags, so the timer does not pull the thumb
                            // away from the finger; the time label still updates.
                            if (!whetherToDrag) {
                                playProgress.progress = currentPosition
                            }
                            //以下是将当前播放时间赋值到文本中,因为得到的currentPosition的单位为毫秒,所以需要转成分和秒再进行代表时间的文本
                            val minute = currentPosition / 1000 / 60
                            val second = currentPosition / 1000 % 60
                            tvTimeCurrent.text =
                                StringUtil.zeroFilling(minute) + ":" + StringUtil.zeroFilling(second)
                        }
                    }
                }
            }
        }
        // No initial delay, then every 1000 ms for the life of the activity.
        mTimer!!.schedule(mTimerTask, 0, 1000) //开启定时器,每1000毫秒更新一次播放进度
    }

    var mTimer: Timer? = null //计时器,用于动态设置SeekBar进度
    var mTimerTask: TimerTask? = null //计时器任务
    private var whetherToDrag = false //判断用户是否在拖动滚动进度条

    /**
     * Three cases: in the switch state it resets, loads current and prepares, and onPrepared
     * starts playback; when prepared it resumes with start(); otherwise it only marks play as
     * wanted for onPrepared to act on.
     */
    private fun startMediaPlayer() {
        ivPlay.isSelected = true
        if (MEDIA_STATE == MEDIA_SWITCH) {
            mediaPlayer!!.reset()
            val bean: ExamInfoDetailsFileBean = playerList!![current]
            mediaPlayer!!.setDataSource(StringUtil.replaceHttp(bean.file_url))
            mediaPlayer!!.prepareAsync() //启动MediaPlayer的缓存
        } else if (isReady) {
            mediaPlayer!!.start()
        }
        // After a switch the state becomes start, so later taps take the isReady path instead of
        // reloading the track.
        MEDIA_STATE = MEDIA_START
    }

    private fun stopMediaPlayer() {
        ivPlay.isSelected = false
        // Recorded before the null check so the state is consistent even without a player.
        MEDIA_STATE = MEDIA_SUSPEND
        if (mediaPlayer == null) { //如果对象释放了，那就不能停止播放了
            return
        }
        mediaPlayer!!.pause()
    }

    /**
     * Errors passed here by the base class have no effect on this screen.
     */
    override fun showError(obj: Any) {
    }

    /**
     * Parses a JSON array of file beans with Gson; malformed JSON throws, and callers check the
     * size before using entries.
     */
    private fun getDetailsFile(content: String?): ArrayList<ExamInfoDetailsFileBean> {
        val gson = Gson()
        val type = object : TypeToken<ArrayList<ExamInfoDetailsFileBean>>() {}.type
        return gson.fromJson(content, type)
    }

    /**
     * Pads the action bar by the status bar height to fit the translucent status bar, and wires
     * the favourite button; the other listeners are attached in setView.
     */
    private fun findViews() {
        setTranslucentStatus(true)
        switchTitleStyle(false)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        ivCollect.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Only picture items build a banner, hence the guard.
        if (::banner.isInitialized)
            banner.start()
    }


    override fun setContentLayoutView(): Int {
        return R.layout.activity_exam_info_details
    }

    override fun onStop() {
        super.onStop()
        // Stops auto-scrolling while the activity is not visible; restarted in onStart.
        if (::banner.isInitialized)
            banner.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::banner.isInitialized)
            banner.destroy()
        // Stop is called only when playing; release below covers the paused and prepared cases.
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
        // Released whether it played, was paused or never started.
        mediaPlayer?.release()
        mediaPlayer = null

        // Cancelling the timer and its task stops the periodic run from touching the player after
        // it has been released.
        if (mTimer != null) {
            mTimer?.cancel()
            mTimerTask?.cancel()
            mTimerTask = null
            mTimer = null
        }
        // Releases any JZ video players this screen started.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressed() {
        // When the video player consumes the press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }
}
