/*
 * Bus-page navigation entries that take only a user and forward to the inherited overloads with a
 * newly built JumpInfo. The parent therefore always receives a non-null jump object, but its
 * title, path and parameter are all null. intentMileageStatistics passes its own jump info and
 * user straight through.
 */
package com.cymeto.bus;

import android.content.Context;

import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.line.LineViewModel;

/**
 * 公交页跳转：没有 JumpInfo 的入口交给 LineViewModel 的同名方法
 */
public class BusViewModel extends LineViewModel {

    public void intentStationRouter(UserInfo userInfo) {
        intentStationRouter(new JumpInfo(), userInfo);
    }

    public void intentMenu(UserInfo userInfo) {
        intentMenu(new JumpInfo(), userInfo);
    }

    public void intentMap(UserInfo userInfo) {
        intentMap(new JumpInfo(), userInfo);
    }

    public void intentPlayBack(UserInfo userInfo) {
        intentPlayBack(new JumpInfo(), userInfo);
    }

    public void intentBusSketch(UserInfo userInfo) {
        intentBusSketch(new JumpInfo(), userInfo);
    }

    public void intentMileageStatistics(Context context, JumpInfo jumpInfo, UserInfo userInfo) {
        intentMileageStatistics(jumpInfo, userInfo);
    }
}
