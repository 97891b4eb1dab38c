/*
 * Fetches one kind of notices using the saved TOKEN and publishes them through noticeList. The
 * kind is recorded in type only when an answer arrives. A failure only shows a toast, leaving
 * noticeList and type as they were.
 */
package com.cymeto.data_lib.widget.notice;

import androidx.lifecycle.MutableLiveData;

import com.cymeto.data_lib.bean.NoticeInfo;
import com.cymeto.data_lib.config.Url;
import com.turam.base.BaseApplication;
import com.turam.base.BaseViewModel;
import com.turam.base.http.HttpCallBack;
import com.turam.base.http.HttpEngine;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.SPUtils;
import com.turam.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the notices of one kind (1 待办提醒, 2 到期提醒, 3 系统提醒, 4 调度消息提醒).
 */
public class NoticeViewModel extends BaseViewModel {
    public MutableLiveData<List<NoticeInfo>> noticeList = new MutableLiveData<>();
    /** The kind of the last answer in noticeList. */
    public Integer type = 1;

    public void getNoticeList(int kind) {
        String token = (String) SPUtils.get(BaseApplication.getBaseApplication(), "TOKEN", "");
        // Example: kind 2 with token abc gives the notice list address followed by
        // ?type=2&access_token=abc.
        String url = Url.getInstance().API_ERPWEB_NOTICE_LIST + "?type=" + kind + "&access_token=" + token;
        HttpEngine.getInstance().request(1, url, null, new HttpCallBack<String>() {
            @Override
            public void success(String s) {
                // no data (or an empty answer) is an empty list
                List<NoticeInfo> list = new ArrayList<>();
                try {
                    // If parsing throws a RuntimeException, the catch below keeps the empty list,
                    // so the observer still receives a value.
                    NoticeListResponse answer = GsonUtil.gsonToBean(s, NoticeListResponse.class);
                    if (answer != null && answer.data != null) {
                        list = answer.data;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // type is assigned before setValue so observers reading it see this answer's kind.
                // setValue throws unless it is called on the main thread.
                type = kind;
                noticeList.setValue(list);
            }

            @Override
            public void fail(String code, String msg) {
                ToastUtils.showShort(BaseApplication.getBaseApplication(), msg);
            }
        });
    }

    /** The server's answer: {"code":200,"data":[...]}. */
    private static class NoticeListResponse {
        /**
         * Only data is declared, so the answer's code value is not checked here.
         */
        List<NoticeInfo> data;
    }
}
