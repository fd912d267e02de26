/*
 * Runs under Robolectric's native graphics mode, which lets draw fill the bitmap with real pixels.
 * start takes the window's decor view as the whole screen, hands it to printTexts and then draws
 * it. printTexts walks the view tree depth first, in child order.
 */
package sk.daltenex.liekovka;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: opens the launcher activity that the manifest names, as the phone would, prints
 * the texts the screen shows and writes a picture of it to target/liekovka-start.png.
 * Run it with: mvn test -Dtest=LiekovkaStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiekovkaStart {

    @Test
    public void start() throws Exception {
        Activity launcher = App.launch();
        View screen = launcher.getWindow().getDecorView();

        System.out.println("== " + launcher.getClass().getSimpleName() + " ==");
        printTexts(screen);

        // The bitmap takes the decor view's laid-out size, so the picture matches the area the
        // view draws; ARGB_8888 keeps full colour.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/liekovka-start.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/liekovka-start.png (" + screen.getWidth() + "x" + screen.getHeight() + ") ==");
        App.closeAll();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk there, so nothing under a hidden or gone parent
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
