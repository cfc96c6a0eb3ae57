/*
 * Plays course videos from a list of lessons and their sections. It builds a flat list from the
 * serialized CourseDetailsBean and shows it in a RecyclerView with two row types. It loads the
 * first section's video without playing it. Tapping another section moves the highlight
 * (nowClick/lastClick), records nowSectionId, then fetches and starts that section's video. Player
 * state is released on pause, and the back key goes to the player first.
 */
package com.nordeza.gkwrong.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.nordeza.gkwrong.BaseActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.adapter.BaseHolder
import com.nordeza.gkwrong.adapter.MoreBaseAdapter
import com.nordeza.gkwrong.pojo.CourseDetailsBean
import com.nordeza.gkwrong.pojo.CourseVideoBean
import com.nordeza.gkwrong.pojo.LessonListBean
import com.nordeza.gkwrong.requestNet.DesCallBack
import com.nordeza.gkwrong.requestNet.MainVM

import kotlinx.android.synthetic.main.activity_video_list.*

class VideoListPlayActivity : BaseActivity() {
    private var courseID = ""
    // Course poster URL, drawn as the player's poster image after each video loads.
    private var img: String = ""
    private var nowSectionId: String = ""
    private var lastClick = -1
    // Adapter position of the highlighted section. It starts at 1, the row right after the first
    // lesson header, which is the section loaded in onCreate.
    private var nowClick = 1
    private val list: MutableList<LessonListBean> = mutableListOf()
    var adapter:MoreBaseAdapter<LessonListBean>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 23) { //需要设置成全屏
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.activity_video_list)
        // Must run before initData, because initData only hands the list to the adapter when the
        // adapter already exists.
        initAdapter()
        val extras = intent.extras
        if (extras != null) {
            val bean = extras.getSerializable("bean") as CourseDetailsBean
            initData(bean)
            // Marks the first section as current, so a tap on its row is ignored instead of
            // reloading it.
            nowSectionId = bean.lesson[0].child[0].section_id
            // Type 0 only sets up the player; the user has to press play.
            requestVideoUrl(courseID, bean.lesson[0].child[0].section_id, bean.lesson[0].name, 0)
        }
        iv_back.setOnClickListener { finish() }
    }

    private fun initAdapter() {
        adapter = object : MoreBaseAdapter<LessonListBean>(this, 2) {
            // level "1" rows are lesson headers, the others are sections
            override fun getItemViewType(position: Int): Int {
                // The returned value indexes getLayoutId: 0 picks item_lesson_1 for headers and 1
                // picks item_lesson_2 for sections.
                return if ("1" != adapter!!.dataList[position].level) {
                    1
                } else {
                    0
                }
            }

            override fun getLayoutId(): IntArray {
                return intArrayOf(R.layout.item_lesson_1, R.layout.item_lesson_2)
            }

            override fun onBindItemHolder(holder: BaseHolder?, position: Int) {
                val bean = adapter!!.dataList[position]
                if ("1" == bean.level) {
                    holder!!.setText(R.id.item_tv, bean.name)
                } else {
                    holder!!.setText(R.id.item_tv, bean.section_name)
                    // Only the highlighted section is blue. Every other row is reset to grey,
                    // because recycled holders keep their old color.
                    if (nowClick == position) {
                        holder.getTextView(R.id.item_tv).setTextColor(Color.parseColor("#398FF9"));
                    } else {
                        holder.getTextView(R.id.item_tv).setTextColor(Color.parseColor("#333333"));
                    }

                    holder.setClickListener(R.id.item_ll) {
                        // Tapping the section that is already loaded does nothing.
                        if (nowSectionId == bean.section_id) {
                            return@setClickListener
                        }
                        // Both the new and the previous rows are rebound so the blue moves from
                        // one to the other.
                        lastClick = nowClick
                        nowClick = position
                        this.notifyItemChanged(nowClick)
                        if (lastClick != -1) {
                            this.notifyItemChanged(lastClick)
                        }
                        nowSectionId = bean.section_id
                        // Type 1 starts playback as soon as the URL arrives.
                        requestVideoUrl(courseID, bean.section_id, bean.section_name, 1)
                    }
                }
            }
        }
        rv_video.layoutManager = LinearLayoutManager(this)
        rv_video.adapter = adapter
    }

    private fun initData(bean: CourseDetailsBean) {
        courseID = bean.course.id.toString()
        img = bean.course.title_pic
        // Each header is followed directly by its own sections, so adapter positions follow the
        // lesson order.
        if (bean.lesson != null && bean.lesson.size > 0) {
            bean.lesson.forEach { it ->
                val header = LessonListBean()
                header.id = it.id.toString() + ""
                header.name = it.name
                header.level = "1"
                list.add(header)
                if (it.child != null) {
                    val size = it.child.size
                    for (i in 0 until size) {
                        val section = LessonListBean()
                        // Pads section numbers to two digits: i=0 gives "01", i=8 gives "09", i=9
                        // gives "10".
                        if (i < 9) {
                            section.num = "0" + (i + 1)
                        } else {
                            section.num = (i + 1).toString() + ""
                        }
                        section.resourceType = (it.child[i].resourceType)
                        section.has_question = (it.child[i].has_question)
                        section.unitTestAddress = (it.child[i].unitTestAddress)
                        section.section_name = (it.child[i].section_name)
                        section.section_id = (it.child[i].section_id)
                        section.free = (it.child[i].free)
                        section.studyProgress = (it.child[i].studyProgress)
                        section.resourceType = (it.child[i].resourceType)
                        section.commentSubjectKey = (it.child[i].commentSubjectKey)
                        section.level = "2"
                        list.add(section)
                    }
                }
            }
        }
        if (adapter != null) {
            adapter?.setDataList(list)
        }
    }

    // Only code "200" with a qiniuVideo list counts as success. The first entry's src is loaded,
    // and playback starts only when type is not 0. Other responses show the server's msg, and a
    // failed request shows a fixed toast.
    fun requestVideoUrl(courseId: String, sectionId: String, name: String, type: Int) {
        MainVM.requestVideoUrl(courseId, sectionId, object : DesCallBack<CourseVideoBean> {
            override fun success(any: CourseVideoBean) {
                if ("200" == any.code && any.resource.qiniuVideo != null) {

                    val src = any.resource.qiniuVideo[0].src
                    jzvdStd.setUp(src, name)
                    Glide.with(this@VideoListPlayActivity).load(img).into(jzvdStd.posterImageView)
                    if (type != 0) {
                        jzvdStd.startVideo()
                    }
                } else {
                    ToastUtils.showShort(any.msg)
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort("获取视频信息失败")
            }
        })
    }

    override fun onBackPressed() {
        // When Jzvd.backPress() returns true, the player has handled the key and the activity
        // stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops playback when the activity leaves the foreground.
        Jzvd.releaseAllVideos()
    }
}
