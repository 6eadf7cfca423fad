/*
 * A feedback form where the user picks a type from a dialog, writes text with a live character
 * count, and may attach one photo from the camera or the album. On submit, a type and some text
 * are required. With a photo, the photo is uploaded first; the commonUpload observer then stores
 * the returned url and calls putData. Without a photo, putData runs directly. putData fills
 * mapData with the text, the type and the cached user fields and posts it. Both dialogs are
 * created on first use and reused after that.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings.feedback

import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.meldevel.pedestal_library.dialog.SelectImageDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.GlideUtils
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog
import com.meldevel.yiqiexa.utlie.pickOnePhoto

class FeedbackActivity : BaseActivity<FeedbackViewModel>(), View.OnClickListener{

    private lateinit var lType : LinearLayout
    private lateinit var tvType : TextView
    private lateinit var edContent: EditText
    private lateinit var tvNum : TextView
    private lateinit var rAdd :RelativeLayout
    private lateinit var ivAdd : ImageView
    private lateinit var tvAdd : TextView
    private lateinit var ivPic :ImageView
    private lateinit var tvSubmit : TextView

    /**
     * -1 means no type has been chosen yet. The dialog sets it to position + 1, so the first entry
     * becomes 1.
     */
    private var typeId = -1 //反馈类型id

    /**
     * A null value means no photo is attached, and this decides whether submit uploads first.
     */
    private var photoUri: Uri? = null  //选择照片路径

    /**
     * The map is a field and is never cleared. Each putData overwrites its keys, and "url" stays
     * in the map once an upload has set it.
     */
    private val mapData : HashMap<String, String> = HashMap()

    lateinit var feedbackDialog : SingleColumnSelectorDialog  //反馈类型选择弹框

    lateinit var selectImageDialog: SelectImageDialog   //上传图片选择弹框

    override fun setContentLayoutView(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        findViews()
    }

    private fun findViews() {
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        lType = findViewById(R.id.l_type)
        tvType = findViewById(R.id.tv_type)
        edContent = findViewById(R.id.ed_content)
        tvNum = findViewById(R.id.tv_num)
        rAdd = findViewById(R.id.r_add)
        ivAdd = findViewById(R.id.iv_add)
        tvAdd = findViewById(R.id.tv_add)
        ivPic = findViewById(R.id.iv_pic)
        tvSubmit = findViewById(R.id.tv_submit)

        lType.setOnClickListener(this)
        rAdd.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)

        edContent.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 500; for example, "hello" shows 5/500. This
                // listener only counts characters and does not cut the text.
                tvNum.text = "${s.toString().length}/500"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun initData() {
        viewModel.commonUpload.observe(this){
            // The url is stored before putData so it is sent in the same post. The !! requires
            // that the emitted value is not null.
            mapData["url"] = it!!.url
            putData()
        }
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {

        // A null view matches no branch, so the click is ignored.
        when(v?.id){
            R.id.l_type ->{
                showFeedback()
            }
            R.id.r_add ->{
                showSelectImage()
            }
            R.id.tv_submit ->{
                if (typeId == -1){
                    Toast.makeText(mContext(), getString(R.string.title_please_select_feedback_type), Toast.LENGTH_SHORT).show()
                    return
                }

                if (edContent.text.toString().isEmpty()) {
                    Toast.makeText(mContext(), getString(R.string.title_please_stay), Toast.LENGTH_SHORT).show()
                    return
                }


                // With a photo, submission continues later in the commonUpload observer instead of
                // here.
                if (photoUri != null){
                    viewModel.putCommonUpload(photoUri!!)
                }else{
                    putData()
                }

            }
        }
    }

    private fun putData() {
        // If no cached user info exists, putData does nothing: there is no post and no toast.
        var userInfo = GetCacheInfoUtil.getInstance()?.userInfo

        if (userInfo != null){
            mapData["content"] = edContent.text.toString()
            mapData["typeId"] = typeId.toString()
            // The label shown on screen is sent as typeName, so it always matches the dialog entry
            // that was chosen.
            mapData["typeName"] = tvType.text.toString()
            mapData["userId"] = userInfo.userId.toString()
            mapData["userName"] = userInfo.userName.toString()
            mapData["userPhone"] = userInfo.phoneNumber.toString()

            viewModel.postFeedback(mapData)
        }

    }

    //反馈类型选择弹框
    private fun showFeedback() {
        // isInitialized keeps creation to one time, so the listener is attached once and the same
        // dialog is shown again later.
        if (!this::feedbackDialog.isInitialized ) {
            feedbackDialog = SingleColumnSelectorDialog(mContext(), 2, getString(R.string.title_feedback_type),
                Constant.feedbackArray.toMutableList()
            )
            feedbackDialog.setOnDetermineClickListener(object :
                SingleColumnSelectorDialog.OnDetermineClickListener {
                override fun onDetermine(position: Int, title: String) {
                    // The position starts at zero; picking the third entry (position 2) gives
                    // typeId 3 and shows that entry's title.
                    typeId = position + 1
                    tvType.text = title
                    feedbackDialog.dismiss()
                }
            })
        }
        feedbackDialog.show()
    }

    //显示选择图片弹框
    private fun showSelectImage() {
        // This is created once, like the feedback dialog, so the two photo actions are wired only
        // one time.
        if (!this::selectImageDialog.isInitialized) {
            selectImageDialog = SelectImageDialog(mContext())
            selectImageDialog.setPhotograph {
                //拍照
                openSelectImage(1)
            }
            selectImageDialog.setPhotoAlbum {
                //相册
                openSelectImage(2)
            }
        }
        selectImageDialog.show()
    }

    //type 1拍照 ，2相册
    private fun openSelectImage(type: Int) {
        // The chooser is closed before the picker opens, whichever source was chosen.
        selectImageDialog.dismiss()

        // Cancelling keeps any earlier pick in photoUri.
        pickOnePhoto(mActivity(), type == 1) { photo ->
            photoUri = photo.uri

            GlideUtils.displayR(
                mContext(),
                photoUri!!,
                ivPic,
                15
            )
            // The preview replaces the add icon and label. After a photo is picked, nothing here
            // brings the placeholder back, and later submits keep uploading the photo.
            ivPic.visibility = View.VISIBLE
            ivAdd.visibility = View.GONE
            tvAdd.visibility = View.GONE
        }
    }
}
