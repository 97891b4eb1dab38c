/*
 * Adapts home-page calls to the navigation methods of MenuViewModel and LineViewModel. The
 * overloads that take an Activity ignore it and pass either an empty JumpInfo or the given one.
 * Punch-clock and workbench jumps go through a private LineViewModel instance.
 */
package com.cymeto.main;

import android.app.Activity;

import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.widget.menu.MenuViewModel;
import com.cymeto.line.LineViewModel;

/**
 * 首页跳转：复用 MenuViewModel / LineViewModel 的跳转
 */
public class HomeViewModel extends MenuViewModel {

    // 只用到它的 intentByRouter 跳转，不需要生命周期
    private final LineViewModel lineViewModel = new LineViewModel();

    public void intentMap(Activity activity) {
        intentMap(new JumpInfo());
    }

    public void intentPlayBack(Activity activity) {
        intentPlayBack(new JumpInfo());
    }

    public void intentBusSketch() {
        intentBusSketch(new JumpInfo());
    }

    public void gotoAbnormalShift(Activity activity, JumpInfo jumpInfo) {
        gotoAbnormalShift(jumpInfo);
    }

    public void gotoPunchTheClock(JumpInfo jumpInfo) {
        lineViewModel.gotoPunchTheClock(jumpInfo);
    }

    public void gotoWorkBenchShift(JumpInfo jumpInfo) {
        lineViewModel.gotoWorkBenchShift(jumpInfo, null);
    }

    public void gotoNotice(Activity activity) {
        // Routes straight to the notice screen with no bundle.
        intentByRouter("/notice/NoticeActivity");
    }
}
