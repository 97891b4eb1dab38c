/*
 * Notice list screen. initView builds the RecyclerView and adapter before initData starts
 * observing and requests kind 1, and addListener wires the four kind tabs. A tab click marks that
 * tab selected and asks the view model for its kind. The observer then hands the view model's type
 * and list to the adapter.
 */
package com.cymeto.data_lib.widget.notice;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymeto.data_lib.R;
import com.cymeto.data_lib.widget.notice.adapter.NoticeAdapter;
import com.turam.base.BaseActivity;

import java.util.ArrayList;

/**
 * The notice list: four kinds, the chosen kind's notices shown by NoticeAdapter.
 */
public class NoticeActivity extends BaseActivity<NoticeViewModel> {
    /**
     * Order matters: index i is kind i + 1, so the third id requests kind 3.
     */
    private static final int[] KIND_IDS = {R.id.notice_kind1_tv, R.id.notice_kind2_tv,
            R.id.notice_kind3_tv, R.id.notice_kind4_tv};
    private NoticeAdapter adapter;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.notice_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoticeAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        viewModel.noticeList.observe(this, list -> {
            // viewModel.type is set just before the list, so it holds the kind of the answer being
            // delivered and each list is rendered with its own kind.
            adapter.setType(viewModel.type);
            adapter.setList(list);
        });
        chooseKind(1);
    }

    @Override
    protected void addListener() {
        for (int id : KIND_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onViewClick(View view) {
        for (int i = 0; i < KIND_IDS.length; i++) {
            if (view.getId() == KIND_IDS[i]) {
                chooseKind(i + 1);
            }
        }
    }

    private void chooseKind(int kind) {
        for (int i = 0; i < KIND_IDS.length; i++) {
            findViewById(KIND_IDS[i]).setSelected(i + 1 == kind);
        }
        viewModel.getNoticeList(kind);
    }
}
