/*
 * Runs the app start as a test. It points the app at the local login server, resolves the
 * package's launcher intent, and follows the chain of started activities. Each activity is built
 * through setup() and then replaced by the explicit activity it starts next. The last activity
 * built is measured, laid out and drawn at a fixed 1080x1920 size into a bitmap, which is written
 * as a PNG. Native graphics mode is what makes that drawing produce real pixels.
 */
package com.cyderel.mobile.mobilesecurity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyderel.stubs.LoginEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: boots CydeRelApp from the manifest, starts the launcher activity,
 * follows the activities it starts, prints the one shown and saves its picture under target/.
 * The app talks to the account server stand-in, started here on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    @Test
    public void start() throws Exception {
        // This must run before any activity is built, so the requests made during startup already
        // go to the local server.
        LoginEndpoints.shared().pointAppHere();
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // The cap of five hops stops the loop if activities keep starting one another. The loop
        // also ends when an activity starts nothing, because launch is then null.
        for (int hop = 0; launch != null && hop < 5; hop++) {
            Class<? extends Activity> cls;
            try {
                // If the named class is not on the classpath, the chain stops there, and the last
                // activity already built, if any, is still drawn below.
                cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Launcher not in the build: " + launch.getComponent().getClassName());
                break;
            }
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            shown = activity;
            launch = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as an implicit view intent, cannot be built as an
            // activity class, so it ends the chain.
            if (launch != null && launch.getComponent() == null) launch = null;
        }
        // Nothing was built when the package has no launcher intent or its launcher class is
        // missing, so there is no screen to draw.
        if (shown == null) return;
        System.out.println("Activity shown: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's size, so every child has
        // bounds before draw. If the two sizes differed, the picture would come out cropped or
        // partly blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or the stream constructor throws.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }
}
