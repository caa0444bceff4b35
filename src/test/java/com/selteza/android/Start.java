package com.selteza.android;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): boots the manifest's Application and launcher activity under
 * Robolectric, prints the texts the screen shows and writes a PNG screenshot of it.
 * Not part of the test suite; run as: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    static final String LAUNCHER = "com.selteza.android.mediaplayer.ui.activities.MainActivity";

    private static Class<? extends Activity> launcher;

    /** Runs before the Application is created, so that a missing launcher is named first. */
    @BeforeClass
    public static void findLauncher() {
        try {
            launcher = Class.forName(LAUNCHER).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity " + LAUNCHER + " is not in the build yet.");
            fail("launcher activity not in the build");
        }
    }

    @Test
    public void start() throws Exception {
        bindManifestServices();
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screenshot.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png);
    }

    /**
     * Plays the host's part in bindService: each service the manifest declares is created and its
     * binder handed to whoever binds it; one that fails to start cannot be bound.
     */
    private static void bindManifestServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        // Last to first: the hosts that the services before them bind while starting (the query
        // service, the UPnP host) are handed out before those binds are delivered.
        for (int i = services.length - 1; i >= 0; i--) {
            ServiceInfo info = services[i];
            ComponentName name = new ComponentName(app, info.name);
            Intent intent = new Intent().setComponent(name);
            try {
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                        .create().get();
                IBinder binder = service.onBind(intent);
                if (binder != null) {
                    Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
                    continue;
                }
            } catch (Throwable e) {
                System.out.println("Service " + info.name + " did not start: " + e);
            }
            Shadows.shadowOf(app).declareComponentUnbindable(name);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
