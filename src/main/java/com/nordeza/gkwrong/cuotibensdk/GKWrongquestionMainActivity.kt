/*
 * Runs the main screen of the wrong-question book, and only when a stored SDK token exists;
 * without one it clears the "is_login" flag, shows a toast, opens LoginActivity and finishes. With
 * a token it fills the shared companion grade list, sends a user update through MainVM, and builds
 * a two-page pager made of a main fragment and a "my" fragment. Bottom-bar taps switch the pages,
 * open MainActivity with a "url" extra for VIP users, show a VIP popup for other users, or launch
 * the camera. A Timer posts a message to the handler every ten seconds until onDestroy cancels
 * both and unregisters the activity from GKWrongquestionActivityManager.
 */
package com.nordeza.gkwrong.cuotibensdk

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.nordeza.gkwrong.BaseActivity
import com.nordeza.gkwrong.LoginActivity
import com.nordeza.gkwrong.MainActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.WEApplication
import com.nordeza.gkwrong.adapter.ViewPagerAdapter
import com.nordeza.gkwrong.cuotibensdk.fragment.CuotibenMainFragment
import com.nordeza.gkwrong.cuotibensdk.fragment.CuotibenMyFragment
import com.nordeza.gkwrong.cuotibensdk.manager.GKWrongquestionActivityManager
import com.nordeza.gkwrong.cuotibensdk.model.Grade
import com.nordeza.gkwrong.cuotibensdk.model.GradeBean
import com.nordeza.gkwrong.cuotibensdk.model.SubjectCount
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity
import com.nordeza.gkwrong.cuotibensdk.utils.CommonUtil
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.cuotibensdk.utils.StatusBarUtils
import com.nordeza.gkwrong.cuotibensdk.utils.view.OpenVipPopup
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM
import com.nordeza.gkwrong.permission.go.PermissionUtils
import com.nordeza.gkwrong.ui.view.CustomViewPager

import java.util.Timer
import java.util.TimerTask

class GKWrongquestionMainActivity : BaseActivity() {
    /**
     * Posts a message with what = 1 to the handler on each timer run; it is cancelled in
     * onDestroy.
     */
    private var task: TimerTask? = null
    /**
     * getInitData fills these five fields from intent extras, turning each missing extra into an
     * empty string.
     */
    private var partnerId = ""
    private var sdkToken = ""
    private var soundKey = ""
    private var soundSecret = ""
    private var h5Url = ""
    /**
     * The constants serve as intent-extra and preference keys; the three vars are process-wide
     * state shared by every instance, and the last onCreate or initView to run overwrites them.
     */
    companion object {
        const val SOUND_KEY = "sound_key"
        const val SOUND_SECRET = "sound_secret"
        const val H5_URL = "h5_url"
        const val PARTNER_ID = "partner_id"
        const val cuoti_sdk_token = "cuoti_sdk_token"

        var tvTips: TextView? = null
        var grade: GradeBean? = null
        var subjectCount: SubjectCount? = null
    }
    @SuppressLint("SwitchIntDef")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.with(this).setColor(Color.parseColor("#ffffff")).init()
        // A missing key and a null value both send the user to login; a stored empty string passes
        // this check.
        if(!SPUtils.getInstance(this).contains(cuoti_sdk_token) || SPUtils.getInstance(this).getString(cuoti_sdk_token) == null){
            SPUtils.getInstance(this).put("is_login", false)
            Toast.makeText(this,"token验证失效",Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            // Returning here skips setContentView and everything after it, all of which needs the
            // layout and the token.
            return
        }
        setContentView(R.layout.cuoti_activity_main)
        // A stored value of 0 hides the main, my and scan items and swaps the scan icon; the
        // problem and study items stay visible.
        if(SPUtils.getInstance(this).getInt("cuoti_sdk_icon") == 0){
            findViewById<LinearLayout>(R.id.ll_item_main).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_item_my).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_item_saoma).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_item_saomao).setImageResource(R.drawable.cuoti_pasuo_2)
        }
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Registered here and removed in onDestroy, so the manager only holds activities that are
        // still alive.
        GKWrongquestionActivityManager.getInstance().addActivity(this)

        // The second Grade argument runs 1 to 12, from first grade through the final year of high
        // school; every entry passes 0 as the first argument.
        val gradeList = mutableListOf<Grade>()
        gradeList.add(Grade(0,1,"一年级" ))
        gradeList.add(Grade(0,2,"二年级"))
        gradeList.add(Grade(0,3,"三年级"))
        gradeList.add(Grade(0,4,"四年级"))
        gradeList.add(Grade(0,5,"五年级"))
        gradeList.add(Grade(0,6,"六年级"))
        gradeList.add(Grade(0,7,"初一"))
        gradeList.add(Grade(0,8,"初二"))
        gradeList.add(Grade(0,9,"初三"))
        gradeList.add(Grade(0,10,"高一"))
        gradeList.add(Grade(0,11,"高二"))
        gradeList.add(Grade(0,12,"高三"))
        grade = GradeBean(gradeList)

        // This must run after setContentView, because the view setup it triggers looks up views in
        // the layout.
        login()

        // TimerTask runs on the Timer's own thread, so it hands work to the handler rather than
        // touching views.
        task = object : TimerTask() {
            override fun run() {
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            }
        }
        // The first run comes after a 10000 ms delay, then one every 10000 ms.
        timer.schedule(task, 10000, 10000)
    }

    private fun getInitData() {
        if(intent != null){
            // Reads each extra twice; a null result becomes "", otherwise the value is kept, e.g.
            // a missing PARTNER_ID gives partnerId = "".
            partnerId = if(intent.getStringExtra(PARTNER_ID) == null) "" else intent.getStringExtra(PARTNER_ID)!!
            sdkToken = if(intent.getStringExtra(cuoti_sdk_token) == null) "" else intent.getStringExtra(cuoti_sdk_token)!!
            soundKey = if(intent.getStringExtra(SOUND_KEY) == null) "" else intent.getStringExtra(SOUND_KEY)!!
            soundSecret = if(intent.getStringExtra(SOUND_SECRET) == null) "" else intent.getStringExtra(SOUND_SECRET)!!
            h5Url = if(intent.getStringExtra(H5_URL) == null) "" else intent.getStringExtra(H5_URL)!!
        }
    }

    /**
     * userId is the token text before the first '.', e.g. "abc.def" gives "abc"; it is sent along
     * with the token and the stored grade id.
     */
    private fun login() {
        val sdktoken = SPUtils.getInstance(this).getString(cuoti_sdk_token)
        val userId = sdktoken.substring(0,sdktoken.indexOf("."))
        val  gradeId = SPUtils.getInstance(this).getInt("cuoti_grade_id")
        MainVM.updateUser(sdktoken,userId,gradeId,object :DesCallBack<Any>{
            override fun failed(e: Throwable) {
            }
            override fun success(success: Any) {

            }
        })
        // View setup does not wait for updateUser; the empty callbacks ignore its outcome.
        initView()
        onClick()
    }


    private fun initView() {
        // Publishes the tips view into the shared companion field.
        tvTips = findViewById(R.id.tv_cuotiben_tips)
        init()
    }

    private fun onClick() {
        CommonUtil.onTouchClick(findViewById<LinearLayout>(R.id.ll_item_main))
        CommonUtil.onTouchClick(findViewById<LinearLayout>(R.id.ll_item_my))
        CommonUtil.onTouchClick(findViewById<LinearLayout>(R.id.ll_item_problem))
        CommonUtil.onTouchClick(findViewById<LinearLayout>(R.id.ll_item_study))
        CommonUtil.onTouchClick(findViewById<LinearLayout>(R.id.ll_item_saoma))

        findViewById<LinearLayout>(R.id.ll_item_main).setOnClickListener {
            // Returns early when that page is already shown, so the bar icons are not reset
            // needlessly.
            if(findViewById<CustomViewPager>(R.id.view_pager)!!.currentItem == 0) return@setOnClickListener
            if (findViewById<CustomViewPager>(R.id.view_pager) != null) {
                findViewById<CustomViewPager>(R.id.view_pager).currentItem = 0
                switchViewBg(true)
            }
        }
        findViewById<LinearLayout>(R.id.ll_item_problem).setOnClickListener {
            // VIP users open MainActivity with a "url" extra; others get the VIP popup.
            if(CuotibenMyFragment.isVip()){
                val intent = Intent(this,MainActivity::class.java)
                intent.putExtra("url","https://www.app.example/p-work/students/selfexercise")//自主学练
                startActivity(intent)
            }else{
                addShoppingCart()
            }
        }
        findViewById<LinearLayout>(R.id.ll_item_study).setOnClickListener {
            if(CuotibenMyFragment.isVip()){
                val intent = Intent(this,MainActivity::class.java)
                intent.putExtra("url","https://www.app.example/p-cuotiben/knowledgestudy")// 知识梳理
                startActivity(intent)
            }else{
                addShoppingCart()
            }
        }
        findViewById<LinearLayout>(R.id.ll_item_my).setOnClickListener {
            if(findViewById<CustomViewPager>(R.id.view_pager)!!.currentItem == 1) return@setOnClickListener
            if (findViewById<CustomViewPager>(R.id.view_pager)  != null) {
                findViewById<CustomViewPager>(R.id.view_pager).currentItem = 1
                switchViewBg(false)
            }
        }
        findViewById<LinearLayout>(R.id.ll_item_saoma).setOnClickListener {
            // On permission grant this opens TakePhotoActivity; on denial a toast asks the user to
            // enable the camera in settings.
            PermissionUtils.launchCamera(this,
                    block = {
                        startActivity(Intent(this, TakePhotoActivity::class.java))
                    },
                    blockError = {
                        Toast.makeText(this,"权限获取失败，请您至设置里面打开相机权限",Toast.LENGTH_SHORT).show()
                    }
            )
        }
    }

    /**
     * 改变bottom_bar icon
     * true 是首页 false 是我的
     */
    private fun switchViewBg(flag: Boolean) {
        if(flag){
            findViewById<ImageView>(R.id.item_main_img).setImageResource(R.drawable.cuoti_main_on)
            findViewById<ImageView>(R.id.item_my_img).setImageResource(R.drawable.cuoti_my_off)
            findViewById<TextView>(R.id.item_main_text).setTextColor(resources.getColor(R.color.font_color))
            findViewById<TextView>(R.id.item_my_text).setTextColor(resources.getColor(R.color.font_gray))

        }else{
            findViewById<ImageView>(R.id.item_main_img).setImageResource(R.drawable.cuoti_main_off)
            findViewById<ImageView>(R.id.item_my_img).setImageResource(R.drawable.cuoti_my_on)
            findViewById<TextView>(R.id.item_main_text).setTextColor(resources.getColor(R.color.font_gray))
            findViewById<TextView>(R.id.item_my_text).setTextColor(resources.getColor(R.color.font_color))
        }
    }

    private fun init() {
        val viewPager = findViewById<CustomViewPager>(R.id.view_pager)
        setupViewPager(viewPager)
    }
    /**
     * 设置首页两个主要fragment
     */
    private fun setupViewPager(viewPager: CustomViewPager) {
        // Page order matters: index 0 is the main fragment and 1 the my fragment, which the click
        // handlers and onPageSelected rely on.
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(CuotibenMainFragment())
        adapter.addFragment(CuotibenMyFragment())
        // With swiping off, pages change only through bottom-bar taps, and those taps also call
        // switchViewBg, which keeps the bar icons matching the page.
        viewPager.setCanScroll(false)
        viewPager.adapter = adapter
        // With two pages, a limit of 1 keeps the unseen page alive.
        viewPager.offscreenPageLimit = 1
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Page 0 gets a white status bar and the other page gets yellow; both branches
                // reapply the light-status-bar flag.
                if(position != 0){
                    StatusBarUtils.with(this@GKWrongquestionMainActivity).setColor(Color.parseColor("#FAD741")).init()
                    this@GKWrongquestionMainActivity.window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }else{
                    StatusBarUtils.with(this@GKWrongquestionMainActivity).setColor(Color.parseColor("#ffffff")).init()
                    this@GKWrongquestionMainActivity.window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nulls the fragment-state entry after the superclass writes it, so a recreated activity
        // gets new pager fragments from setupViewPager.
        outState.putParcelable("android:support:fragments", null)
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = Handler {
        val loginStatus = WEApplication.loginStatus
        false
    }
    /**
     * Each activity instance gets its own Timer thread, which onDestroy shuts down.
     */
    private val timer: Timer = Timer()
    @SuppressLint("SwitchIntDef")
    override fun onDestroy() {
        super.onDestroy()
        // Pending messages are dropped first, then the task and the timer thread are stopped, so
        // no tick reaches a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        task?.cancel()
        timer.cancel()
        GKWrongquestionActivityManager.getInstance().removeActivity(this)
    }

    private fun checkLoginStatus(){
        // Sends the stored user id and auth token to MainVM; both callbacks leave the outcome
        // unused.
        MainVM.checkLoginStatus(SPUtils.getInstance(this).userId,SPUtils.getInstance(this).auth_token,object :DesCallBack<Any>{
            override fun failed(e: Throwable) {
            }
            override fun success(data: Any) {
            }
        })
    }
    private fun addShoppingCart() {
        // The popup button leads to jump2Vip.
        OpenVipPopup(this).setBtnClick {
            jump2Vip()
        } .showPopupWindow()
    }

    private fun jump2Vip() {
        val intent = Intent(this,MainActivity::class.java)
        val bundle = Bundle()
        // The "url" is passed through a Bundle, which ends up as the same intent extra that the
        // click handlers set directly.
        bundle.putString("url","https://www.app.example/cuotibenvip")
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
