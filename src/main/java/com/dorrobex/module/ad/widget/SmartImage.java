/*
 * Declares a one-method contract for producing a Bitmap from a Context.
 */
package com.dorrobex.module.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
