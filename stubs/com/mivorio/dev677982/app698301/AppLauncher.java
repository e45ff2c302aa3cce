package com.mivorio.dev677982.app698301;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the launcher activity under Robolectric, with the stand-in
 * media host as the app's web and AndroidHost running its services. Prints what the screen shows
 * and saves a screenshot in target/screenshots. With -Dapp.open=SECTION (an entry of
 * R.array.activity_000_classes) it then taps that entry and shows what it opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws IOException {
        StubMediaServer server = new StubMediaServer(new File("src/main/assets/audio"), 5);
        server.useAsProxy();
        try {
            AndroidHost host = new AndroidHost();
            Activity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
            host.pump();
            show(dashboard);
            String section = System.getProperty("app.open", "");
            if (section.isEmpty()) {
                return;
            }
            ((MivorioRecyclerActivity) dashboard).openEntry(section);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opened != null && opened.getComponent() != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                        .asSubclass(Activity.class), opened).setup().get();
                // A screen whose playlist comes from the web shows it once that has arrived.
                long end = System.currentTimeMillis() + 10000;
                while (System.currentTimeMillis() < end) {
                    host.pump();
                }
                show(screen);
            } else if (opened != null) {
                System.out.println("Opened: " + opened.getAction() + " " + opened.getData() + " " + opened.getExtras());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
