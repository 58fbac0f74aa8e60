/*
 * Runs as a Robolectric test on a 360x640dp xhdpi screen with native graphics, so the decor view
 * has real pixels to draw. The server address goes into the static GamePages.BASE_URL before the
 * activity is built. printTexts then walks the same view tree that is afterwards drawn into the
 * bitmap.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevan.equinox.library.GamePages;

import gameserver.GameServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part: starts the game-server stand-in on 127.0.0.1, points the app at it, launches
 * the manifest's launcher activity, prints the texts on screen and saves target/startapp.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer();
        // Assigned before the activity is built, so anything the launcher reads from this field
        // during setup already points at the local server.
        GamePages.BASE_URL = server.start();
        System.out.println("Game server stand-in at " + GamePages.BASE_URL);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent gives the launcher only as a class name, so it is loaded by
        // reflection; asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and have the size the bitmap below needs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        System.out.println("Started " + launcher.getSimpleName() + ", titled \"" + activity.getTitle() + "\"; on screen:");
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target folder must already exist under the working directory, or FileOutputStream
        // throws before anything is written.
        try (FileOutputStream out = new FileOutputStream("target/startapp.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to target/startapp.png");
        server.stop();
    }

    /**
     * Depth-first, children in index order; a view that is not VISIBLE is skipped together with
     * everything under it, because its children are never visited.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint; the hint is shown in parentheses only when the text is empty,
            // so an empty field with the hint Email prints (Email).
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.trim().isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown.trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
