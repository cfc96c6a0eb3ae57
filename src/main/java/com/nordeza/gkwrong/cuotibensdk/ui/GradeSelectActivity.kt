/*
 * Lets the user pick a grade from a two-column grid and saves that choice on the server and on the
 * device. The grade list is read from a static holder that depends on MyApp.nowSelect, and the
 * current grade comes in through the intent. Tapping a grade sends two server updates, both keyed
 * by a user id taken from the stored token. Only the updateUser success path saves the choice,
 * tells other screens through a sticky EventBus event and the refresh listener, and closes the
 * screen.
 */
package com.nordeza.gkwrong.cuotibensdk.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordeza.gkwrong.BaseActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionMainActivity
import com.nordeza.gkwrong.cuotibensdk.MyApp
import com.nordeza.gkwrong.cuotibensdk.base.BaseRecyclerAdapter
import com.nordeza.gkwrong.cuotibensdk.fragment.MainFragment
import com.nordeza.gkwrong.cuotibensdk.model.Grade
import com.nordeza.gkwrong.cuotibensdk.model.MessageEvent
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.cuotibensdk.ui.view.LoadingDialog
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionDataFactory
import org.greenrobot.eventbus.EventBus

class GradeSelectActivity : BaseActivity() {
    /**
     * Index of the grid item that shows the check mark, or -1 for none; a grade id of 3 marks the
     * third item.
     */
    var pos = -1
    /**
     * Stays null when the grade list is null or empty, and then the grid has no adapter.
     */
    var adapter: BaseRecyclerAdapter<Grade>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grade_select)
        if (intent != null) {
            // Turn the stored grade id into the index of the selected list item
            pos = if (intent.getIntExtra("cuoti_grade_id", -1) != -1) intent.getIntExtra("cuoti_grade_id", -1) - 1 else -1
            findViewById<TextView>(R.id.top_title_select).text = intent.getStringExtra("cuoti_grade_name")
        }
        findViewById<TextView>(R.id.top_title).text = "选择年级"
        findViewById<ImageView>(R.id.top_back).setOnClickListener {
            finish()
        }
        // setCompoundDrawables uses the bounds already set on the drawable, so without setBounds
        // the arrow would have no size and not appear.
        val drawable = resources.getDrawable(R.mipmap.select_bottom)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<TextView>(R.id.top_title_select).setCompoundDrawables(null, null, drawable, null)
        initView()
    }

    private fun initView() {
        // The !! throws if the chosen static holder has not been filled yet.
        val grades: MutableList<Grade>? = if (MyApp.nowSelect == 1) {
            GKWrongquestionMainActivity.grade!!.grades
        } else {
            MainFragment.grade!!.grades
        }
        if (grades != null && grades.size > 0) {
            adapter = object : BaseRecyclerAdapter<Grade>(grades) {
                override fun getItemLayoutId(viewType: Int): Int {
                    return R.layout.item_grade_select
                }

                override fun convert(viewHolder: BaseVH, viewType: Int, data: Grade?, position: Int) {
                    viewHolder.getView<TextView>(R.id.item_grade_name).text = data?.name
                    // Only the item at pos gets the check mark; other items keep whatever
                    // visibility the layout gives them.
                    if (pos >= 0 && position == pos) {
                        viewHolder.getView<ImageView>(R.id.item_grade_yes).visibility = View.VISIBLE
                    }
                    viewHolder.itemView.setOnClickListener {
                        requestSelectGrade(data!!)
                    }
                }
            }
            val manager = GridLayoutManager(this, 2)
            findViewById<RecyclerView>(R.id.select_grade_rv).layoutManager = manager
            findViewById<RecyclerView>(R.id.select_grade_rv).adapter = adapter
        }
    }

    /**
     * Each tap shows a new loading dialog and starts both requests, so repeated taps send repeated
     * updates.
     */
    internal fun requestSelectGrade(data: Grade) {
        val token: String = SPUtils.getInstance(this@GradeSelectActivity).getString("cuoti_sdk_token")
        // Only the updateApi3User callbacks dismiss this dialog; the result of updateUser does
        // not.
        val loadingDialog =  LoadingDialog(this)
        loadingDialog.show()


        // The user id is the token's text before the first dot; "abc.def" gives "abc". A token
        // without a dot makes indexOf return -1, and substring then throws.
        val userId = token.substring(0, token.indexOf("."))
        // Runs alongside updateUser with no ordering between them; a failure here shows its
        // message but does not stop the other update.
        MainVM.updateApi3User(token, userId, data!!.id, object : DesCallBack<Any>{
            override fun success(any: Any) {
                loadingDialog.dismiss()
            }
            override fun failed(e: Throwable) {
                Toast.makeText(this@GradeSelectActivity,e.message,Toast.LENGTH_SHORT).show()
                loadingDialog.dismiss()
            }
        })
        // Only a success here stores the new grade and closes the screen; a failure is silent and
        // leaves the screen open.
        MainVM.updateUser(token, userId, data!!.id, object : DesCallBack<Any> {
            override fun success(any: Any) {
                // Sticky, so subscribers that register after this post still receive the new
                // grade.
                EventBus.getDefault().postSticky(MessageEvent(data!!.name, data!!.id, 100))
                SPUtils.getInstance(this@GradeSelectActivity).put("cuoti_grade_id", data!!.id)
                SPUtils.getInstance(this@GradeSelectActivity).put("cuoti_grade_name", data!!.name)
                finish()
                GKWrongquestionDataFactory.getInstance().notifyGKWrongquestionRefreshListener()
            }

            override fun failed(e: Throwable) {
            }
        })
    }
}
