/*
 * Runs the app's launch on the desktop by handing the nested Robolectric case to JUnitCore, then
 * prints any failure traces and exits with the result. The launch case starts the server
 * replacement and points Constants.MainUrl at it before any activity exists, so every request the
 * screens make reaches it. It then prepares the device, optionally signs a user in, and builds
 * SplashActivity from the real launch intent. Next it builds whichever activity Splash started and
 * drains the main looper so server replies are handled. Finally it prints the visible texts and
 * renders the screen to a PNG.
 */
package com.pelrorex.channel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;
import com.pelrorex.channel.activity.SplashActivity;
import com.pelrorex.channel.utils.Constants;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the app on its host here, Robolectric, against the server
 * replacement of stubs/server, launches SplashActivity as Android launches the launcher activity,
 * follows the screen it opens and prints it. With -Dstart.signedIn=true a user is signed in first.
 */
public class AppStart {
    /**
     * JUnitCore is used so that RobolectricTestRunner builds its Android sandbox; shadows and
     * activities would not work from a plain main.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // System.exit ends the process whatever threads are still running, with 0 only when the
        // launch passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics lets root.draw put real pixels into the bitmap written below.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            AppServer server = AppServer.start();
            Constants.MainUrl = server.url();
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INSTALL_PACKAGES);
            shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
            // Boolean.getBoolean is true only when the system property equals "true", ignoring
            // case; if it is unset, no user is stored and Splash routes as for a new install.
            if (Boolean.getBoolean("start.signedIn")) {
                AppTestCase.signIn("9876543210", "Asha");
            }
            // The package manager's launch intent carries the same action and category Android
            // uses from the home screen.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            // If Splash started nothing, next is null and the following line throws, which
            // JUnitCore reports as a failure.
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class is loaded by the name Splash chose, so whichever screen it routes to gets
            // built.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Twenty rounds of idling with 50 ms sleeps give about one second for replies posted
            // from the server's thread to run on the main looper.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName() + "  title: " + screen.getTitle());
            printTexts(root);
            // Rendering is best effort: any Throwable is only reported, because the texts above
            // are already printed.
            try {
                Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Picture: target/start-screen.png");
            } catch (Throwable t) {
                System.out.println("No picture: " + t);
            }
            server.stop();
        }

        /**
         * Walks the view tree depth first. An invisible view ends the walk for its whole subtree,
         * so a GONE layout hides the TextViews inside it. Only TextViews and their subclasses with
         * non-empty text are printed.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
