/*
 * Hosts a bottom bar and a container, fl_container, into which it puts a home child and a "my"
 * child. On view creation it reads stored settings and builds a fixed grade list in the shared
 * companion. It then asks MainVM for the user's info. Only the success callback stores the grade
 * and user ids, adds the home child and wires the bar. switchFragment keeps the visible child in
 * currentFragment, hiding it and then showing or adding the new one. refresh() repeats the icon
 * check and the request, and the companion holds a single reused instance and state other screens
 * read.
 */
package com.nordeza.gkwrong.cuotibensdk.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.MyApp
import com.nordeza.gkwrong.cuotibensdk.model.Grade
import com.nordeza.gkwrong.cuotibensdk.model.GradeBean
import com.nordeza.gkwrong.cuotibensdk.model.InfoBean
import com.nordeza.gkwrong.cuotibensdk.model.SubjectCount
import com.nordeza.gkwrong.cuotibensdk.model.User
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity
import com.nordeza.gkwrong.cuotibensdk.utils.CommonUtil
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM
import com.nordeza.gkwrong.permission.go.PermissionUtils

class MainFragment : Fragment() {

    /**
     * The child most recently chosen. switchFragment casts this field, not its argument, to call
     * refresh(), so it must hold the same object that is passed in.
     */
    var mFragment: Fragment? = null // 实例化这个Fragment
    /**
     * Starts as a plain Fragment that matches no real child, so the first switchFragment call
     * always takes the branch that hides it and adds or shows the new child.
     */
    var currentFragment: Fragment = Fragment()
    private var mActivity: Activity? = null
    private var mParam: String? = null
    var nowSelectGradeId = -1
    var nowSelectGradeName = "选择年级"


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated through the activity's inflater with no parent, so the container passed in is
        // not used to build layout params for the root view.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_main, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            if ("" == it.getString("cuoti_sdk_token")) {
            }
        }
        // An icon setting of 0 hides all three bottom-bar entries and swaps the scan icon. The
        // same check runs again in refresh().
        if (SPUtils.getInstance(activity).getInt("cuoti_sdk_icon") == 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_item_main).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_item_my).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_item_saoma).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_item_saomao)
                .setImageResource(R.drawable.cuoti_pasuo_2)
        }
        MyApp.nowSelect = 2
        // Kept in the companion, so the tips view can be reached without a reference to this
        // fragment.
        tvTips = view.findViewById<TextView>(R.id.tv_cuotiben_tips)
        // Ids run 1 to 12 in school order: 1 to 6 are primary grades, 7 to 9 are junior middle
        // years and 10 to 12 are senior years. The first constructor argument is 0 in every entry.
        val grades = mutableListOf<Grade>()
        grades.add(Grade(0, 1, "一年级"))
        grades.add(Grade(0, 2, "二年级"))
        grades.add(Grade(0, 3, "三年级"))
        grades.add(Grade(0, 4, "四年级"))
        grades.add(Grade(0, 5, "五年级"))
        grades.add(Grade(0, 6, "六年级"))
        grades.add(Grade(0, 7, "初一"))
        grades.add(Grade(0, 8, "初二"))
        grades.add(Grade(0, 9, "初三"))
        grades.add(Grade(0, 10, "高一"))
        grades.add(Grade(0, 11, "高二"))
        grades.add(Grade(0, 12, "高三"))
        // Replaces the shared grade list each time the view is created.
        grade = GradeBean(grades)
        // Children and click listeners are only set up inside the success callback. If the request
        // fails, the container stays empty, the bottom bar does nothing and a toast says why.
        login()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    private fun login() {
        Log.i("GKWrong", "==========GKWrong 获取当前对应用户信息==========")
        SPUtils.getInstance(activity).getInt("mIsLocal")
        // The token sent is the stored cuoti_sdk_token value, not the one newInstance put in the
        // arguments.
        MainVM.getUserInfo(
            SPUtils.getInstance(activity).getString("cuoti_sdk_token")
            , "nordeza", object : DesCallBack<InfoBean> {
                override fun success(any: InfoBean) {
                    // The user may have left the screen before the answer came.
                    if (view == null) return
                    // Grade id and name come from the answer's grade. The user id is stored in its
                    // string form.
                    SPUtils.getInstance(activity).put("cuoti_grade_id", any.grade.id)
                    SPUtils.getInstance(activity).put("cuoti_grade_name", any.grade.name)
                    SPUtils.getInstance(activity).put("cuoti_user_id", any.user.id.toString())
                    userInfo = any.user
                    // initView runs before onClick, so the home child is in place before any bar
                    // tap can switch. Each successful answer, including one after refresh(), runs
                    // both again, and setOnClickListener replaces the earlier listeners.
                    initView()
                    onClick()

                }

                override fun failed(e: Throwable) {
                    ToastUtils.showShort(e.message)
                }
            })
    }

    private fun initView() {
        // Each call makes a new home child. Because it is not yet added, switchFragment adds it to
        // fl_container and hides whatever was current.
        mFragment = CuotibenMainFragment()
        switchFragment(mFragment!!)
    }

    private fun onClick() {


        // 设置按钮
        CommonUtil.onTouchClick(requireView().findViewById<LinearLayout>(R.id.ll_item_main))
        CommonUtil.onTouchClick(requireView().findViewById<LinearLayout>(R.id.ll_item_my))
        CommonUtil.onTouchClick(requireView().findViewById<LinearLayout>(R.id.ll_item_saoma))

        // 底部按钮监听
        requireView().findViewById<LinearLayout>(R.id.ll_item_main).setOnClickListener {
            // The home child already added is shown again, rather than one more on top of it.
            mFragment = childFragmentManager.fragments.firstOrNull { it is CuotibenMainFragment } ?: CuotibenMainFragment()
            switchFragment(mFragment!!)
            switchViewBg(true)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_item_my).setOnClickListener {
            // Read as a property that may yield null; in that case the tap changes nothing on
            // screen, but mFragment is left null.
            mFragment = CuotibenMyFragment.newInstance
            if (mFragment != null) {
                switchFragment(mFragment as CuotibenMyFragment)
                switchViewBg(false)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_item_saoma).setOnClickListener {
            val mActivity = activity
            if (mActivity != null) {
                // Needs a non-null activity. The second lambda shows a toast asking the user to
                // turn on the camera permission in settings.
                PermissionUtils.launchCamera(
                    mActivity,
                    {
                        startActivity(
                            Intent(
                                activity,
                                TakePhotoActivity::class.java
                            )
                        )
                    },
                    {
                        Toast.makeText(
                            activity,
                            "权限获取失败，请您至设置里面打开相机权限",
                            Toast.LENGTH_SHORT
                        ).show()
                    })
            }
        }
    }


    /**
     * true highlights the home icon and text, using font_color, and greys the "my" ones; false
     * does the reverse. The scan entry is never touched.
     */
    private fun switchViewBg(main: Boolean) {
        if (main) {
            requireView().findViewById<ImageView>(R.id.item_main_img)
                .setImageResource(R.drawable.cuoti_main_on)
            requireView().findViewById<ImageView>(R.id.item_my_img)
                .setImageResource(R.drawable.cuoti_my_off)
            requireView().findViewById<TextView>(R.id.item_main_text)
                .setTextColor(resources.getColor(R.color.font_color))
            requireView().findViewById<TextView>(R.id.item_my_text)
                .setTextColor(resources.getColor(R.color.font_gray))
        } else {
            requireView().findViewById<ImageView>(R.id.item_main_img)
                .setImageResource(R.drawable.cuoti_main_off)
            requireView().findViewById<ImageView>(R.id.item_my_img)
                .setImageResource(R.drawable.cuoti_my_on)
            requireView().findViewById<TextView>(R.id.item_main_text)
                .setTextColor(resources.getColor(R.color.font_gray))
            requireView().findViewById<TextView>(R.id.item_my_text)
                .setTextColor(resources.getColor(R.color.font_color))
        }
    }


    private fun switchFragment(fragment: Fragment): Unit {
        // Selecting the fragment that is already current only calls its refresh().
        if (currentFragment != fragment) {
            // The old child is hidden in its own transaction, committed before the new one is
            // shown or added. Example: the first tap on "my" hides the home child, then adds "my"
            // because it is not yet added.
            val transaction =
                childFragmentManager.beginTransaction().hide(currentFragment)
            transaction.commitAllowingStateLoss()
            currentFragment = fragment
            // An added child is refreshed before being shown. A newly added child gets no
            // refresh() call from here.
            if (fragment.isAdded) {
                if (fragment is CuotibenMainFragment) {
                    (mFragment as CuotibenMainFragment).refresh()
                } else {
                    (mFragment as CuotibenMyFragment).refresh()
                }
                childFragmentManager.beginTransaction().show(fragment)
                    .commitAllowingStateLoss()
            } else {
                childFragmentManager.beginTransaction().add(R.id.fl_container, fragment)
                    .show(fragment).commitAllowingStateLoss()
            }
        } else {
            if (fragment is CuotibenMainFragment) {
                (mFragment as CuotibenMainFragment).refresh()
            } else {
                (mFragment as CuotibenMyFragment).refresh()
            }
        }
    }

    /**
     * mFragment stays null until the new answer arrives and initView sets it again. If the request
     * fails, it stays null.
     */
    fun refresh() {
        mFragment = null
        if (SPUtils.getInstance(activity).getInt("cuoti_sdk_icon") == 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_item_main).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_item_my).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_item_saoma).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_item_saomao)
                .setImageResource(R.drawable.cuoti_pasuo_2)
        }
        login()
    }


    /**
     * State here is shared by every MainFragment and outlives any one view.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        var frag: MainFragment? = null
        /**
         * Set on each successful answer; null until the first one.
         */
        var userInfo: User? = null
        var subjectCount: SubjectCount? = null
        /**
         * Returns the same MainFragment on every call once one exists. Each call replaces its
         * arguments with a bundle holding only the given token.
         */
        fun newInstance(token: String): MainFragment {
            if (null == frag) {
                frag = MainFragment()
            }
            val bundle = Bundle()
            bundle.putString("cuoti_sdk_token", token)
            frag?.arguments = bundle
            return frag!!
        }

        /**
         * Rebuilt in onViewCreated with the twelve fixed grades; null before the first view is
         * created.
         */
        var grade: GradeBean? = null
        var tvTips: TextView? =null;
    }


    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result goes on to the child shown in fl_container.
        currentFragment.onActivityResult(requestCode, resultCode, data)
    }
}
