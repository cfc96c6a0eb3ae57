/*
 * Shows the wrong-question home screen: a four-column grid of subjects, the user's grade in the
 * title bar, and a today-review entry that opens a bottom dialog of subjects due for review.
 * onCreateView registers with EventBus, onViewCreated runs initView (listeners plus grid set-up),
 * and each onResume re-reads the stored grade and loads subject counts and user info through
 * MainVM callbacks. The grade id and name live in SPUtils under "cuoti_grade_id" and
 * "cuoti_grade_name", and every grade path writes both keys. A grade change from CheckGradePopup
 * or a MessageEvent with status 101 goes through requestSelectGrade, which reloads the subjects
 * once the server accepts it.
 */
package com.nordeza.gkwrong.cuotibensdk.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.Interpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.nordeza.gkwrong.MainActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionDataFactory
import com.nordeza.gkwrong.cuotibensdk.WebViewUseActivity
import com.nordeza.gkwrong.cuotibensdk.adapter.CuotibenMainAdapter
import com.nordeza.gkwrong.cuotibensdk.adapter.GridDivider
import com.nordeza.gkwrong.cuotibensdk.base.BaseRecyclerAdapter
import com.nordeza.gkwrong.cuotibensdk.model.MessageEvent
import com.nordeza.gkwrong.cuotibensdk.model.SubjectCount
import com.nordeza.gkwrong.cuotibensdk.model.SubjectModel
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.cuotibensdk.ui.view.CheckGradePopup
import com.nordeza.gkwrong.cuotibensdk.utils.CommonUtil
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.cuotibensdk.ui.view.LoadingDialog
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM
import com.nordeza.gkwrong.pojo.UserDataBean
import com.nordeza.gkwrong.utils.GradeUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Objects

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CuotibenMainFragment : Fragment() {
    private lateinit var rootView: View
    /**
     * Shared dialog: shown by onClick and by the ranged requestSubjectAll, and dismissed by the
     * success or failure callback of either requestSubjectAll overload.
     */
    lateinit var loading : LoadingDialog
    private var adapter : BaseRecyclerAdapter<SubjectModel>? = null
    private var subjectAdapter : CuotibenMainAdapter? = null
    private var reviewAdapter : BaseRecyclerAdapter<SubjectModel>? = null
    /**
     * Set from todayRestudyCount on each subject load. While it is 0, tapping the review entry
     * shows a tip instead of calling the server.
     */
    private var todayReviewNum = 0

    /**
     * Stays -1 until a grade is read from storage or chosen. checkGrade passes this value minus
     * one to CheckGradePopup, so a stored grade 3 is sent as 2.
     */
    var nowSelectGradeId = -1
    /**
     * Title text shown until a stored or fetched grade name replaces it.
     */
    var nowSelectGradeName = "选择年级"
    /**
     * This is the same list instance given to CuotibenMainAdapter, so it must be cleared and
     * refilled in place; assigning a new list would leave the grid showing the old one.
     */
    private var strList: MutableList<SubjectModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_cuotiben_main, null, false)
        loading = LoadingDialog(activity)
        // Paired with unregister in onDestroyView, so a view made again from the back stack
        // registers once; registering twice would make EventBus throw.
        EventBus.getDefault().register(this)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back arrow is hidden, so its finish listener only runs if something makes it visible
        // again.
        requireView().findViewById<ImageView>(R.id.top_back).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.top_back).setOnClickListener {
            activity?.finish()
        }
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
    private fun initView(){
        Log.i("GKWrong","==========GKWrong loading==========")
        CommonUtil.onTouchClick(requireView().findViewById<TextView>(R.id.xqbg_text))
        onClick()
        setting()
    }


    /**
     * Builds the subject grid once: a 4-column GridLayoutManager, a 2 by 2 divider in c_f0f0f0,
     * and an adapter bound to strList. A child click opens MainActivity on that subject's page
     * with request code 100.
     */
    private fun setting() {
        CommonUtil.configRecycleView(
            requireView().findViewById<RecyclerView>(R.id.rv_cuotiben_subject),
            GridLayoutManager(activity, 4)
        )
        requireView().findViewById<RecyclerView>(R.id.rv_cuotiben_subject).addItemDecoration(
            GridDivider(
                2,
                2,
                R.color.c_f0f0f0,
                true
            )
        )
        subjectAdapter = CuotibenMainAdapter(strList)
        subjectAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val intent = Intent(activity, MainActivity::class.java)
            // position indexes strList directly, which is safe only because the adapter reads the
            // same list.
            intent.putExtra("url", "https://www.studyhub.example/p-cuotiben/subject/" + strList[position].id)
            startActivityForResult(intent, 100)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_cuotiben_subject).adapter = subjectAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_cuotiben_subject).isNestedScrollingEnabled = false
    }

    /**
     * TranslateAnimation moves 0 to 20 px on X, and CycleInterpolator(10) turns it into ten sine
     * swings between -20 and +20 px. Over 2000 ms that gives 200 ms per swing, ending back at the
     * start.
     */
    private fun shakeAnimation(): Animation {
        val translateAnimation: Animation =
            TranslateAnimation(0f, +20f, 0f, 0f)
        val cycleInterpolator: Interpolator = CycleInterpolator(10f)
        translateAnimation.interpolator = cycleInterpolator
        translateAnimation.duration = 2000
        return translateAnimation
    }

    /**
     * Re-reads the stored grade and rebinds the click listeners through onClick. This also shows
     * the loading dialog.
     */
    fun refresh(){
        onClick()
    }

    private fun onClick(){
        // The key is written by requestInfo, checkGrade and requestSelectGrade. On first launch it
        // is absent and the placeholder title stays.
        if (SPUtils.getInstance(activity).contains("cuoti_grade_id")) {
            nowSelectGradeId = SPUtils.getInstance(activity).getInt("cuoti_grade_id")
            nowSelectGradeName = GradeUtil.getGradeName(nowSelectGradeId)
            SPUtils.getInstance(activity).put("cuoti_grade_name",nowSelectGradeName)
            requireView().findViewById<TextView>(R.id.top_title_select).text = nowSelectGradeName
        }
        // Nothing in onClick dismisses this. The requestSubjectAll started from onResume closes it
        // in either callback.
        loading.show()
        requireView().findViewById<TextView>(R.id.top_title_select).setOnClickListener {
            checkGrade()
        }
        requireView().findViewById<ImageView>(R.id.iv_app_banner).setOnClickListener {
            startActivity(Intent(activity,WebViewUseActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_today_review).setOnClickListener {
            if (todayReviewNum == 0) {
                ToastUtils.showShort(getString(R.string.text_review_tips))
            }else {
                // Builds one calendar day in the device's default time zone: for a day D the range
                // is "D 00:00:00" to "D 23:59:59".
                val today = Date()
                val formatter = SimpleDateFormat("yyyy-MM-dd")
                requestSubjectAll("${formatter.format(today)} 00:00:00","${formatter.format(today)} 23:59:59")
            }

        }
        requireView().findViewById<TextView>(R.id.xqbg_text).setOnClickListener {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("url","https://www.studyhub.example/p-cuotiben/learningReport")
            startActivity(intent)
        }
    }

    /**
     * Loads every subject with its counts for the stored token, with no grade or time filter. On
     * success it tells GKWrongquestionDataFactory listeners, refills strList in place, and updates
     * the review count and its label.
     */
    private fun requestSubjectAll(){
        val authToken = SPUtils.getInstance(activity).getString("cuoti_sdk_token")
        MainVM.getSubjectsCount(authToken,"nordeza",object : DesCallBack<SubjectCount> {
            override fun success(any: SubjectCount) {
                Log.i("GKWrong","==========GKWrong已加载完成==========")
                GKWrongquestionDataFactory.getInstance().notifyGKWrongquestionRefreshMainDataListener()
                strList.clear()
                strList.addAll(any.subjects)
                // setting normally runs from initView first, so this branch only builds the grid
                // if that has not yet happened.
                if (subjectAdapter == null) {
                    setting()
                }else {
                    subjectAdapter?.notifyDataSetChanged()
                }
                todayReviewNum = any.todayRestudyCount
                // Uses view?. so a reply that arrives after the view is gone skips the label
                // instead of failing.
                view?.findViewById<TextView>(R.id.tv_review_num)?.text = String.format(getString(R.string.text_review_num),any.todayRestudyCount)
                loading.dismiss()
            }

            override fun failed(e: Throwable) {
                Log.d("TAG","" + e.message)
                Log.i("GKWrong","==========GKWrong 获取首页数据失败==========")
                loading.dismiss()
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun OnMessageEvent(event: String) {
        if (event == "upload_success") {
        }else if (event == "close_h5") {
        }
    }

    override fun onResume() {
        super.onResume()
        // This gate tests the stored name, while onClick tests for the id key. The id is then read
        // with getInt and its name is worked out again from GradeUtil.
        if (SPUtils.getInstance(activity).getString("cuoti_grade_name") != null) {
            nowSelectGradeId = SPUtils.getInstance(activity).getInt("cuoti_grade_id")
            nowSelectGradeName = GradeUtil.getGradeName(nowSelectGradeId)
            SPUtils.getInstance(activity).put("cuoti_grade_name",nowSelectGradeName)
            requireView().findViewById<TextView>(R.id.top_title_select).text = nowSelectGradeName
        }
        // The two requests are sent together and their answers may come in either order.
        // requestInfo can overwrite the grade this load used.
        requestSubjectAll()
        requestInfo()
    }

    /**
     * Fetches the user's profile and treats the server grade as the source of truth. It overwrites
     * both stored grade keys and the title, and stores the mobile number under "phone". A failure
     * leaves everything unchanged.
     */
    private fun requestInfo() {
        val userId = SPUtils.getInstance(activity).getUserId()
        val authToken = SPUtils.getInstance(activity).getAuth_token()
        MainVM.userBaseDetail(userId, authToken, object : DesCallBack<UserDataBean> {
            override fun success(any: UserDataBean) {
                // The user may have left the screen before the answer came.
                if (view == null) return
                // grade_id arrives as text and is converted here, so it must parse as an integer.
                val mGradeId = any.user.student.grade_id.toInt()
                SPUtils.getInstance(activity).put("cuoti_grade_id",mGradeId)
                val mGradeName = GradeUtil.getGradeName(mGradeId)
                SPUtils.getInstance(activity).put("cuoti_grade_name",mGradeName)
                nowSelectGradeName = mGradeName
                requireView().findViewById<TextView>(R.id.top_title_select).text = nowSelectGradeName
                SPUtils.getInstance(activity).put("phone",any.user.mobile)
            }

            override fun failed(e: Throwable) {
            }

        })
    }

    /**
     * Because this is sticky, a MessageEvent posted before registration is still delivered when
     * onCreateView registers. Status 101 carries the new grade id and name, and status 0 does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun OnMessageEvent(event: MessageEvent) {
        when (event.status) {
            0 -> {
            }
            101 -> requestSelectGrade(event.id, event.name)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the register in onCreateView. After this, no event handler runs while the view
        // is gone.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sends the new grade to two endpoints at once, without waiting between them. Each takes the
     * whole token plus the text before its first '.', so "ab.cd" sends "ab". The token must
     * therefore hold a '.'.
     */
    private fun requestSelectGrade(id: Int, gradeName: String) {
        val authToken = SPUtils.getInstance(activity).getString("cuoti_sdk_token")
        // This local dialog shadows the field and is dismissed only by the updateApi3User
        // callback.
        val loading = LoadingDialog(activity)
        loading.show()
        MainVM.updateApi3User(
            authToken,
            authToken.substring(0, authToken.indexOf(".")),
            id,
            object : DesCallBack<Any> {
                override fun success(any: Any) {
                    loading.dismiss()
                }

                override fun failed(e: Throwable) {
                    ToastUtils.showShort(e.message)
                    loading.dismiss()
                }
            })
        // Only this call's success stores the grade, updates the title, notifies refresh listeners
        // and reloads the full subject list. Its failure is silent.
        MainVM.updateUser(authToken,authToken.substring(0,authToken.indexOf(".")),id, object : DesCallBack<Any> {
            override fun success(any: Any) {
                if (view == null) return
                SPUtils.getInstance(activity).put("cuoti_grade_id",id)
                SPUtils.getInstance(activity).put("cuoti_grade_name",gradeName)
                nowSelectGradeName = gradeName
                requireView().findViewById<TextView>(R.id.top_title_select).text = nowSelectGradeName
                GKWrongquestionDataFactory.getInstance().notifyGKWrongquestionRefreshListener()
                requestSubjectAll()
            }

            override fun failed(e: Throwable) {
            }

        })
    }

    /**
     * Same count request, but filtered by stored grade and a time range. It keeps only subjects
     * with a nonzero reviewNum, so reviewNum 3, 0 and 2 give two rows, and then opens the review
     * dialog.
     */
    private fun requestSubjectAll(startTime: String, endTime: String) {
        loading.show()
        val authToken = SPUtils.getInstance(activity).getString("cuoti_sdk_token")
        MainVM.getSubjectsCount(authToken,"nordeza",SPUtils.getInstance(activity).getInt("cuoti_grade_id"),startTime,endTime,object : DesCallBack<SubjectCount> {
            override fun success(any: SubjectCount) {
                // Stops if the view was destroyed while the request ran, so no dialog opens on a
                // dead screen.
                if (view == null) return
                listData.clear()
                any.subjects.forEach {
                    if (it.reviewNum != 0) listData.add(it)
                }
                showSubjectDialog()
                loading.dismiss()
            }

            override fun failed(e: Throwable) {
                Log.d("TAG","" + e.message)
                Log.i("GKWrong","==========GKWrong 获取今日复习数据失败==========")
                loading.dismiss()
            }

        })
    }

    /**
     * One list kept for the fragment's lifetime. It is cleared and refilled before each dialog,
     * and the dialog's adapter reads it directly.
     */
    val listData: MutableList<SubjectModel> by lazy { ArrayList<SubjectModel>() }

    /**
     * Builds a new bottom dialog each time it is called, with a vertical list of listData rows.
     * Tapping a row opens MainActivity on that subject's exercise card and closes the dialog.
     */
    private fun showSubjectDialog() {
        val dialog = AlertDialog.Builder(activity, R.style.dialogstyle).create()
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_wrong_subject_popup, null)
        contentView.findViewById<TextView>(R.id.tvInput).text =
            "待复习科目"
        val lvList = contentView.findViewById<RecyclerView>(R.id.lv_list)
        contentView.findViewById<View>(R.id.btn_close).setOnClickListener {
            // Dropping the adapter reference on close lets the next dialog build a fresh one.
            reviewAdapter = null
            dialog.dismiss()
        }
        lvList.layoutManager = LinearLayoutManager(activity)
        reviewAdapter =
            object : BaseRecyclerAdapter<SubjectModel>(listData) {
                override fun getItemLayoutId(viewType: Int): Int {
                    return R.layout.content_dialog_item
                }

                override fun convert(
                    viewHolder: BaseRecyclerAdapter.BaseVH,
                    viewType: Int,
                    data: SubjectModel,
                    position: Int
                ) {
                    val tvLabel = viewHolder.getView(R.id.tv_label) as TextView
                    val ivLabel = viewHolder.getView(R.id.iv_logo) as ImageView
                    // Label reads as the subject name followed by its count, e.g. "Math(4)".
                    tvLabel.text = "${data.name}(${data.reviewNum})"
                    // Glide needs a live activity, so the icon is skipped once the fragment is
                    // detached.
                    if (activity != null) {
                        Glide.with(activity!!).load(data.icon).into(ivLabel)
                    }
                    val linearLayout =
                        viewHolder.getView(R.id.ll_info) as LinearLayout
                    linearLayout.setOnClickListener {
                        run {
                            if (data.reviewNum == 0) {
                                ToastUtils.showShort(getString(R.string.text_review_subject_empty))
                            }else {
                                val intent = Intent(
                                    activity,
                                    MainActivity::class.java
                                )
                                intent.putExtra(
                                    "url",
                                    "https://www.studyhub.example/p-cuotiben/exerciseCard/" + data.id
                                )
                                startActivity(intent)
                                dialog.dismiss()
                            }
                        }
                    }
                }
            }
        val window = dialog.window
        Objects.requireNonNull(window)
        val lp = window!!.attributes
        // Pins the dialog to the bottom edge and stretches it across the screen width.
        lp.gravity = Gravity.BOTTOM or Gravity.FILL_HORIZONTAL
        lvList.adapter = reviewAdapter
        dialog.show()
        // The content is set after show() because AlertDialog installs its own layout on first
        // show, which would replace anything set before.
        dialog.setContentView(contentView)
    }

    /**
     * The popup's pick is stored and shown in the title at once, before the server confirms it.
     * requestSelectGrade then writes the same keys again when updateUser succeeds.
     */
    private fun checkGrade() {
        CheckGradePopup(activity, nowSelectGradeId - 1)
            .setOnClickChangeListener { id, name ->
                nowSelectGradeId = id
                nowSelectGradeName = name
                SPUtils.getInstance(activity).put("cuoti_grade_id",nowSelectGradeId)
                SPUtils.getInstance(activity).put("cuoti_grade_name",nowSelectGradeName)
                requireView().findViewById<TextView>(R.id.top_title_select).text = name
                requestSelectGrade(nowSelectGradeId, nowSelectGradeName)
            }
            .setPopupGravity(Gravity.BOTTOM)
            .showPopupWindow()
    }
}
