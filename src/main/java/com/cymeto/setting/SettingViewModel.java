/*
 * Settings view model that inherits LineViewModel's navigation and opens the same agreement page
 * as login through LoginViewModel.openAgreement.
 */
package com.cymeto.setting;

import com.cymeto.line.LineViewModel;
import com.cymeto.login.LoginViewModel;

/**
 * 设置页：gotoWorkBenchShift 继承自 LineViewModel
 */
public class SettingViewModel extends LineViewModel {

    public void gotoXy(String data) {
        LoginViewModel.openAgreement(this);
    }
}
