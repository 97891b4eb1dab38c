/*
 * Lists the current IM user's conversations in a plain ListView, one simple_list_item_1 row each,
 * and shows chat_empty_tv when the list is empty. The list loads when the view is created and
 * again whenever MainActivity calls onMainThread.
 */
package com.pingyang.im.ui.conversation.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cymeto.data_lib.event.RefreshConversationEvent;
import com.cymeto.dispatch.R;

import cn.jpush.im.android.api.JMessageClient;

/**
 * 消息页：当前登录用户的会话列表
 */
public class ChatFragment extends Fragment {

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        mListView = view.findViewById(R.id.chat_list_lv);
        mListView.setEmptyView(view.findViewById(R.id.chat_empty_tv));
        loadConversations();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes refresh calls do nothing until a new view is created.
        mListView = null;
    }

    /**
     * MainActivity 直接调用；视图未创建时不处理，创建视图时会加载
     */
    public void onMainThread(RefreshConversationEvent event) {
        loadConversations();
    }

    private void loadConversations() {
        if (mListView != null) {
            // Each row shows the conversation's toString text. Every refresh builds a fresh
            // adapter from the current list instead of updating the old one.
            mListView.setAdapter(new ArrayAdapter<>(mListView.getContext(),
                    android.R.layout.simple_list_item_1, JMessageClient.getConversationList()));
        }
    }
}
