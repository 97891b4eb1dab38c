/*
 * Binds notice rows in a RecyclerView list and turns each row's action label into a link that
 * opens a detail web page. The list-wide noticeType picks the heading, icon and tip label for
 * every row. Each item's model, and for model 2000 its type, picks both the action label text and
 * size in convert and the web route opened when that label is tapped. Tapped routes are built into
 * a URL with the stored token and passed in a Bundle to SimpleFunctionActivity. Call setType
 * before the list is bound or refreshed, since convert reads noticeType on every bind.
 */
package com.cymeto.data_lib.widget.notice.adapter

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymeto.data_lib.DataApplication
import com.cymeto.data_lib.R
import com.cymeto.data_lib.UrlConfig
import com.cymeto.data_lib.bean.ErpRouterBean
import com.cymeto.data_lib.bean.MessageContent
import com.cymeto.data_lib.bean.NoticeInfo
import com.cymeto.data_lib.widget.funcation.SimpleFunctionActivity
import com.turam.base.BaseApplication
import com.turam.base.utils.GsonUtil
import com.turam.base.utils.SPUtils
import com.turam.base.widget.OnClickHelper

class NoticeAdapter(items: MutableList<NoticeInfo>) :
        BaseQuickAdapter<NoticeInfo, BaseViewHolder>(R.layout.item_notice_list, items) {
    /**
     * Shared by every row; null, or any value other than 1 to 4, makes convert set no heading,
     * icon or tip label.
     */
    var noticeType: Int? = null
    /**
     * Changing the type does not rebind rows already shown; the new value applies only to rows
     * bound afterwards.
     */
    fun setType(type: Int?) {
        noticeType = type
    }

    /**
     * Runs on each bind, including when a view holder is recycled, so every view it writes is set
     * again from the current item.
     */
    override fun convert(helper: BaseViewHolder, item: NoticeInfo) {
        helper.setText(R.id.time_tv, item.created_date)
        val gotoTv = helper.getView<TextView>(R.id.goto_tips_tv)
        when (noticeType) {
            1 -> {
                helper.setText(R.id.title_tv, "您有一份公文审批，请及时处理")
                helper.setImageResource(R.id.icon_tips, R.mipmap.gongzuo)
                helper.setText(R.id.notice_tips_tv, "待办提醒")
            }
            2 -> {
                helper.setText(R.id.title_tv, "您有一条到期提醒，请及时处理")
                helper.setText(R.id.notice_tips_tv, "到期提醒")
                helper.setImageResource(R.id.icon_tips, R.mipmap.icon3)
            }
            3 -> {
                helper.setText(R.id.title_tv, "您有一条系统消息，请及时处理")
                helper.setText(R.id.notice_tips_tv, "系统提醒")
                helper.setImageResource(R.id.icon_tips, R.mipmap.icon2)
            }
            4 -> {
                helper.setText(R.id.title_tv, "您有一条调度消息提醒，请及时处理")
                helper.setText(R.id.notice_tips_tv, "调度消息提醒")
                helper.setImageResource(R.id.icon_tips, R.mipmap.icon4)
            }
        }
        Log.e("NoticeAdapter","item: ${item.model}")
        helper.setText(R.id.content_tv, "${item.model} ${item.title}")
        // Chooses the action label. For the listed models the label follows item.approval at 14sp;
        // for example, model 1000 with approval 1 shows the approve label. Any other model, such
        // as 999, passes 2 to setTextContent, which falls to its else branch and shows the
        // not-supported message at 12sp.
        when (item.model) {
            30,40,1000,1010,1050 -> {
                setTextContent(gotoTv, item.approval)
                gotoTv.textSize = 14f

            }
            2000->{
                // Model 2000 gets an action label only when its type is 0; any other type shows
                // the not-supported message, matching the click handler, which opens nothing for
                // it.
                if (item.type==0){
                    setTextContent(gotoTv, item.approval)
                    gotoTv.textSize = 14f
                }else{
                    gotoTv.textSize = 12f
                    setTextContent(gotoTv, 2)
                }



            }
            105,20,21->{
                setTextContent(gotoTv, item.approval)
                gotoTv.textSize = 14f
            }
            10002->{
                setTextContent(gotoTv, item.approval)
                gotoTv.textSize = 14f
            }
            10003,10004->{
                setTextContent(gotoTv, item.approval)
                gotoTv.textSize = 14f
            }
            1060->{
                setTextContent(gotoTv, item.approval)
                gotoTv.textSize = 14f
            }
            1070->{
                setTextContent(gotoTv, item.approval)
                gotoTv.textSize = 14f
            }
            1100->{
                setTextContent(gotoTv, item.approval)
                gotoTv.textSize = 14f
            }
            1080,1200,1110,1120,1130,1140,1170,1180,1190,1150,1160,1090,1210,1360,1370,1380,1390->{
                setTextContent(gotoTv, item.approval)
                gotoTv.textSize = 14f
            }
            else -> {
                gotoTv.textSize = 12f
                setTextContent(gotoTv, 2)
            }
        }

        // The listener is set again on every bind, so the lambda always captures the item now
        // shown in this row rather than the one bound earlier.
        gotoTv.setOnClickListener {
            // While OnClickHelper.isFastClick() reports true, the tap is dropped and nothing
            // opens.
            if (OnClickHelper.isFastClick()) {
                return@setOnClickListener
            }
            try {
                val intent = Intent()
                val bundle = Bundle()
                // Many routes below take this bean as JSON; its only field set here is detail_id,
                // copied from object_id.
                val bean = ErpRouterBean()
                bean.detail_id = item.object_id
                // Reads the saved token, with an empty string as the default; a stored value that
                // is not a String makes the cast throw, which the catch below absorbs.
                val token = SPUtils.get(BaseApplication.getBaseApplication(), "TOKEN", "") as String
                item.detail_id = item.object_id
                val content = MessageContent()
                content.detail_id = item.detail_id
                // Each branch yields a route with its query string. Models 10 and 50, model 2000
                // with a non-zero type, and any model not listed return from the listener, so no
                // activity starts.
                val url = when (item.model) {

                    // This route takes the whole item serialized with GsonUtil, not the bean.
                    105 ->{
                        "wage?detaile=${GsonUtil.toJson(item)}"
                    }
                    10->{
                        return@setOnClickListener
                    }
                    // These routes take the content object, whose only field set here is
                    // detail_id, plus the model as type.
                    20,21 ->{
                        "Bus-ExaminationApproval?detaile=${GsonUtil.toJson(content)}&type=${item.model}"
                    }
                    // The id parameter takes object_id and the object_id parameter takes the
                    // model, as written.
                    22 -> {
                        "busDetails?name=记录&id=${item.object_id}&object_id=${item.model}"
                    }
                    // Models 30 and 40 open the same page and differ only in doc_type, 1 or 2.
                    30 -> {
                        "Document_Detaile?detail_id=${item.object_id}&doc_type=1"
                    }

                    40 -> {
                        "Document_Detaile?detail_id=${item.object_id}&doc_type=2"
                    }
                    50-> {
                        return@setOnClickListener
                    }
                    10002->{
                        "logDetails?detaile=${GsonUtil.toJson(item)}"
                    }
                    10003,10004->{
                        "integratedService-detail?id=${item.object_id}&object_id=${item.model}"
                    }
                    1000->{
                        "leave?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1010->{
                        "workOvertime?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1060->{
                        "onABusinessTrip?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1070->{
                        "workProcessDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1100->{
                        "Reimbursement-details?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1080->{
                        "application-Details?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1200->{
                        "workUnionProcessingDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1110->{
                        "workUnionProposalDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1120->{
                        "partyCommitteeProposalDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1130->{
                        "businessServeDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1140->{
                        "contractProcessDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1170->{
                        "enterpriseCertificateLendDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1180->{
                        "personnelFilesDetaile?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1190->{
                        "officialBusinessDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1150->{
                        "archivesBorrowingDetaile?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1160->{
                        "newsInformationDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1090->{
                        "projectBusinessDetaile?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1210->{
                        "costSpendingDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1360->{
                        "guildReimbursementFormDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1370->{
                        "workUnionContractProcessDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1380->{
                        "workMeetingMinutesDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    1390->{
                        "workWithdrawMoneyDetail?detaile=${GsonUtil.toJson(bean)}"
                    }
                    // Only type 0 opens carState, passing the whole item with type=1.
                    2000->{
                        if (item.type==0){
                            "carState?detaile=${GsonUtil.toJson(item)}&type=1"
                        }else{
                            return@setOnClickListener
                        }

                    }
                    1050->{
                        "routineDetails?detaile=${GsonUtil.toJson(content)}"
                    }

                    else -> {
                        return@setOnClickListener
                    }
                }
                // The page URL is the result of UrlConfig.getCommonUrl for the route, with the
                // token added as an access_token parameter.
                bundle.putString("WEBVIEW_URL", "${UrlConfig.getCommonUrl(url)}&access_token=${token}")
                intent.putExtra("bundle", bundle)
                intent.setClass(DataApplication.mContext, SimpleFunctionActivity::class.java)
                // The activity is started from DataApplication.mContext, not from this row's view.
                // When that context is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK to
                // start an activity from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                DataApplication.mContext.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * 0 去查看，1 去审批，其它值提示暂不支持手机端操作
     */
    fun setTextContent(textView: TextView, type: Int) {
        // Callers pass item.approval or the constant 2. Any value other than 0 or 1, including 2,
        // gives the not-supported message.
        when (type) {
            0 -> {
                textView.text = "去查看"

            }
            1 -> {
                textView.text = "去审批"

            }
            else -> {
                textView.text = "暂不支持手机端操作,请到网页管理端处理"
            }
        }
    }
}
