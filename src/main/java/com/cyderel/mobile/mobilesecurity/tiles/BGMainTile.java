/*
 * Base class for the main-screen tiles, holding shared drawing and resource state: a Paint, the
 * Resources, divider bitmaps, scale factors and the usable, enabled and selected flags. The
 * constructor calls init. Subclasses override init and call super.init first, so their own init
 * code runs before their field initializers and before any view is attached. GetFontSizeToFit is a
 * static helper that shrinks a font size against a Paint until the text fits.
 */
package com.cyderel.mobile.mobilesecurity.tiles;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;

public class BGMainTile {

	public Bitmap mIcon;
	public Bitmap mStatusIcon;
	public String mTitle;
	public Bitmap mHDivider;
	public Bitmap mVDivider;
	

	public boolean mSelected;
	public boolean mEnabled;
	public boolean mUsable;
	public TypedArray mA;

	public Paint mPaint;
	public int width;
	public int height;

	// Android resources

	public Context mContext;
	public Resources mRes;
	public int cWidth;
	public int cHeight;
	// Logotype typeface objects
	public Typeface rbTypefaceBold = Typeface.create("Roboto Bold", Typeface.BOLD);
	public Typeface rbTypefaceLight = Typeface.create("Roboto Light", Typeface.NORMAL);

	/**
	 * Default scale for tablets; init replaces both factors with 0.9 on other devices. These
	 * initializers run before the constructor calls init, so the replacement is kept.
	 */
	public float sFactorX = 0.69f;
	public float sFactorY = 0.58f;

	public float translateX = 0f;
	public float translateY = 0f;


	public BGMainTile(Context context) {
		init(context);
	}

	// Shrinks the font size in 0.5 steps until the text fits the given width
	public static float GetFontSizeToFit(String text, float fontSize, int width, Paint paint) {
		// The passed paint is changed, and it is left at the size that is returned.
		paint.setTextSize(fontSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		// Shrinking stops once the size is at most 3.0, even if the text is still too wide:
		// starting from 10.0 the floor is exactly 3.0, starting from 3.2 it is 2.7, and a start of
		// 3.0 or less is returned unchanged.
		while (bounds.right > width && fontSize > 3.0f) {
			fontSize -= 0.5f;
			paint.setTextSize(fontSize);
			paint.getTextBounds(text, 0, text.length(), bounds);
		}

		return fontSize;
	}
	


	public void SetEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void SetSelected(boolean selected) {
		if (selected != mSelected) {
			mSelected = selected;
		}
	}

	/**
	 * Making a tile unusable also disables it, and making it usable enables it again.
	 */
	public void SetUsable(boolean usable) {
		mUsable = usable;
		mEnabled = usable;
	}

	public void init(Context context) {

		// init resets the flags on every call, so calling it again clears the selection and
		// enables the tile again.
		mUsable = true;
		
		// Set scale
		if (!CydeRelApp.isTablet(context)) {
			sFactorX = 0.9f;
			sFactorY = 0.9f;
		}

		setLType();
		
		mSelected = false;
		mEnabled = true;

		mContext = context;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		
		// Loaded here so that subclasses calling super.init first can read mRes right away.
		mRes = mContext.getResources();
		// Decoding static bitmaps
		mHDivider = BitmapFactory.decodeResource(mRes, R.drawable.divider_new);
		mVDivider = BitmapFactory.decodeResource(mRes, R.drawable.divider_new_v);

	}

	public boolean isUsable() {
		return mUsable;
	}

	/**
	 * These setters decode through mRes, so they depend on init having run, which the constructor
	 * guarantees.
	 */
	public void setIcon(int resId) {
		mIcon = BitmapFactory.decodeResource(mRes, resId);
	}

	@TargetApi(11)
	public void setLType() {
	}

	public void setStatusIcon(int resId) {
		mStatusIcon = BitmapFactory.decodeResource(mRes, resId);
	}

	public void setTitle(int resId) {
		mTitle = mRes.getString(resId);
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
