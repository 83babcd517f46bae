/*
 * Starts the test backend, builds the launcher through Robolectric's full lifecycle and waits for
 * the six catalog items. It then measures, lays out and draws the whole window into an ARGB bitmap
 * of the display's pixel size before collecting its texts.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.roots.LauncherActivity;
import com.obvizo.vardhman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher shows the first section's catalog grid from the backend. Run alone, it is the
 * README's start command: it leaves target/start-screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LauncherStartTest {

    @Test
    public void launcherShowsTheShopGridFromTheBackend() throws Exception {
        TestBackend.start();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter is attached and filled asynchronously, so the check first guards against a
        // null adapter and then waits for the full count.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);

        View screen = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out with the exact display sizes first makes the drawn tree fill
        // the bitmap pixel for pixel.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> texts = new ArrayList<>();
        TestScreens.collectTexts(screen, texts);
        System.out.println("Texts on the first screen: " + texts);
        // collectTexts skips invisible views, so these checks see only shown text.
        assertTrue(texts.contains("Shop"));
        assertTrue(texts.contains("Linen shirt"));
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
