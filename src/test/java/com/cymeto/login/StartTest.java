/*
 * Launches the app as the system would, checks that the first screen is LoginActivity loading
 * UrlConfig.getUrlLogin(), prints both, and saves a PNG of the drawn window.
 */
package com.cymeto.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.data_lib.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher's screen as the system opens it (README's start command runs this). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherOpensTheLoginPage() throws Exception {
        Pages.stubServer();
        Context app = ApplicationProvider.getApplicationContext();
        Activity screen = Pages.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String url = Pages.loadedUrl(screen, R.id.ds_webview);
        System.out.println("screen: " + screen.getClass().getName() + "\nurl: " + url);
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(UrlConfig.getUrlLogin(), url);

        View root = screen.getWindow().getDecorView();
        // The class's NATIVE graphics mode makes this draw produce real pixels; the bitmap takes
        // the decor view's laid-out size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
