/*
 * A registration form screen that gathers profile fields into one shared string map, mapData, and
 * sends it through the view model's putStudentRegister call. initView seeds the map with the phone
 * and password passed in the intent. findViews registers this activity as the click listener, and
 * onClick then routes each tap: pickers for city, nationality, ethnicity, document type and
 * birthday write their choice both to a text view and to a mapData key. Submit either uploads the
 * chosen avatar first, and the commonUpload observer then calls putData, or calls putData
 * directly. putData validates the form, fills the remaining keys and sends the map, while the skip
 * button sends a separate minimal map.
 */
package com.meldevel.yiqiexa.ui.log_in

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.example.picker_view.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldevel.pedestal_library.dialog.SelectImageDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.CheckUtil
import com.meldevel.pedestal_library.utlie.ClickUtils
import com.meldevel.pedestal_library.utlie.FileUtil
import com.meldevel.pedestal_library.utlie.GlideUtils
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.log_in.bean.CityBean
import com.meldevel.yiqiexa.ui.log_in.bean.NationalityBean
import com.meldevel.yiqiexa.ui.log_in.dialog.SelectCityDialog
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog
import com.meldevel.yiqiexa.utlie.afterTextChanged
import com.meldevel.yiqiexa.utlie.pickOnePhoto

/**
 * The activity is its own click listener, and onClick tells the views apart by id, so a new
 * clickable view needs both a setOnClickListener call in findViews and a branch in onClick.
 */
class WriteInfoActivity : BaseActivity<WriteInfoViewModel>(), View.OnClickListener {

    private val lTop: LinearLayout by lazy { findViewById(R.id.l_top) }
    private val ivClose: ImageView by lazy { findViewById(R.id.iv_close) }
    private val tvJump: TextView by lazy { findViewById(R.id.tv_jump) }

    private val ivAvatar: ImageView by lazy { findViewById(R.id.iv_avatar) }
    private val edNickName: EditText by lazy { findViewById(R.id.ed_nick_name) }
    private val edActualName: EditText by lazy { findViewById(R.id.ed_actual_name) }
    private val edPinyinName: EditText by lazy { findViewById(R.id.ed_pinyin_name) }

    private val tvMale: TextView by lazy { findViewById(R.id.tv_male) }
    private val tvWoman: TextView by lazy { findViewById(R.id.tv_woman) }
    private val tvCity: TextView by lazy { findViewById(R.id.tv_city) }
    private val tvContactNumber: TextView by lazy { findViewById(R.id.tv_contact_number) }
    private val tvNationality: TextView by lazy { findViewById(R.id.tv_nationality) }
    private val lPeople: LinearLayout by lazy { findViewById(R.id.l_people) }
    private val tvPeople: TextView by lazy { findViewById(R.id.tv_people) }

    private val tvPaperwork: TextView by lazy { findViewById(R.id.tv_paperwork) }
    private val edNumber: EditText by lazy { findViewById(R.id.ed_number) }

    private val vPeople: View by lazy { findViewById(R.id.v_people) }
    private val tvBirthday: TextView by lazy { findViewById(R.id.tv_birthday) }
    private val edInstitutionNumber: EditText by lazy { findViewById(R.id.ed_institution_number) }
    private val edStudentNumber: EditText by lazy { findViewById(R.id.ed_student_number) }

    private val tvSubmit: TextView by lazy { findViewById(R.id.tv_submit) }

    private var phone = ""
    private var pass = ""

    override fun setContentLayoutView(): Int {
        return R.layout.activity_write_info
    }

    lateinit var selectImageDialog: SelectImageDialog

    lateinit var nationalityDialog: SingleColumnSelectorDialog
    lateinit var peopleDialog: SingleColumnSelectorDialog
    private var selectCityDialog: SelectCityDialog? = null

    lateinit var paperworkDialog: SingleColumnSelectorDialog
    lateinit var timePickerView: TimePickerView


    /**
     * Puts phone and password in mapData once, so every later putStudentRegister call from putData
     * carries them. The nickname field starts as StringUtil.hintTelePhone(phone), the same value
     * the skip path sends as nickname.
     */
    override fun initView() {
        findViews()
        // The extra is read under "pass", but the map key sent on is "password".
        phone = intent.getStringExtra("phone").toString()
        pass = intent.getStringExtra("pass").toString()

        mapData["phone"] = phone
        mapData["password"] = pass

        tvContactNumber.text = phone

        edNickName.setText(StringUtil.hintTelePhone(phone))
    }

    /**
     * These observers carry asynchronous view-model results back into the form: an upload result
     * becomes the "photo" URL and resumes the submit through putData, and a city list opens a
     * newly built city dialog.
     */
    override fun initData() {
        viewModel.commonUpload.observe(this) {
            mapData["photo"] = it.url
            putData()
        }
        viewModel.cityList.observe(this) {
            showSelectCity(it)
        }
    }

    /**
     * Any error object is shown as its toString() text in a short toast.
     */
    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    /**
     * The request body shared by all handlers. Because it is a field, a value picked earlier stays
     * in it across later submits unless putData or openSelectImage removes it.
     */
    private var mapData = hashMapOf<String, String>()
    override fun onClick(v: View?) {
        // The soft keyboard is hidden before any branch runs, so every tap also closes it.
        hideInput()
        when (v?.id) {
            R.id.iv_close -> finish()

            R.id.tv_jump -> {
                // This local map shadows the field, so skipping sends only phone, password and the
                // masked-phone nickname, and ignores everything already filled in.
                val mapData = hashMapOf<String, String>().apply {
                    put("phone", phone)
                    put("password", pass)
                    put("nickname", StringUtil.hintTelePhone(phone))
                }
                viewModel.putStudentRegister(mapData)
            }
            R.id.iv_avatar -> showSelectImage()

            R.id.tv_male -> {
                // The two gender views act as one exclusive toggle through their selected state,
                // and putData reads only tvMale.isSelected.
                tvMale.isSelected = true
                tvWoman.isSelected = false
            }
            R.id.tv_woman -> {
                tvMale.isSelected = false
                tvWoman.isSelected = true
            }
            // The city list is requested only when ClickUtils.isFastClick() returns true, and the
            // dialog itself opens later from the cityList observer.
            R.id.tv_city -> if (ClickUtils.isFastClick()) viewModel.getCommonPcd()
            R.id.tv_nationality -> {
                // On the first tap the list is built from the asset Nationality.json, a list of
                // NationalityBean whose data lists are flattened into one list of strings, and
                // beans with null data add nothing. Later taps reuse the same dialog.
                if (!this::nationalityDialog.isInitialized) {
                    val assetsData = FileUtil.getAssetsData("Nationality.json", mContext())
                    val nationalityList: List<NationalityBean> = Gson().fromJson(
                        assetsData,
                        object : TypeToken<ArrayList<NationalityBean>>() {}.type
                    )
                    val arrayList = arrayListOf<String>()
                    nationalityList.forEach {
                        it.data?.apply {
                            arrayList.addAll(this)
                        }
                    }
                    showNationality(arrayList)
                }
                nationalityDialog.show()
            }
            R.id.tv_people -> {
                if (!this::peopleDialog.isInitialized) {
                    // The ethnicity options come from one string resource split on the "、"
                    // separator.
                    val peopleList =
                        getString(R.string.content_people).split("、").toMutableList()
                    val arrayList = arrayListOf<String>()
                    peopleList.forEach { arrayList.add(it) }

                    showPeopleDialog(arrayList)
                }
                peopleDialog.show()
            }
            R.id.tv_birthday -> {
                // The birthday picker is created on the first tap only and reused after that.
                if (!this::timePickerView.isInitialized) showSelectTime()
                timePickerView.show()
            }
            R.id.tv_paperwork -> {
                if (!this::paperworkDialog.isInitialized) {
                    // The option order matters, because showPaperworkDialog turns the picked
                    // position into the cardType code.
                    val documentTypeArray: List<String> = Constant.documentTypeArray.toList()
                    showPaperworkDialog(documentTypeArray)
                }
                paperworkDialog.show()
            }
            R.id.tv_submit -> {
                // Avatar upload comes first when no URL is stored yet. The commonUpload observer
                // then writes "photo" and calls putData. Once "photo" is present, later submits
                // reuse that URL and skip the upload; picking another image drops it, so that
                // image is uploaded on the next submit.
                if (!mapData.containsKey("photo")) {
                    avatarUri?.apply {
                        viewModel.putCommonUpload(this)
                    } ?: run {
                        putData()
                    }
                } else {
                    putData()
                }
            }
        }
    }

    /**
     * Sets up the window, pads the top bar by the status bar height, and selects male by default,
     * so gender is "1" unless the user taps the other option.
     */
    private fun findViews() {
        hideTitle()
        setTranslucentStatus(false)
        lTop.setPadding(0, getStatusBarHeight(), 0, 0)
        tvMale.isSelected = true

        // After each edit, when cardType is "1" and the text passes CheckUtil.isIDCard, the
        // birthday is taken from the number and overwrites any picked date in both tvBirthday and
        // "birthDate". If the document type is chosen after typing, nothing is filled in until the
        // number is edited again.
        edNumber.afterTextChanged {
            if (edNumber.text.isNotEmpty()
                && mapData.containsKey("cardType")
                && mapData["cardType"] == "1"
                && CheckUtil.isIDCard(it.toString())
            ) {
                val birthdayAgeSex = StringUtil.getBirthdayAgeSex(it.toString())
                tvBirthday.text = birthdayAgeSex["birthday"]
                mapData["birthDate"] = tvBirthday.text.toString()
            }
        }

        ivClose.setOnClickListener(this)
        tvJump.setOnClickListener(this)
        ivAvatar.setOnClickListener(this)
        tvMale.setOnClickListener(this)
        tvWoman.setOnClickListener(this)
        tvCity.setOnClickListener(this)
        tvNationality.setOnClickListener(this)
        tvPeople.setOnClickListener(this)
        tvBirthday.setOnClickListener(this)
        tvPaperwork.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    private fun showSelectImage() {
        // The dialog is built once, and its two actions pass 1 for the camera path and 2 for the
        // album path into openSelectImage.
        if (!this::selectImageDialog.isInitialized) {
            selectImageDialog = SelectImageDialog(mContext())

            selectImageDialog.setPhotograph { openSelectImage(1) }
            selectImageDialog.setPhotoAlbum { openSelectImage(2) }
        }
        selectImageDialog.show()
    }

    private var avatarUri: Uri? = null

    @SuppressLint("CheckResult")
    private fun openSelectImage(position: Int) {
        selectImageDialog.dismiss()

        pickOnePhoto(this, position == 1) { photo ->
            avatarUri = photo.uri
            mapData.remove("photo")
            GlideUtils.displayAvatar(mContext(), avatarUri!!, ivAvatar)
        }
    }

    /**
     * Each call builds a new dialog from the latest list. Confirming stores both the code and the
     * display title, as "pcdCode" and "pcdName".
     */
    private fun showSelectCity(pcdList: List<CityBean>) {
        selectCityDialog = SelectCityDialog(mContext(), pcdList.toMutableList())
        selectCityDialog?.setOnDetermineClickListener(object : SelectCityDialog.OnDetermineClickListener {
            override fun onDetermine(title: String, code: String) {
                tvCity.text = title
                mapData["pcdCode"] = code
                mapData["pcdName"] = title

                selectCityDialog?.dismiss()
            }
        })
        selectCityDialog?.show()
    }

    private fun showNationality(arrayList: ArrayList<String>) {
        // The guard makes repeated calls do nothing, so the confirm listener is attached only
        // once.
        if (!this::nationalityDialog.isInitialized) {
            nationalityDialog = SingleColumnSelectorDialog(
                mContext(),
                1,
                getString(R.string.title_select_nationality),
                arrayList
            )
            nationalityDialog.setOnDetermineClickListener(object : SingleColumnSelectorDialog.OnDetermineClickListener {
                override fun onDetermine(position: Int, title: String) {
                    // The ethnicity row shows only when the chosen title contains "中国". Hiding the
                    // row keeps any "nation" already chosen, and putData leaves it out while hidden.
                    if (title.contains("中国")) {
                        lPeople.visibility = View.VISIBLE
                        vPeople.visibility = View.VISIBLE
                    } else {
                        lPeople.visibility = View.GONE
                        vPeople.visibility = View.GONE
                    }
                    mapData["country"] = title
                    tvNationality.text = title
                    nationalityDialog.dismiss()
                }
            })
        }
    }

    private fun showPeopleDialog(arrayList: ArrayList<String>) {
        if (!this::peopleDialog.isInitialized) {
            peopleDialog = SingleColumnSelectorDialog(
                mContext(),
                1,
                getString(R.string.title_select_ethnic),
                arrayList
            )
            peopleDialog.setOnDetermineClickListener(object : SingleColumnSelectorDialog.OnDetermineClickListener {
                override fun onDetermine(position: Int, title: String) {
                    // The chosen ethnicity is stored as "nation" while the ethnicity row is
                    // visible, and putData drops it when the row is hidden.
                    tvPeople.text = title
                    mapData["nation"] = title

                    peopleDialog.dismiss()
                }
            })
        }
    }

    /**
     * The picker is built once, and its callback fires with the chosen date text.
     */
    private fun showSelectTime() {//生日
        // The same text goes to both tvBirthday and "birthDate".
        timePickerView = birthdayPicker(this) {
            tvBirthday.text = it
            mapData["birthDate"] = tvBirthday.text.toString()
        }
    }

    private fun showPaperworkDialog(documentTypeArray: List<String>) {
        if (!this::paperworkDialog.isInitialized) {
            paperworkDialog = SingleColumnSelectorDialog(
                mContext(),
                1,
                getString(R.string.title_type_documents),
                documentTypeArray.toMutableList()
            )
            paperworkDialog.setOnDetermineClickListener(object : SingleColumnSelectorDialog.OnDetermineClickListener {
                override fun onDetermine(position: Int, title: String) {
                    tvPaperwork.text = title
                    // The code is the position plus one, so the first entry, at position 0, gives
                    // "1", the value the ID-number checks in findViews and putData test for.
                    mapData["cardType"] = (position + 1).toString()

                    paperworkDialog.dismiss()
                }
            })
        }
    }

    /**
     * Checks run in this order: a non-empty nickname, a valid ID number when cardType is "1", then
     * a non-empty institution number. The first failure shows a toast and returns without sending
     * anything. After that, optional fields are removed from mapData when empty, so values from an
     * earlier submit do not linger.
     */
    private fun putData() {
        val nickname = edNickName.text.toString()
        if (nickname.isEmpty()) {
            Toast.makeText(mContext(), getString(R.string.hint_input_nickname), Toast.LENGTH_SHORT)
                .show()
            return
        }
        //证件号码
        if (edNumber.text.isNotEmpty()
            && mapData.containsKey("cardType")
            && mapData["cardType"] == "1"
            && !CheckUtil.isIDCard(edNumber.text.toString())
        ) {
            Toast.makeText(mContext(), getString(R.string.hint_correct_id_number), Toast.LENGTH_SHORT)
                .show()
            return
        }

        if (edInstitutionNumber.text.toString().isEmpty()) {
            Toast.makeText(mContext(), "请输入机构编号", Toast.LENGTH_SHORT)
                .show()
            return
        }

        //昵称
        if (edNickName.text.isNotEmpty()) mapData["nickname"] = edNickName.text.toString()
        //姓名
        if (edActualName.text.isNotEmpty())
            mapData["name"] = edActualName.text.toString()
        else
            mapData.remove("name")
        //命名拼音
        if (edPinyinName.text.isNotEmpty())
            mapData["namePinyin"] = edPinyinName.text.toString()
        else
            mapData.remove("namePinyin")
        //性别
        if (tvMale.isSelected) mapData["gender"] = "1" else mapData["gender"] = "2"
        //证件号码
        if (edNumber.text.isNotEmpty())
            mapData["cardNumber"] = edNumber.text.toString()
        else
            mapData.remove("cardNumber")
        //机构编码
        if (edInstitutionNumber.text.isNotEmpty())
            mapData["orgNumber"] = edInstitutionNumber.text.toString()
        else mapData.remove("orgNumber")
        //学号
        if (edStudentNumber.text.isNotEmpty())
            mapData["studentNo"] = edStudentNumber.text.toString()
        else mapData.remove("studentNo")
        //民族, only with the nationality that shows its row
        if (lPeople.visibility != View.VISIBLE) mapData.remove("nation")

        // The whole shared map goes out, including phone, password, any uploaded "photo" and every
        // value a picker has stored so far.
        viewModel.putStudentRegister(mapData)
    }
}
