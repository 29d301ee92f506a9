/*
 * Launches the app from its launcher intent under Robolectric with native graphics and opens the
 * navigation drawer. It then prints the toolbar title, each drawer row and the player panel state,
 * draws the whole window into a bitmap and saves it as a PNG. describe turns a drawer row into
 * text: a plain TextView row gives its text, and the profile row gives its name and email.
 */
package com.velbeto.firetube;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velbeto.firetube.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): launches the program as the host does, through its launcher intent,
 * prints what the main screen shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Passing false opens the drawer without animation, so after the looper is idled the
        // drawer is fully open for the screenshot.
        activity.drawerLayout.openDrawer(MainActivity.getDrawerList(), false);
        ShadowLooper.idleMainLooper();

        System.out.println("toolbar: " + activity.getSupportActionBar().getTitle());
        ListAdapter drawer = MainActivity.getDrawerList().getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("drawer " + i + ": " + describe(drawer.getView(i, null, MainActivity.getDrawerList())));
        }
        System.out.println("player panel: " + MainActivity.slidingPanel.getPanelState());

        View screen = activity.getWindow().getDecorView().getRootView();
        // NATIVE graphics mode makes this draw real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist, the
        // stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static String describe(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // A row that is not a TextView is read as the profile header, which holds txtName and
        // txtEmail.
        TextView name = view.findViewById(R.id.txtName);
        TextView email = view.findViewById(R.id.txtEmail);
        return "[profile] " + name.getText() + " " + email.getText();
    }
}
