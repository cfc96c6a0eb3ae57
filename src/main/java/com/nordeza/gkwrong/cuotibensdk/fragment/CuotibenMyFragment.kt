package com.nordeza.gkwrong.cuotibensdk.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.nordeza.gkwrong.MainActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.SettingActivity
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionDataFactory
import com.nordeza.gkwrong.cuotibensdk.model.InfoBean
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM

/**
 * The notebook's "my" tab: the user, the grade and the notebook membership, with the membership
 * page and the calling app's settings (the app's own without a caller). Each showing asks the
 * server for the user's name and the membership (requestIsVip); isVip() answers from the last
 * reply and stays false until one says so.
 */
class CuotibenMyFragment : Fragment() {

    companion object {
        /** The product whose membership opens the problem and study tabs. */
        const val PRODUCT_CODE = "cuotiben"
        const val VIP_URL = "https://www.app.example/cuotibenvip"

        private var vip = false

        fun isVip(): Boolean = vip

        val newInstance: CuotibenMyFragment? by lazy { CuotibenMyFragment() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cuotiben_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.ll_my_vip).setOnClickListener {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("url", VIP_URL)
            startActivity(intent)
        }
        view.findViewById<LinearLayout>(R.id.ll_my_setting).setOnClickListener {
            // In the app's own flow no calling app listens, so the app's settings open.
            if (!GKWrongquestionDataFactory.getInstance().notifyGKWrongquestionSettingListener(activity)) {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        refresh()
    }

    /** The notebook's pager shows this tab without starting it again. */
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) refresh()
    }

    /** Shows the stored grade and the current user's name again and asks for the membership. */
    fun refresh() {
        val root = view ?: return
        val sp = SPUtils.getInstance(activity)
        root.findViewById<TextView>(R.id.tv_my_grade).text = sp.getString("cuoti_grade_name")
        MainVM.getUserInfo(sp.getString("cuoti_sdk_token"), "nordeza", object : DesCallBack<InfoBean> {
            override fun success(any: InfoBean) {
                root.findViewById<TextView>(R.id.tv_my_name).text = any.user.nickname
            }

            override fun failed(e: Throwable) {
            }
        })
        MainVM.requestIsVip(PRODUCT_CODE, object : DesCallBack<Any> {
            override fun success(any: Any) {
                vip = true
                showVip()
            }

            override fun failed(e: Throwable) {
                vip = false
                showVip()
            }
        })
    }

    private fun showVip() {
        view?.findViewById<TextView>(R.id.tv_my_vip)?.setText(if (vip) R.string.cuoti_vip_on else R.string.cuoti_vip_off)
    }
}
