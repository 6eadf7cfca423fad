/*
 * Loads the student's profile once into the form and into mapData, keeps values picked in dialogs
 * and uploads in mapData, and on save merges them with the typed text into one edit request. Each
 * dialog is built the first time it is needed and then reused, except the city dialog, which is
 * rebuilt from every city answer. Photo uploads run through the view model and write their url
 * into mapData when the answer arrives.
 */
package com.meldevel.yiqiexa.ui.mine.user_info

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.picker_view.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.dialog.SelectImageDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.CheckUtil
import com.meldevel.pedestal_library.utlie.ClickUtils
import com.meldevel.pedestal_library.utlie.FileUtil
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.log_in.birthdayPicker
import com.meldevel.yiqiexa.ui.log_in.bean.CityBean
import com.meldevel.yiqiexa.ui.log_in.bean.NationalityBean
import com.meldevel.yiqiexa.ui.log_in.dialog.SelectCityDialog
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog
import com.meldevel.yiqiexa.ui.mine.certificate.CertificateActivity
import com.meldevel.yiqiexa.ui.mine.dialog.BindingCampusDialog
import com.meldevel.yiqiexa.ui.mine.dialog.OneInchPhotoDialog
import com.meldevel.yiqiexa.utlie.afterTextChanged
import com.meldevel.yiqiexa.utlie.pickOnePhoto


/**
 * The student's profile: shows the StudentBean, edits the fields the sign-up checks for
 * completeness, binds a campus and leads to the certificates.
 */
class UserInfoActivity : BaseActivity<UserInfoViewModel>(), View.OnClickListener {

    /**
     * Each view is looked up on first access, so none may be touched before the layout is set.
     */
    private val lAvatar: LinearLayout by lazy { findViewById(R.id.l_avatar) }
    private val ivAvatar: ImageView by lazy { findViewById(R.id.iv_avatar) }
    private val tvNumber: TextView by lazy { findViewById(R.id.tv_number) }
    private val edName: EditText by lazy { findViewById(R.id.ed_name) }
    private val edPinyinName: EditText by lazy { findViewById(R.id.ed_pinyin_name) }
    private val rbMale: RadioButton by lazy { findViewById(R.id.rb_male) }
    private val rbWoman: RadioButton by lazy { findViewById(R.id.rb_woman) }
    private val tvCity: TextView by lazy { findViewById(R.id.tv_city) }
    private val tvPhone: TextView by lazy { findViewById(R.id.tv_phone) }
    private val tvNationality: TextView by lazy { findViewById(R.id.tv_nationality) }
    private val lPeople: LinearLayout by lazy { findViewById(R.id.l_people) }
    private val vPeople: View by lazy { findViewById(R.id.v_people) }
    private val tvPeople: TextView by lazy { findViewById(R.id.tv_people) }
    private val tvPaperwork: TextView by lazy { findViewById(R.id.tv_paperwork) }
    private val edNumber: EditText by lazy { findViewById(R.id.ed_number) }
    private val tvBirthday: TextView by lazy { findViewById(R.id.tv_birthday) }
    private val lOneInch: LinearLayout by lazy { findViewById(R.id.l_one_inch) }
    private val ivOneInch: ImageView by lazy { findViewById(R.id.iv_one_inch) }
    private val lBindingCampus: LinearLayout by lazy { findViewById(R.id.l_binding_campus) }
    private val lCertificate: LinearLayout by lazy { findViewById(R.id.l_certificate) }
    private val tvCertificate: TextView by lazy { findViewById(R.id.tv_certificate) }
    private val tvSubmit: TextView by lazy { findViewById(R.id.tv_submit) }

    /**
     * Built on first use in showSelectImage; isInitialized checks guard every lateinit dialog
     * here.
     */
    lateinit var selectImageDialog: SelectImageDialog
    /**
     * The nullable dialogs are built on first use; selectCityDialog is replaced with each city
     * list answer.
     */
    private var oneInchPhotoDialog: OneInchPhotoDialog? = null
    private var bindingCampusDialog: BindingCampusDialog? = null
    private var selectCityDialog: SelectCityDialog? = null
    lateinit var nationalityDialog: SingleColumnSelectorDialog
    lateinit var peopleDialog: SingleColumnSelectorDialog
    lateinit var paperworkDialog: SingleColumnSelectorDialog
    lateinit var timePickerView: TimePickerView

    /**
     * The cached user id; while it is empty, no profile is loaded and submit does nothing.
     */
    private var userId = ""

    /**
     * Which picture the next upload is for: 1 the avatar ("photo"), 2 the one-inch photo
     * ("photoInch").
     */
    private var uploadType = 1

    /**
     * The values chosen through dialogs and uploads, filled from the loaded profile and sent with
     * the typed fields on save.
     */
    private var mapData = hashMapOf<String, String>()

    override fun setContentLayoutView(): Int = R.layout.activity_user_info

    override fun initView() {
        setTranslucentStatus(true)
        switchTitleStyle(false)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        setTvTitle("个人信息")

        // For a resident ID card a valid number also gives the birthday, as on registration.
        edNumber.afterTextChanged {
            // cardType "1" is the first entry of Constant.documentTypeArray, set from the profile
            // or from the document dialog.
            if (edNumber.text.isNotEmpty()
                && mapData["cardType"] == "1"
                && CheckUtil.isIDCard(it)
            ) {
                // Only the birthday entry of the result is read, and mapData gets the same text so
                // that the save sends it.
                val birthdayAgeSex = StringUtil.getBirthdayAgeSex(it)
                tvBirthday.text = birthdayAgeSex["birthday"]
                mapData["birthDate"] = tvBirthday.text.toString()
            }
        }

        lAvatar.setOnClickListener(this)
        tvCity.setOnClickListener(this)
        tvNationality.setOnClickListener(this)
        tvPeople.setOnClickListener(this)
        tvPaperwork.setOnClickListener(this)
        tvBirthday.setOnClickListener(this)
        lOneInch.setOnClickListener(this)
        lBindingCampus.setOnClickListener(this)
        lCertificate.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    override fun initData() {
        // Read once; a missing cache leaves userId empty.
        GetCacheInfoUtil.getInstance()?.userInfo?.userId?.let { userId = it }

        viewModel.userStudent.observe(this) { setData(it) }
        viewModel.cityList.observe(this) { showSelectCity(it) }
        // The upload answer goes to photo or photoInch by uploadType; the preview was already
        // shown from the local picture.
        viewModel.commonUpload.observe(this) {
            viewModel.showDialog(false)
            if (uploadType == 1) mapData["photo"] = it.url else mapData["photoInch"] = it.url
        }
        // Saved: the reload caches the student, posts "refresh_student" and closes this screen.
        viewModel.studentEdit.observe(this) { viewModel.getUserStudent(userId) }
        viewModel.studentCampusBind.observe(this) {
            Toast.makeText(mContext(), "绑定成功", Toast.LENGTH_SHORT).show()
        }
        // The certificates screen reports "no certificate yet" or a new certificate: reload the
        // profile for the certificates row.
        LiveEventBus.get("refresh_no_certificate", String::class.java).observe(this) { retrieveData() }
        LiveEventBus.get("update_certificate", String::class.java).observe(this) { retrieveData() }

        // Runs after the observers are attached, so the first answer reaches setData.
        retrieveData()
    }

    private fun retrieveData() {
        // getUserStudentData answers through userStudent and so through setData; the save path
        // uses getUserStudent instead.
        if (userId.isNotEmpty()) viewModel.getUserStudentData(userId)
    }

    /**
     * Fills the form from the profile the first time, and the certificates row every time.
     */
    private var isLoaded = false
    private fun setData(bean: StudentBean) {
        // certificateStatus 3 is "no certificate yet", set from the certificates screen.
        tvCertificate.text = if (bean.certificateStatus == 3) "暂无证书 >" else ">"
        // Later reloads, such as after a certificate event, stop here, so edits already typed are
        // not overwritten.
        if (isLoaded) return
        isLoaded = true

        // circleCrop after centerCrop gives a round avatar; the logo stands in while loading and
        // on failure.
        val options = RequestOptions().centerCrop().circleCrop()
            .placeholder(R.mipmap.icon_logo).error(R.mipmap.icon_logo)
        Glide.with(this).load(StringUtil.replaceHttp(bean.photo ?: "")).apply(options).into(ivAvatar)
        Glide.with(this).load(StringUtil.replaceHttp(bean.photoInch ?: "")).into(ivOneInch)
        tvNumber.text = bean.number
        edName.setText(bean.name)
        edPinyinName.setText(bean.namePinyin)
        // Gender 1 is male and 2 female; 0 (not filled in) leaves both unchecked.
        if (bean.gender == 1) rbMale.isChecked = true
        if (bean.gender == 2) rbWoman.isChecked = true
        tvCity.text = bean.pcdName
        tvPhone.text = bean.phone
        tvNationality.text = bean.country
        setPeopleVisible(bean.country ?: "")
        tvPeople.text = bean.nation
        // cardType 2 shows documentTypeArray[1]. A null cardType, 0, or a value past the array's
        // end leaves both the row and mapData["cardType"] unset, so the ID card checks don't
        // apply.
        val cardType = bean.cardType
        if (cardType != null && cardType in 1..Constant.documentTypeArray.size) {
            tvPaperwork.text = Constant.documentTypeArray[cardType - 1]
            mapData["cardType"] = cardType.toString()
        }
        edNumber.setText(bean.cardNumber)
        tvBirthday.text = bean.birthDate

        // Only non-empty values go into mapData, under the field names the save request uses, so
        // an empty value is left out of the save rather than sent as blank.
        putIfNotEmpty("photo", bean.photo)
        putIfNotEmpty("photoInch", bean.photoInch)
        putIfNotEmpty("pcdCode", bean.pcdCode)
        putIfNotEmpty("pcdName", bean.pcdName)
        putIfNotEmpty("country", bean.country)
        putIfNotEmpty("nation", bean.nation)
        putIfNotEmpty("birthDate", bean.birthDate)
    }

    private fun putIfNotEmpty(key: String, value: String?) {
        // TextUtils.isEmpty is true for null as well, so the non-null assertion only runs on a
        // real value.
        if (!TextUtils.isEmpty(value)) mapData[key] = value!!
    }

    /**
     * The ethnic group row is for Chinese nationality; it stays while no nationality is chosen.
     */
    private fun setPeopleVisible(country: String) {
        // contains matches any name that includes 中国, not only the exact name; an empty name
        // counts as well.
        val visible = country.isEmpty() || country.contains("中国")
        // Hiding the row leaves tvPeople and mapData["nation"] as they are, so an earlier choice
        // is still sent on save.
        lPeople.visibility = if (visible) View.VISIBLE else View.GONE
        vPeople.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showError(obj: Any) {
        // An upload failure leaves the dialog shown by the upload up.
        dismissDialog()
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {
        // Closes the soft keyboard before any dialog or screen opens.
        hideInput()
        when (v?.id) {
            R.id.l_avatar -> {
                // uploadType keeps its value until the one-inch re-upload sets 2; the upload
                // observer reads it when the answer arrives, so it decides where the url is
                // stored.
                uploadType = 1
                showSelectImage()
            }
            R.id.l_one_inch -> showOneInchPhoto()
            // The city request is sent only when ClickUtils.isFastClick() returns true; its answer
            // opens a fresh city dialog through the cityList observer.
            R.id.tv_city -> if (ClickUtils.isFastClick()) viewModel.getCommonPcd()
            R.id.tv_nationality -> {
                if (!this::nationalityDialog.isInitialized) {
                    // Read and parsed only the first time. The flattened names keep the file's
                    // group order, and a group with null data adds nothing.
                    val assetsData = FileUtil.getAssetsData("Nationality.json", mContext())
                    val nationalityList: List<NationalityBean> = Gson().fromJson(
                        assetsData,
                        object : TypeToken<ArrayList<NationalityBean>>() {}.type
                    )
                    val arrayList = arrayListOf<String>()
                    nationalityList.forEach { it.data?.apply { arrayList.addAll(this) } }
                    showNationality(arrayList)
                }
                nationalityDialog.show()
            }
            R.id.tv_people -> {
                if (!this::peopleDialog.isInitialized) {
                    val arrayList = arrayListOf<String>()
                    // The ethnic names come from one string resource split on 、, in the resource's
                    // order.
                    getString(R.string.content_people).split("、").forEach { arrayList.add(it) }
                    showPeopleDialog(arrayList)
                }
                peopleDialog.show()
            }
            R.id.tv_paperwork -> {
                if (!this::paperworkDialog.isInitialized) {
                    // The dialog's positions follow Constant.documentTypeArray, which the cardType
                    // mapping relies on.
                    showPaperworkDialog(Constant.documentTypeArray.toMutableList())
                }
                paperworkDialog.show()
            }
            R.id.tv_birthday -> {
                // Built once; the picker opens at the moment it was built, not at the profile's
                // birthday.
                if (!this::timePickerView.isInitialized) showSelectTime()
                timePickerView.show()
            }
            R.id.l_binding_campus -> showBindingCampus()
            R.id.l_certificate -> startActivity(Intent(mContext(), CertificateActivity::class.java))
            R.id.tv_submit -> putData()
        }
    }

    private fun showSelectImage() {
        if (!this::selectImageDialog.isInitialized) {
            selectImageDialog = SelectImageDialog(mContext())
            // Both choices go to openSelectImage: 1 for the camera, 2 for the album.
            selectImageDialog.setPhotograph { openSelectImage(1) }
            selectImageDialog.setPhotoAlbum { openSelectImage(2) }
        }
        selectImageDialog.show()
    }

    /**
     * 1 takes a picture with the camera, anything else picks one from the album. The picture is
     * shown at once and uploaded; its url is saved with the profile.
     */
    private fun openSelectImage(position: Int) {
        // Dismissed before picking, so the chooser doesn't stay over the camera or album.
        selectImageDialog.dismiss()
        pickOnePhoto(this, position == 1) { photo ->
            val uri: Uri = photo.uri
            if (uploadType == 1) {
                Glide.with(this@UserInfoActivity).load(uri)
                    .apply(RequestOptions().centerCrop().circleCrop()).into(ivAvatar)
            } else {
                Glide.with(this@UserInfoActivity).load(uri).into(ivOneInch)
                // Keeps the one-inch dialog's preview on the local picture while the upload runs.
                oneInchPhotoDialog?.setOneInchData(uri)
            }
            // The loading dialog is lowered by the commonUpload observer or by showError.
            viewModel.showDialog(true)
            viewModel.putCommonUpload(uri)
        }
    }

    private fun showOneInchPhoto() {
        if (oneInchPhotoDialog == null) {
            oneInchPhotoDialog = OneInchPhotoDialog(mContext())
            oneInchPhotoDialog?.setReUpload {
                oneInchPhotoDialog?.dismiss()
                uploadType = 2
                showSelectImage()
            }
        }
        // Refreshes the preview from the saved url on each open; with no saved photo, the dialog
        // keeps its last preview.
        mapData["photoInch"]?.let { oneInchPhotoDialog?.setOneInchData(StringUtil.replaceHttp(it) ?: "") }
        oneInchPhotoDialog?.show()
    }

    private fun showBindingCampus() {
        if (bindingCampusDialog == null) {
            bindingCampusDialog = BindingCampusDialog(mContext())
            bindingCampusDialog?.setSureOnClick {
                // Read before dismiss, which clears the field.
                val orgNumber = bindingCampusDialog!!.getRedemptionCode()
                // An empty code keeps the dialog open and shows a hint.
                if (orgNumber.isEmpty()) {
                    Toast.makeText(mContext(), "请输入机构编号", Toast.LENGTH_SHORT).show()
                } else {
                    bindingCampusDialog?.dismiss()
                    // Only a toast follows success; the profile is not reloaded.
                    viewModel.postStudentCampusBind(orgNumber)
                }
            }
        }
        bindingCampusDialog?.show()
    }

    private fun showSelectCity(pcdList: List<CityBean>) {
        // A new dialog is built for each city answer, so its list always matches the latest
        // response.
        selectCityDialog = SelectCityDialog(mContext(), pcdList.toMutableList())
        selectCityDialog?.setOnDetermineClickListener(object : SelectCityDialog.OnDetermineClickListener {
            override fun onDetermine(title: String, code: String) {
                tvCity.text = title
                // Both code and name are kept, so the save sends them together.
                mapData["pcdCode"] = code
                mapData["pcdName"] = title
                selectCityDialog?.dismiss()
            }
        })
        selectCityDialog?.show()
    }

    private fun showNationality(arrayList: ArrayList<String>) {
        nationalityDialog = SingleColumnSelectorDialog(
            mContext(), 1, getString(R.string.title_select_nationality), arrayList
        )
        nationalityDialog.setOnDetermineClickListener(object : SingleColumnSelectorDialog.OnDetermineClickListener {
            override fun onDetermine(position: Int, title: String) {
                // Shows or hides the ethnic group row for the new nationality before storing it.
                setPeopleVisible(title)
                mapData["country"] = title
                tvNationality.text = title
                nationalityDialog.dismiss()
            }
        })
    }

    private fun showPeopleDialog(arrayList: ArrayList<String>) {
        peopleDialog = SingleColumnSelectorDialog(
            mContext(), 1, getString(R.string.title_select_ethnic), arrayList
        )
        peopleDialog.setOnDetermineClickListener(object : SingleColumnSelectorDialog.OnDetermineClickListener {
            override fun onDetermine(position: Int, title: String) {
                tvPeople.text = title
                mapData["nation"] = title
                peopleDialog.dismiss()
            }
        })
    }

    private fun showPaperworkDialog(documentTypeArray: MutableList<String>) {
        paperworkDialog = SingleColumnSelectorDialog(
            mContext(), 1, getString(R.string.title_type_documents), documentTypeArray
        )
        paperworkDialog.setOnDetermineClickListener(object : SingleColumnSelectorDialog.OnDetermineClickListener {
            override fun onDetermine(position: Int, title: String) {
                // Picking position 0 stores cardType "1", the value that the ID card checks in
                // initView and putData test for.
                tvPaperwork.text = title
                // cardType is the 1-based position in Constant.documentTypeArray.
                mapData["cardType"] = (position + 1).toString()
                paperworkDialog.dismiss()
            }
        })
    }

    private fun showSelectTime() {//生日
        timePickerView = birthdayPicker(this) {
            // mapData takes the shown text, so both hold the same date string.
            tvBirthday.text = it
            mapData["birthDate"] = tvBirthday.text.toString()
        }
    }

    /**
     * Sends the typed fields and the chosen values; an empty text field is left out and keeps
     * what the server holds.
     */
    private fun putData() {
        // With no cached user id, nothing is sent.
        if (userId.isEmpty()) return
        // Only a resident ID card number is validated; other document types send any number. For
        // example, cardType "1" with the number "123" shows the hint and stops.
        if (edNumber.text.isNotEmpty()
            && mapData["cardType"] == "1"
            && !CheckUtil.isIDCard(edNumber.text.toString())
        ) {
            Toast.makeText(mContext(), getString(R.string.hint_correct_id_number), Toast.LENGTH_SHORT).show()
            return
        }
        // A copy, so the typed values added below never stay in mapData between saves.
        val map: MutableMap<String, String> = HashMap(mapData)
        map["id"] = userId
        if (edName.text.isNotEmpty()) map["name"] = edName.text.toString()
        if (edPinyinName.text.isNotEmpty()) map["namePinyin"] = edPinyinName.text.toString()
        // If neither button is checked, gender is left out of the request.
        if (rbMale.isChecked) map["gender"] = "1"
        if (rbWoman.isChecked) map["gender"] = "2"
        if (edNumber.text.isNotEmpty()) map["cardNumber"] = edNumber.text.toString()

        // putStudentEdit never shows the dialog itself; getUserStudent hides it after the save.
        viewModel.showDialog(true)
        viewModel.putStudentEdit(map)
    }
}
