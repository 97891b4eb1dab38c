package com.cymeto.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.widget.funcation.SimpleFunctionActivity;
import com.cymeto.data_lib.widget.menu.MenuActivity;
import com.cymeto.data_lib.widget.sketch.BusSketchActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bus page, not in the main pager: any activity can host it. */
@RunWith(RobolectricTestRunner.class)
public class BusFragmentTest {
    @Test
    public void hostedBusPageLoadsAndRoutesItsJumps() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BusFragment bus = new BusFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bus).commitNow();
        bus.loadH5();
        BridgeWebView page = bus.requireView().findViewById(R.id.ds_webview_main);
        assertEquals(UrlConfig.getUrlBus(), shadowOf(page).getLastLoadedUrl());
        Object[][] jumps = {{"地图监控", MenuActivity.class, UrlConfig.getUrlMapMonitoring()},
                {"行车示意图", BusSketchActivity.class, UrlConfig.getUrlBusSketch()},
                {"班次管理", SimpleFunctionActivity.class, UrlConfig.getCommonUrl("shift")}};
        for (Object[] jump : jumps) {
            String path = jump[0].equals("班次管理") ? "shift" : "";
            Pages.call(page, "native_pushNextVC", "{\"subTitle\":\"" + jump[0] + "\",\"path\":\"" + path + "\"}");
            Intent next = Pages.started();
            assertEquals(((Class<?>) jump[1]).getName(), ApplicationProvider.getApplicationContext()
                    .getPackageManager().resolveActivity(next, 0).activityInfo.name);
            assertEquals(jump[2], next.getBundleExtra("bundle").getString("WEBVIEW_URL"));
        }
    }
}
