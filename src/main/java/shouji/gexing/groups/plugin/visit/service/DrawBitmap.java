/*
 * Builds map-marker drawables on a 150-pixel-wide bitmap. The bitmap holds either a dot of radius
 * 15 in the given color or a supplied icon, plus a shortened blue label drawn at x 20 with
 * baseline y 35. createDotByBitmap falls back to a red createDot when no icon is given.
 */
package shouji.gexing.groups.plugin.visit.service;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawBitmap {

	public Drawable createDot(int color,String descripe) {
		Bitmap bm = Bitmap.createBitmap(150, 40, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bm);
		Paint paintRect = new Paint();
		paintRect.setColor(color);
		paintRect.setAntiAlias(true);
		mCanvas.drawCircle(15, 15, 15, paintRect);
		Paint paint=new Paint();
		paint.setColor(Color.BLUE);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		// A label longer than six characters keeps its first five plus "...", so "abcdefg" becomes
		// "abcde...". A six-character label is drawn whole.
		if(descripe!=null&&descripe.length()>6){
			descripe=descripe.substring(0, 5)+"...";
		}
		mCanvas.drawText(descripe,20,35,paint);
		Drawable mDrawable = new BitmapDrawable(bm);
		return mDrawable;
	}
	
	public Drawable createDotByBitmap(Bitmap btm,String descripe) {
		Drawable mDrawable = null;
		if (btm == null) {
			mDrawable = createDot(Color.RED,descripe);
		} else {
			// The height follows the icon's height, and the width stays 150 as in createDot.
			Bitmap bm = Bitmap.createBitmap(150, btm.getHeight(), Config.ARGB_8888);
			Canvas mCanvas = new Canvas(bm);
			
			Paint paintRect = new Paint();
			paintRect.setAntiAlias(true);
			mCanvas.drawBitmap(btm, 0, 0, paintRect);
			
			Paint paint=new Paint();
			paint.setColor(Color.BLUE);
			paint.setTextSize(20);
			paint.setAntiAlias(true);
			if(descripe!=null&&descripe.length()>6){
				descripe=descripe.substring(0, 5)+"...";
			}
			mCanvas.drawText(descripe,20,35,paint);
			
			mDrawable = new BitmapDrawable(bm);
		}
		return mDrawable;
	}
}
