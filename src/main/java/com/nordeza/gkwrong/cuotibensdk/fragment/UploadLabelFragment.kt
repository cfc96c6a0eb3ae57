/*
 * Builds the labelling step of a wrong-question upload. Chip-style lists let the user pick a
 * source, a reason and a subject, and a next button checks the choices and submits them. Each chip
 * click writes its choice straight into the static map UploadContentFragment.map, which must also
 * already hold contentUrl before submitting is allowed. Subjects and the source and reason options
 * come from two MainVM requests started at the end of initView; their callbacks refill the lists
 * the adapters were built on and then notify them. Submitting sends the whole map: success clears
 * it, opens the success screen and closes the host activity, while an API error with code 500
 * opens a VIP popup.
 */
package com.nordeza.gkwrong.cuotibensdk.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.nordeza.gkwrong.MainActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.base.BaseRecyclerAdapter
import com.nordeza.gkwrong.cuotibensdk.model.MoreOptionsBean
import com.nordeza.gkwrong.cuotibensdk.model.Reason
import com.nordeza.gkwrong.cuotibensdk.model.Source
import com.nordeza.gkwrong.cuotibensdk.model.SubjectCount
import com.nordeza.gkwrong.cuotibensdk.model.SubjectModel
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.requestNet.ApiException
import com.nordeza.gkwrong.cuotibensdk.ui.UploadSuccessActivity
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.cuotibensdk.ui.view.LoadingDialog
import com.nordeza.gkwrong.cuotibensdk.utils.view.OpenVipPopup
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM

import org.greenrobot.eventbus.EventBus

class UploadLabelFragment : Fragment() {


    companion object {
        /**
         * The lazy delegate creates one instance on first access and returns that same instance on
         * every later access.
         */
        val newInstance: UploadLabelFragment by lazy { UploadLabelFragment() }
    }

    private var questionAdapter: BaseRecyclerAdapter<String>? = null
    private var sourceAdapter: BaseRecyclerAdapter<Source>? = null
    private var masteryAdapter: BaseRecyclerAdapter<String>? = null
    private var reasonAdapter: BaseRecyclerAdapter<Reason>? = null
    private var subjectAdapter: BaseRecyclerAdapter<SubjectModel>? = null
    /**
     * Id of the last clicked reason chip; 0 is also the id a chip can carry, which is stored in
     * the map as "其他" rather than "0".
     */
    var wrongReasonId = 0
    /**
     * Id of the last clicked source chip, with the same 0 rule as wrongReasonId.
     */
    var wrongSourceId = 0
    private var questionList = mutableListOf<String>()
    private var sourceList = mutableListOf<Source>()
    private var masteryList = mutableListOf<String>()
    private var reasonList = mutableListOf<Reason>()
    private var mSubjectList = mutableListOf<SubjectModel>()
    /**
     * Names of the last clicked reason and source chips; they stay "" until a chip is clicked.
     */
    private var reasonName: String? = ""
    private var sourceName: String? = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent and not attached, so the fragment framework adds the returned
        // view to its container itself.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_upload_label, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView and onClick look views up through requireView, so they can run only after the
        // view exists, which is why they start here and not in onCreateView.
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    fun getMSubjectList(): MutableList<SubjectModel> {
        return mSubjectList
    }

    fun setMSubjectList(mSubjectList: MutableList<SubjectModel>) {
        this.mSubjectList = mSubjectList
    }

    /**
     * The subject request callback reaches the adapter and its list through these accessors rather
     * than through the fields directly.
     */
    fun getSubjectAdapter(): BaseRecyclerAdapter<SubjectModel>? {
        return subjectAdapter
    }

    fun setSubjectAdapter(subjectAdapter: BaseRecyclerAdapter<SubjectModel>?) {
        this.subjectAdapter = subjectAdapter
    }

    private fun initView() {
        // Wires the next button before any list is set up; the button reads only the shared map,
        // so it does not depend on the adapters.
        onClick()
        // Each list uses a wrapping row flexbox with vertical scrolling turned off, so chips flow
        // onto new lines and the list does not scroll by itself.
        val questionManager = object : FlexboxLayoutManager(activity, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val sourceManager =
            object : FlexboxLayoutManager(activity, FlexDirection.ROW, FlexWrap.WRAP) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        val masteryManager =
            object : FlexboxLayoutManager(activity, FlexDirection.ROW, FlexWrap.WRAP) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        val reasonManager =
            object : FlexboxLayoutManager(activity, FlexDirection.ROW, FlexWrap.WRAP) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        requireView().findViewById<RecyclerView>(R.id.label_select_question_rv).layoutManager = questionManager
        questionAdapter = object : BaseRecyclerAdapter<String>(questionList) {
            override fun convert(viewHolder: BaseVH, viewType: Int, data: String?, position: Int) {
            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.layout_item_subject
            }

        }
        requireView().findViewById<RecyclerView>(R.id.label_select_question_rv).adapter = questionAdapter
        requireView().findViewById<RecyclerView>(R.id.label_question_form_rv).layoutManager = sourceManager
        sourceAdapter = object : BaseRecyclerAdapter<Source>(sourceList) {
            override fun convert(viewHolder: BaseVH, viewType: Int, data: Source?, position: Int) {
                val tv_content = viewHolder.getView<TextView>(R.id.tv_item_subject)
                tv_content.text = data?.name
                // defItem of -1 means nothing is selected yet; rows are then left with the styling
                // from the item layout.
                if (defItem != -1) {
                    //当前条目被点击以后，走这个判断
                    if (defItem == position) {
                        tv_content.setBackgroundResource(R.drawable.cuoti_bg_login_button_select)
                        tv_content.setTextColor(activity?.resources!!.getColor(R.color.color_white))
                    } else {
                        tv_content.setBackgroundResource(R.drawable.cuoti_bg_login_button)
                        tv_content.setTextColor(activity?.resources!!.getColor(R.color.font_ff3333))
                    }
                }
                // The listener captures this bind's position and data; setDefSelect calls
                // notifyDataSetChanged, so every row is rebound and gets a fresh listener after
                // each click.
                viewHolder.itemView.setOnClickListener {
                    setDefSelect(position)
                    wrongSourceId = data!!.id
                    sourceName = data.name

                    // For example, clicking a source with id 0 stores "其他" under worngSourceId,
                    // while id 7 stores "7"; the name goes under worngSource either way.
                    if (wrongSourceId == 0) {
                        UploadContentFragment.map["worngSourceId"] = "其他"
                    } else {
                        UploadContentFragment.map["worngSourceId"] = data.id.toString()
                    }
                    UploadContentFragment.map["worngSource"] = data.name!!

                }
            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.layout_item_subject
            }

            // Redraws every row so the previous chip loses its highlight and only the row at
            // position shows the selected style.
            fun setDefSelect(position: Int) {
                this.defItem = position
                notifyDataSetChanged()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.label_question_form_rv).adapter = sourceAdapter
        requireView().findViewById<RecyclerView>(R.id.label_mastery_rv).layoutManager = masteryManager
        masteryAdapter = object : BaseRecyclerAdapter<String>(masteryList) {
            override fun convert(viewHolder: BaseVH, viewType: Int, data: String?, position: Int) {
            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.layout_item_subject
            }
        }
        requireView().findViewById<RecyclerView>(R.id.label_mastery_rv).adapter = masteryAdapter
        requireView().findViewById<RecyclerView>(R.id.label_wrong_reason_rv).layoutManager = reasonManager
        reasonAdapter = object : BaseRecyclerAdapter<Reason>(reasonList) {
            override fun convert(viewHolder: BaseVH, viewType: Int, data: Reason?, position: Int) {
                val tv_content = viewHolder.getView<TextView>(R.id.tv_item_subject)
                tv_content.text = data?.name
                if (defItem != -1) {
                    //当前条目被点击以后，走这个判断
                    if (defItem == position) {
                        tv_content.setBackgroundResource(R.drawable.cuoti_bg_login_button_select)
                        tv_content.setTextColor(activity?.resources!!.getColor(R.color.color_white))
                    } else {
                        tv_content.setBackgroundResource(R.drawable.cuoti_bg_login_button)
                        tv_content.setTextColor(activity?.resources!!.getColor(R.color.font_ff3333))
                    }
                }
                viewHolder.itemView.setOnClickListener {
                    setDefSelect(position)
                    // Same flow as the source chips, but it writes the worngReasonId and
                    // worngReason keys that the next button checks for.
                    wrongReasonId = data!!.id
                    reasonName = data.name
                    if (wrongReasonId == 0) {
                        UploadContentFragment.map["worngReasonId"] = "其他"
                    } else {
                        // For example, a reason with id 4 stores "4"; the check above already
                        // sends id 0 to "其他".
                        UploadContentFragment.map["worngReasonId"] = data?.id.toString()
                    }
                    UploadContentFragment.map["worngReason"] = data.name!!
                }
            }


            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.layout_item_subject
            }

            fun setDefSelect(position: Int) {
                this.defItem = position
                notifyDataSetChanged()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.label_wrong_reason_rv).adapter = reasonAdapter
        val manager = object : FlexboxLayoutManager(activity, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.upload_content_subject_rv).layoutManager = manager
        // Built on mSubjectList itself, so the subject callback must refill that same list in
        // place for the adapter to see the new items.
        subjectAdapter = object : BaseRecyclerAdapter<SubjectModel>(mSubjectList) {
            override fun convert(viewHolder: BaseVH, viewType: Int, data: SubjectModel?, position: Int) {
                val tv_content = viewHolder.getView<TextView>(R.id.tv_item_subject)
                tv_content.text = data?.name
                if (defItem != -1) {
                    //当前条目被点击以后，走这个判断
                    if (defItem == position) {
                        tv_content.setBackgroundResource(R.drawable.cuoti_bg_login_button_select)
                        tv_content.setTextColor(activity?.resources!!.getColor(R.color.color_white))
                    } else {
                        tv_content.setBackgroundResource(R.drawable.cuoti_bg_login_button)
                        tv_content.setTextColor(activity?.resources!!.getColor(R.color.font_ff3333))
                    }
                }
                viewHolder.itemView.setOnClickListener {
                    setDefSelect(position)
                    // The subject id is stored as text, so id 3 becomes "3"; only its presence
                    // under xueke is checked on submit.
                    UploadContentFragment.map["xueke"] = "" + data?.id
                }
            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.layout_item_subject
            }

            fun setDefSelect(position: Int) {
                this.defItem = position
                notifyDataSetChanged()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.upload_content_subject_rv).adapter = subjectAdapter

        // Turns off nested scrolling on the subject list so it does not scroll together with an
        // enclosing scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.upload_content_subject_rv).setNestedScrollingEnabled(false);

        // Both requests start only after every adapter is assigned, so their callbacks find
        // non-null adapters to notify.
        getGradesWithSubjects()

        requestFilterOptions()
    }

    /**
     * 获取全部学科
     */
    private fun getGradesWithSubjects() {
        // Sends the saved SDK token together with the fixed channel "nordeza"; the reply's
        // subjects replace the whole subject list.
        MainVM.getSubjectsCount(
            SPUtils.getInstance(activity).getString("cuoti_sdk_token"),
            "nordeza",
            object : DesCallBack<SubjectCount> {
                override fun success(any: SubjectCount) {
                    // Clears the selection first, so a highlighted position does not carry over to
                    // a different subject that now sits at that index.
                    getSubjectAdapter()?.defItem = -1;
                    getMSubjectList()?.clear()
                    getMSubjectList()?.addAll(any.subjects)
                    getSubjectAdapter()?.notifyDataSetChanged()
                    // The adapter is reassigned after notifyDataSetChanged, unless the user has left
                    // the screen and the view is gone.
                    view?.findViewById<RecyclerView>(R.id.upload_content_subject_rv)?.adapter = getSubjectAdapter()
                }

                override fun failed(e: Throwable) {
                    // On failure the list keeps its previous contents and only the error message
                    // is shown.
                    ToastUtils.showShort(e.message)
                }
            })
    }

    private fun onClick() {
        // Checks contentUrl, worngReasonId, worngSourceId and xueke in that order; the first
        // missing key shows its toast and stops, so only one hint is shown per tap.
        requireView().findViewById<TextView>(R.id.upload_label_next).setOnClickListener {
            if (!UploadContentFragment.map.containsKey("contentUrl")) {
                Toast.makeText(activity, "请上传错题图片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!UploadContentFragment.map.containsKey("worngReasonId")) {
                Toast.makeText(activity, "请选择错题原因", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!UploadContentFragment.map.containsKey("worngSourceId")) {
                Toast.makeText(activity, "请选择错题来源", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!UploadContentFragment.map.containsKey("xueke")) {
                Toast.makeText(activity, "请选择错题学科", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            UploadContentFragment.zhishidianId
            if (!UploadContentFragment.map.containsKey("answerUrl")) {
                // answerUrl is optional here: when absent it is filled with "1" so the key is
                // always sent.
                UploadContentFragment.map["answerUrl"] = "1"
            }
            // These three keys are overwritten with "0" on every submit, whatever value the map
            // held before.
            UploadContentFragment.map["contentNum"] = "0"
            UploadContentFragment.map["categoryId"] = "0"
            UploadContentFragment.map["daanNum"] = "0"
            // The dialog is dismissed in both callbacks, so it never stays up after the request
            // ends.
            val dialog = LoadingDialog(activity)
            dialog.show()
            MainVM.uploadWrongTopic(
                SPUtils.getInstance(activity).getString("cuoti_sdk_token"),
                SPUtils.getInstance(activity).getString("cuoti_sdk_channel"),
                UploadContentFragment.map,
                object : DesCallBack<Any> {
                    override fun success(any: Any) {
                        dialog.dismiss()
                        val intent = Intent(activity, UploadSuccessActivity::class.java)
                        // The map is cleared before the next screen starts, so a later upload
                        // begins with no leftover choices.
                        UploadContentFragment.map.clear()
                        startActivity(intent)
                        // Posted as a sticky event, so a subscriber that registers after this
                        // point still receives the last "upload_success".
                        EventBus.getDefault().postSticky("upload_success")
                        activity?.finish()
                    }

                    override fun failed(e: Throwable) {
                        dialog.dismiss()
                        // Only ApiException errors show a message; any other failure just closes
                        // the dialog with no feedback.
                        if (e is ApiException) {
                            ToastUtils.showShort(e.msg)
                            // Code 500 is treated as needing the VIP offer, so the popup appears
                            // on top of the error toast.
                            if (e.code == 500) {
                                addShoppingCart()
                            }
                        }
                    }
                })

        }
    }

    internal fun addShoppingCart() {
        // The popup's button opens MainActivity with the VIP page address in the "url" extra;
        // closing the popup without tapping it does nothing else.
        OpenVipPopup(activity).setBtnClick {
            val intent = Intent(activity, MainActivity::class.java)
            val mBundle = Bundle()
            mBundle.putString("url", "https://www.vip.example/cuotibenvip")
            intent.putExtras(mBundle)
            startActivity(intent)
        }.showPopupWindow()
    }

    private fun requestFilterOptions() {
        // Options are requested for the saved user id and the grade id stored under
        // cuoti_grade_id.
        MainVM.getReasonOrSourceList(SPUtils.getInstance(activity).getUserId(), SPUtils.getInstance(activity).getInt("cuoti_grade_id"), object : DesCallBack<MoreOptionsBean> {
            override fun success(any: MoreOptionsBean) {
                // Groups are matched by their exact name: "错误来源" fills the source list and "错误原因"
                // fills the reason list. Any other group is ignored, a null group list changes
                // nothing, and a group with null options empties its list.
                any.filterOptions?.forEach { bean ->
                    when (bean.name) {
                        "错误来源" -> { sourceList.clear(); sourceList.addAll(bean.options.orEmpty()); sourceAdapter?.notifyDataSetChanged() }
                        "错误原因" -> { reasonList.clear(); reasonList.addAll(bean.options.orEmpty()); reasonAdapter?.notifyDataSetChanged() }
                    }
                }
            }

            override fun failed(e: Throwable) {
                // A failed request leaves both option lists unchanged and only shows the error
                // message.
                ToastUtils.showShort(e.message)
            }
        })
    }

}
