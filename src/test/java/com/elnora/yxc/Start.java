/*
 * Boots the app under Robolectric on a 360x640 dp xxhdpi screen with native graphics, with the
 * network layer pointed at a local BackendServer. The launcher class comes from the package
 * manager's launch intent, so it follows the manifest rather than a name in the test. Once the
 * activity is set up, the decor view is drawn into a bitmap and saved as a PNG. print then walks
 * the view tree depth first and prints only text views that are really on screen.
 */
package com.elnora.yxc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start command (mvn test -Dtest=Start): launches the manifest's launcher activity with
 * MyApplication under Robolectric, against the backend stand-in, prints what the first screen
 * shows and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the activity so the api url it sets is in place for the app's first
        // requests; the finally block stops it even if setup throws.
        BackendServer backend = TestSupport.startBackend();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start and resume and makes the window visible, so the decor
            // view is laid out and has a size for the bitmap.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            System.out.println("== " + cls.getSimpleName() + " (backend " + backend.getPort() + ")");
            print(root);
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // The quality argument is ignored for lossless PNG; the path is relative to the
                // working directory, so target must already exist.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/start.png");
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        // Only what is on the screen: a pager's other page is laid out beside it.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Views without an id print an empty name, since getResourceEntryName can't resolve
            // NO_ID.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            // An empty field falls back to its hint, so an untouched input still shows what it
            // asks for.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            System.out.println(view.getClass().getSimpleName() + " " + id + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
