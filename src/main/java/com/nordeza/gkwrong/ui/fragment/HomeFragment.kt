/*
 * Shows the home screen's greeting, banner, clock-in count, today's study time, study totals and
 * current book, all taken from one request built by requestMainData. Each request sends the same
 * query document holding every operation, and the operation name picks which one runs and how the
 * reply is handled. setData fills the views and sets isSuccess. That flag gates the reload in
 * onResume and the study-time uploads fired by the shared timer. The timer starts in onStart and
 * is cancelled in onPause and onDestroy. Clock-in runs from the card button or from popup type 1.
 */
package com.nordeza.gkwrong.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.nordeza.gkwrong.LoginActivity
import com.nordeza.gkwrong.MainActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.WEApplication
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.pojo.BaseKouyuJson
import com.nordeza.gkwrong.pojo.KouyuMainBean
import com.nordeza.gkwrong.pojo.KouyuMainRequestBean
import com.nordeza.gkwrong.requestNet.DesCallBack
import com.nordeza.gkwrong.requestNet.MainVM
import com.nordeza.gkwrong.utils.Api
import com.nordeza.gkwrong.utils.CountDownStudyTimerUtils
import com.nordeza.gkwrong.utils.GlideImageLoader
import com.nordeza.gkwrong.view.GlideRoundTransform
import com.nordeza.gkwrong.view.LoadingDialog
import com.nordeza.gkwrong.view.SizeLabel
import com.nordeza.gkwrong.view.popup.OpenCardPopup
import com.youth.banner.Banner

class HomeFragment : BaseNavFragment(), View.OnClickListener {

    /**
     * Clock-in count from the last home load. After a successful clock-in the screen shows this
     * plus one instead of reloading.
     */
    private var studyDay = 0
    private var loading: LoadingDialog? = null
    /**
     * Set to true as soon as a home reply reaches setData, even if the view is already gone. Until
     * then, onResume does not reload and the timer callback does not upload.
     */
    private var isSuccess = false

    override fun initData() {

    }

    /**
     * Listeners are attached through requireView() rather than the passed view, so this relies on
     * the fragment's view already existing. The first home load starts here.
     */
    override fun initView(view: View?) {
        if (view != null) {
            requireView().findViewById<Button>(R.id.btn_open_card).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_more_book).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_select_book).setOnClickListener(this)
            requireView().findViewById<ConstraintLayout>(R.id.cl_book_info)
                .setOnClickListener(this)

            requestMainData("indexGetGreetings")
        }
    }

    /**
     * Refreshes the home data on return to the screen, but only after an earlier load has reached
     * setData.
     */
    override fun onResume() {
        super.onResume()
        if (isSuccess) {
            requestMainData("indexGetGreetings")
        }
    }

    override fun setRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The callback given to setTime uploads study time only after a home load has reached
        // setData. The timer is a shared instance, so cancelling it in onPause and onDestroy stops
        // this fragment's uploads.
        CountDownStudyTimerUtils.getInstance().setTime {
            if (isSuccess) {
                requestMainData("operationUpStudyTime")
            }
        }.startTime()
    }

    private fun requestMainData(name: String) {
        // Study-time uploads run in the background without a loading dialog. Every other operation
        // shows one.
        if (name != "operationUpStudyTime") {
            showLoading()
        }
        // The stored student cookie is passed as the token for every operation.
        val token =
            SPUtils.getInstance(activity?.applicationContext).getString("cookieStudent")

        var bean = KouyuMainRequestBean()
        bean.operationName = name
        // The literal holds backslash-n pairs, not newlines, and replace turns each pair into a
        // real newline. The same text is sent for every call, holding one query and two mutations.
        // operationName selects which of them the server runs.
        bean.query =
            "query indexGetGreetings {\\n  indexGetGreetings\\n  indexGetBanner\\n  indexGetClockInRecordInfo\\n  indexGetTodayStudyTime\\n  indexGetTodayStudyStatistics\\n   exerciseCurStudySyncBook { \\n id \\n unit \\n pic \\n unit_id \\n period \\n \\n wordsCount \\n sentenceCount \\n rolePlayCount \\n userHave \\n material { \\n materials \\n } \\n } \\n} mutation operationClockIn {\\n operationClockIn \\n} mutation operationUpStudyTime {\\n operationUpStudyTime \\n} \\n"
                .replace("\\n", "\n")
        bean.variables = KouyuMainRequestBean.VariablesBean()

        MainVM.getKouyuMainData(
            token,
            bean,
            object : DesCallBack<BaseKouyuJson<KouyuMainBean>> {
                override fun success(any: BaseKouyuJson<KouyuMainBean>) {
                    // Any error in the reply is handled as a lost session. The first message is
                    // toasted, LoginActivity is started and activityClear is called on the
                    // application. The loading dialog is not dismissed on this path.
                    if (any.errors != null) {
                        ToastUtils.showShort(any.errors[0].message)
                        val intent = Intent(activity, LoginActivity::class.java)
                        startActivity(intent)
                        WEApplication.getInstance().activityClear()
                    } else if (any.data is KouyuMainBean) {
                        // Only the home load and clock-in change the screen. The other names only
                        // reach the dismissLoading call below.
                        when (name) {
                            "indexGetGreetings" -> {//主页
                                setData(any.data)
                            }

                            "indexGetTodayStudyTime" -> {//当前学习进度

                            }
                            "operationClockIn" -> {//签到
                                // Updates the count locally, so a count of 6 shows 7, and hides
                                // the clock-in button.
                                view?.findViewById<TextView>(R.id.tv_card_day)?.text =
                                    "${studyDay + 1}"
                                view?.findViewById<Button>(R.id.btn_open_card)?.visibility =
                                    View.GONE
                            }
                            "operationUpStudyTime" -> {//刷新学习进度

                            }
                        }
                        dismissLoading()
                    }
                }

                override fun failed(e: Throwable) {
                    dismissLoading()
                }
            })
    }

    private fun setData(data: KouyuMainBean) {
        isSuccess = true
        // Stops if the view has been destroyed, since every step below looks up views.
        if (view?.findViewById<TextView>(R.id.tv_hello_name) == null) {
            return
        }
        requireView().findViewById<TextView>(R.id.tv_hello_name).text = data.indexGetGreetings

        //设置轮播图
        val images = mutableListOf<String>()
        if (data.indexGetBanner != null) {
            // URLs are added in the same order as indexGetBanner, so a click position indexes
            // straight back into that list.
            for (i in 0 until data.indexGetBanner.size) {
                images.add(data.indexGetBanner[i].url)
            }
        }
        requireView().findViewById<Banner>(R.id.banner).setImages(images)
            .setImageLoader(GlideImageLoader()).start()
        // A banner opens MainActivity with its link as the "url" extra only when the banner has a
        // clicklink.
        requireView().findViewById<Banner>(R.id.banner).setOnBannerListener { position ->
            if (data.indexGetBanner[position].clicklink != null) {
                val intent = Intent(activity, MainActivity::class.java)
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    data.indexGetBanner[position].clicklink
                )
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }


        //设置打卡信息
        requireView().findViewById<TextView>(R.id.tv_card_day).text =
            data.indexGetClockInRecordInfo.clockInCount.toString()
        studyDay = data.indexGetClockInRecordInfo.clockInCount
        // When the server asks for a clock-in, both reminder flags are written as false and popup
        // type 1 is shown. Writing the flags is what makes the contains checks below pass.
        if (data.indexGetTodayStudyTime.isIsAlterClockIn) {
            SPUtils.getInstance(activity).put("isAlterRest", false)
            SPUtils.getInstance(activity).put("isAlterToDayFinish", false)
            requireView().findViewById<Button>(R.id.btn_open_card).visibility = View.VISIBLE
            setOpenCard(1)
        }
        // The rest popup shows only when the stored flag exists and is false and the server asks
        // for it. Its button stores true, so it stays hidden until a later clock-in prompt resets
        // the flag.
        if (SPUtils.getInstance(activity).contains("isAlterRest") &&
            !SPUtils.getInstance(activity).getBoolean("isAlterRest") &&
            data.indexGetTodayStudyTime.isIsAlterRest
        ) {
            setOpenCard(2)
        }
        // The finished-for-today popup follows the same rule as the rest popup, using its own
        // flag.
        if (SPUtils.getInstance(activity).contains("isAlterToDayFinish") &&
            !SPUtils.getInstance(activity).getBoolean("isAlterToDayFinish") &&
            data.indexGetTodayStudyTime.isIsAlterToDayFinish) {
            setOpenCard(3)
        }

        //设置学习时间及进度
        requireView().findViewById<TextView>(R.id.tv_study_time).text =
            data.indexGetTodayStudyTime.alreadyStudyMinuteNum.toString()
        // Shown beside the minutes studied, for example "/30min".
        requireView().findViewById<TextView>(R.id.tv_study_sum_time).text =
            "/" + data.indexGetTodayStudyTime.totalNeedStudyMinuteNum + "min"
        // Whole-number percent, truncated: 15 of 20 minutes gives 15 * 100 / 20 = 75. A day
        // that needs no study is full.
        requireView().findViewById<ProgressBar>(R.id.progress_time).progress =
            if (data.indexGetTodayStudyTime.totalNeedStudyMinuteNum == 0) 100
            else (data.indexGetTodayStudyTime.alreadyStudyMinuteNum * 100 /
                    data.indexGetTodayStudyTime.totalNeedStudyMinuteNum).toString()
                .toInt()
        requireView().findViewById<TextView>(R.id.tv_study_tips).text =
            data.indexGetTodayStudyTime.statusText

        //学习统计
        requireView().findViewById<TextView>(R.id.tv_word_sum).text =
            Html.fromHtml(
                "<font color='#5F79F5'><size>" + data.indexGetTodayStudyStatistics.wordsNum + "</size></font>个",
                null,
                SizeLabel(24)
            )
        // Like the word and role counters, the count is wrapped in a font colour and a custom size
        // tag, with SizeLabel(24) as the tag handler given to Html.fromHtml. The colour differs
        // per counter.
        requireView().findViewById<TextView>(R.id.tv_sentence_sum).text =
            Html.fromHtml(
                "<font color='#30AE78'><size>" + data.indexGetTodayStudyStatistics.sentenceNum + "</size></font>个",
                null,
                SizeLabel(24)
            )

        requireView().findViewById<TextView>(R.id.tv_role_sum).text =
            Html.fromHtml(
                "<font color='#F14D4D'><size>" + data.indexGetTodayStudyStatistics.rolePlayNum + "</size></font>个",
                null,
                SizeLabel(24)
            )

        //书籍信息
        if (data.exerciseCurStudySyncBook != null) {
            // A current book shows its info card and hides the select-book prompt. Without one,
            // the visibilities are swapped.
            requireView().findViewById<ConstraintLayout>(R.id.cl_book_info).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_select_book).visibility = View.GONE

            // The cover is cached on disk with DiskCacheStrategy.ALL and transformed by
            // GlideRoundTransform(8) before it is shown.
            Glide.with(this)
                .load(data.exerciseCurStudySyncBook.pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions().transform(GlideRoundTransform(8)))
                .into(requireView().findViewById<ImageView>(R.id.iv_book))
            requireView().findViewById<TextView>(R.id.tv_book_name).text =
                data.exerciseCurStudySyncBook.unit
            requireView().findViewById<TextView>(R.id.tv_book_version).text =
                data.exerciseCurStudySyncBook.material.materials
            // Each count fills the format argument of its string resource.
            requireView().findViewById<TextView>(R.id.tv_book_word).text =
                getString(R.string.word_num, data.exerciseCurStudySyncBook.wordsCount)
            requireView().findViewById<TextView>(R.id.tv_book_sentence).text =
                getString(R.string.word_sentence, data.exerciseCurStudySyncBook.sentenceCount)
            requireView().findViewById<TextView>(R.id.tv_book_role).text =
                getString(R.string.word_role, data.exerciseCurStudySyncBook.rolePlayCount)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_select_book).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_book_info).visibility =
                View.GONE
        }
    }

    /**
     * The popup type decides what its button does. Type 1 requests a clock-in. Types 2 and 3 store
     * their reminder flag as true so the same reminder is not shown again until type 1 resets it.
     */
    private fun setOpenCard(i: Int) {
        OpenCardPopup(activity, i).setBtnClick {
            when (i) {
                1 -> {
                    requestMainData("operationClockIn")
                }
                2 -> {
                    SPUtils.getInstance(activity).put("isAlterRest", true)
                    dismissLoading()
                }
                3 -> {
                    SPUtils.getInstance(activity)
                        .put("isAlterToDayFinish", true)
                    dismissLoading()
                }
            }
        }
            .showPopupWindow()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both book links open MainActivity with URL_MORE_BOOK as the "url" extra.
            R.id.tv_more_book, R.id.tv_select_book -> {
                val intent = Intent(activity, MainActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", Api.URL_MORE_BOOK)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            // The book card opens MainActivity with URL_BOOK instead.
            R.id.cl_book_info -> {
                val intent = Intent(activity, MainActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", Api.URL_BOOK)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            // Clocks in directly, without the popup.
            R.id.btn_open_card -> {
                requestMainData("operationClockIn")
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The timer is also cancelled here in case the fragment is destroyed without going through
        // onPause.
        CountDownStudyTimerUtils.getInstance().cancelTime()
    }

    override fun onPause() {
        super.onPause()
        // Stops uploads while the screen is not in front. onStart starts the timer again.
        CountDownStudyTimerUtils.getInstance().cancelTime()
    }
}
