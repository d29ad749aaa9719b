package ae.branorio.TheSira.util;

import ae.branorio.TheSira.R;
import ae.branorio.TheSira.TheSira;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

public class BitmabHelper {
	
	private static final String	TAG	= "Bitmap";

	/**
	 * Scales the splash image to cover the whole screen while keeping its aspect ratio, then crops
	 * the overflow equally from both sides.
	 */
	public static Bitmap getNiceBitmap() {
		
		DisplayMetrics metrics = TheSira.getAppContext().getResources().getDisplayMetrics();
		int pix_h = metrics.heightPixels;
		int pix_w = metrics.widthPixels;
		float screen_rat = (float) pix_w / pix_h;
		Log.i(TAG, "screen w:" + pix_w + " h:" + pix_h);
		Log.i(TAG, "screen rat:" + screen_rat);

		Bitmap bitmap = BitmapFactory.decodeResource(TheSira.getAppContext().getResources(), R.drawable.splash_img);
		float img_w = bitmap.getWidth();
		float img_h = bitmap.getHeight();
		float img_rat = img_w / img_h;
		Log.i(TAG, "img w:" + img_w + " h:" + img_h);
		Log.i(TAG, "img rat:" + img_rat);

		// Example: a 1080x1920 screen (ratio 0.5625) with a 1000x1000 image (ratio 1.0) takes the
		// second branch and scales to 1920x1920, so 420 px are cut from each side. Equal ratios
		// scale to the screen's size.
		int newbitmap_h = pix_h;
		int newbitmap_w = pix_w;
		// need to zoom
		if (screen_rat > img_rat)
		{
			// calculate new dimension according to ratio with screen width as
			// base
			newbitmap_h = (int) (pix_w / img_rat);
			newbitmap_w = pix_w;
		} else if (screen_rat < img_rat)
		{
			newbitmap_w = (int) (pix_h * img_rat);
			newbitmap_h = pix_h;
		}
		Log.i(TAG, "newbitmap w:" + newbitmap_w + " h:" + newbitmap_h);
		Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, newbitmap_w, newbitmap_h, true);

		Bitmap scaledBitmap = newbitmap;
		if (newbitmap_h > pix_h)
		{
			// needs vertical cropping
			int crop_offset_y = (newbitmap_h - pix_h) / 2;
			// Now offset the y value by the offset
			scaledBitmap = Bitmap.createBitmap(newbitmap, 0, crop_offset_y, pix_w, pix_h);
		} else if (newbitmap_w > pix_w)
		{
			// needs horizontal cropping
			int crop_offset_x = (newbitmap_w - pix_w) / 2;
			// Now offset the x value by the offset
			scaledBitmap = Bitmap.createBitmap(newbitmap, crop_offset_x, 0, pix_w, pix_h);
		}

		// When neither dimension overflows the screen, the scaled bitmap is returned uncropped.
		return scaledBitmap;
	}
	
}
