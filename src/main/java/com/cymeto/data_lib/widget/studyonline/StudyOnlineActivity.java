package com.cymeto.data_lib.widget.studyonline;

import com.cymeto.data_lib.widget.funcation.SimpleFunctionActivity;

/**
 * The study page: the same web screen as SimpleFunctionActivity.
 */
public class StudyOnlineActivity extends SimpleFunctionActivity {

    @Override
    protected void initView() {
        // LineViewModel.gotoStudy also starts this screen directly, with the values as plain extras.
        if (getIntent().getBundleExtra("bundle") == null) {
            getIntent().putExtra("bundle", getIntent().getExtras());
        }
        super.initView();
    }
}
