/*
 * Builds the chosen activity under Robolectric with its intent and gives the main looper two
 * seconds, so answers from background network calls reach the screen. It then walks the decor view
 * and prints each shown, non-empty text. The decor view is drawn into an ARGB bitmap only in
 * native graphics mode; otherwise the run ends after the text dump.
 */
package com.nordeza.gkwrong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as its host does: the server stand-in, then WEApplication and the launcher
 * activity (or -Dactivity=CLASS), and prints what the screen holds; a PNG goes to -Dscreenshot
 * (screen.png) when Robolectric draws natively (-Drobolectric.graphicsMode=NATIVE). Not part of the
 * test run: `mvn test -Dtest=AppStart` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Empty by default, so the launcher's own intent is kept.
        String name = System.getProperty("activity", "");
        if (!name.isEmpty()) {
            // A leading dot makes the name relative to the package: ".LoginActivity" becomes
            // com.nordeza.gkwrong.LoginActivity.
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The condition never holds, so this always idles the looper for the full 2000 ms.
        Screens.waitFor(() -> false, 2000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== app: " + app.getClass().getName() + ", screen: " + cls.getName());
        printTexts(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("== no screenshot: Robolectric draws only with -Drobolectric.graphicsMode=NATIVE");
            return;
        }
        // The bitmap takes the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    private static void printTexts(View view) {
        // A view that is not shown hides its whole subtree, so the walk stops there.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
