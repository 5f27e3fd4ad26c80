/*
 * Runs the same steps as MainActivityTest, using its launch, tap, sub, pick and draw, and saves a
 * PNG after each: the start screen, the selector, the crop view after an OK camera pick, and the
 * screen after the crop is accepted.
 */
package cota.android.util;

import static cota.android.util.MainActivityTest.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app and writes its screens to target/screens: mvn -B test -Dtest=AppScreens
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreens
{
	static void shot(View v, String name) throws Exception
	{
		// The folder is relative to the working directory and is made again on each call. mkdirs
		// does nothing if it already exists.
		new File("target/screens").mkdirs();
		// PNG is lossless, so the quality value 100 has no effect.
		draw(v).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screens/"+name+".png"));
	}
	
	@Test
	public void screens() throws Exception
	{
		MainActivity a = launch();
		View screen = a.getWindow().getDecorView();
		shot(screen, "1-start");
		tap(sub(1));
		shot(screen, "2-selector");
		pick(a, 0, Activity.RESULT_OK);
		shot(screen, "3-crop");
		tap(sub(3));
		shot(screen, "4-chosen");
	}
}
