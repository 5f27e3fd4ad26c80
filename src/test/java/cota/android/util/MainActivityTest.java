/*
 * Helpers and tests that run MainActivity under Robolectric and read the app's state from static
 * fields. StackableView.views is the stack of screens, with the front screen last, and subviews
 * are picked by index. Taps are sent through the root view's dispatchTouchEvent after the main
 * looper has run, so any queued layout has placed the views first. pick plays both sides of an
 * image request: it runs AndroidImageSelector with the intent MainActivity started, writes a photo
 * where that request points when OK is tested, and then delivers both results in order.
 */
package cota.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as MainActivity starts it, driven by touches on its root view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest
{
	static MainActivity launch()
	{
		// setup() takes the activity through create, start and resume, so its first screen is on
		// the stack.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	static StackableView front()
	{
		return (StackableView)StackableView.views.elementAt(StackableView.views.size()-1);
	}
	
	static AbsoluteView sub(int i)
	{
		return (AbsoluteView)front().subviews.elementAt(i);
	}
	
	/** Runs what is queued, layout included (drawing is left to draw). */
	static void idle()
	{
		// Idling for a second also moves the looper's clock forward, so posts delayed by up to a
		// second run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
	
	/** Touches the root view at x,y. */
	static void tap(float x, float y)
	{
		idle();
		// Only ACTION_DOWN is sent, so these taps work only for views that act on the down event
		// alone.
		StackableView.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}
	
	static void tap(AbsoluteView v)
	{
		// Aims at the centre computed from the subview's x, y, width and height; for example, x 10
		// and width 100 give 60.
		tap(v.x+v.width/2f, v.y+v.height/2f);
	}
	
	/** Draws v twice, as a first draw may move views. */
	static Bitmap draw(View v)
	{
		Bitmap b = null;
		for (int i=0;i<2;i++)
		{
			idle();
			// A new bitmap at the view's current size is made on each pass, and the one from the
			// second pass is returned.
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
		}
		return b;
	}
	
	/**
	 * On the selector, taps Camera (0) or Photo Library (1); AndroidImageSelector gets resultCode
	 * (with a 300 x 200 photo when OK) and MainActivity gets its result.
	 */
	static void pick(MainActivity a, int button, int resultCode) throws Exception
	{
		tap(sub(button));
		// The request MainActivity started is the intent the selector activity is built with, just
		// as the system would do.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		AndroidImageSelector s = Robolectric.buildActivity(AndroidImageSelector.class, asked.intent).setup().get();
		// The selector's own request is the one whose EXTRA_OUTPUT receives the photo.
		Intent camera = shadowOf(s).getNextStartedActivityForResult().intent;
		if (resultCode==Activity.RESULT_OK)
		{
			Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.rgb(200, 120, 40));
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			new Canvas(photo).drawCircle(150, 100, 80, paint);
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The photo is written to the file the request named, as a camera app would.
			photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(out.getPath()));
		}
		// The selector must get its result and finish before MainActivity is handed RESULT_OK.
		// MainActivity gets OK even for a cancel, so whatever happens next depends on what the
		// selector left behind.
		shadowOf(s).receiveResult(camera, resultCode, null);
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
	}
	
	@Test
	public void startShowsFirstScreenAndGreetsOnce()
	{
		launch();
		assertEquals("Gears", front().title);
		Label label = (Label)sub(0);
		assertEquals("Choose an image and crop it.", label.text);
		assertEquals("Choose Image", ((Button)sub(1)).text);
		// The label is drawn, where it was put.
		Bitmap blank = Bitmap.createBitmap(label.width, label.height, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		// Cuts the label's rectangle out of the drawn root view and compares it with plain white.
		// The two differ only if something was drawn there.
		assertFalse(Bitmap.createBitmap(draw(StackableView.rootView), label.x, label.y, label.width, label.height).sameAs(blank));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		launch();
		// A second launch shows no new dialog, so the greeting appears once across launches.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
	
	@Test
	public void backAndToolbarBackPop()
	{
		MainActivity a = launch();
		tap(sub(1));
		assertTrue(front() instanceof ImageSelectorView);
		a.onBackPressed();
		assertEquals(1, StackableView.views.size());
		tap(sub(1));
		// A tap at 5,5 presses the toolbar's back while the selector is in front.
		tap(5, 5);
		assertEquals(1, StackableView.views.size());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
	
	@Test
	public void chosenImageIsCroppedOntoFirstScreen() throws Exception
	{
		MainActivity a = launch();
		tap(sub(1));
		pick(a, 0, Activity.RESULT_OK);
		CropView crop = (CropView)front();
		// The photo's longer side comes to the screen height.
		assertEquals(AbsoluteView.screenH, crop.bitmap.getWidth());
		// A draw before the taps lets the first draw settle the views that the taps then target.
		draw(StackableView.rootView);
		tap(sub(1));
		assertEquals(crop.minMagnification, crop.magnification, 0);
		for (int i=0;i<5;i++)
			tap(sub(2));
		assertEquals(crop.maxMagnification, crop.magnification, 0);
		draw(StackableView.rootView);
		tap(sub(3));
		assertEquals(1, StackableView.views.size());
		Bitmap chosen = ((ImageView)sub(2)).bitmap;
		// At maximum magnification the crop side is the image view's width divided by that factor,
		// cut to an int, and the crop is square.
		assertEquals((int)(crop.imageView.width/crop.maxMagnification), chosen.getWidth());
		assertEquals(chosen.getWidth(), chosen.getHeight());
	}
	
	@Test
	public void cancelledPickLeavesSelector() throws Exception
	{
		MainActivity a = launch();
		tap(sub(1));
		// Photo Library is picked and cancelled, so no photo is written.
		pick(a, 1, Activity.RESULT_CANCELED);
		assertEquals(1, new File(a.getFilesDir(), "selected_image_hack.png").length());
		assertTrue(front() instanceof ImageSelectorView);
	}
	
	/** With no storage for the photo, the camera cannot start: the selector answers as cancelled. */
	@Test
	public void cameraThatCannotStartFinishesSelector() throws Exception
	{
		MainActivity a = launch();
		tap(sub(1));
		// Storage is made unknown before Camera is tapped, so the selector has nowhere to put the
		// photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		tap(sub(0));
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertTrue(Robolectric.buildActivity(AndroidImageSelector.class, asked).setup().get().isFinishing());
		assertEquals(1, new File(a.getFilesDir(), "selected_image_hack.png").length());
	}
	
	@Test
	public void settingsOutliveRestart() throws Throwable
	{
		launch();
		UserSettings.putString("name", "gears");
		assertEquals(1, UserSettings.increment("n"));
		assertEquals(2, UserSettings.increment("n"));
		// Dropping the in-memory settings makes the next launch read back what was stored.
		UserSettings.o = null;
		launch();
		assertEquals("gears", UserSettings.getString("name"));
		assertEquals(2, UserSettings.getInt("n", 0));
	}
}
