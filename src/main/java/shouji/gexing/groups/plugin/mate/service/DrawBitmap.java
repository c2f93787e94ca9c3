/*
 * Draws map marker drawables on fresh ARGB_8888 bitmaps. createDot paints a colored circle with a
 * blue title beside it, createDotByBitmap with a title places a source bitmap above the title and
 * falls back to a red dot when the source is null, and the two-bitmap overload scales a foreground
 * bitmap into an inset of a background.
 */
package shouji.gexing.groups.plugin.mate.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

//图片处理
public class DrawBitmap {
	// 创建bitmap marker
		public Drawable createDot(int color, String title) {
			// Fixed 150 by 40 canvas: a 30 pixel circle at the left and room for one line of text.
			Bitmap bitmap = Bitmap.createBitmap(150, 40, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(color);
			p.setAntiAlias(true);
			// Radius 15 centered at (15,15) fills the square from 0 to 30.
			canvas.drawCircle(15, 15, 15, p);
			
			Paint coPaint = new Paint();
			coPaint.setColor(Color.BLUE);
			coPaint.setTextSize(20);
			coPaint.setAntiAlias(true);
			// Titles longer than six characters keep five plus an ellipsis, e.g. "abcdefgh"
			// becomes "abcde..."; a six-character title is drawn whole.
			if(title != null && title.length() > 6) {
				title = title.substring(0, 5) + "...";
			}
			// Appending "" draws a null title as the text "null".
			canvas.drawText(title + "", 20, 35, coPaint);
			return new BitmapDrawable(bitmap);
		}
		
		public Drawable createDotByBitmap(Bitmap bitmapSrc, String title) {
			if(null == bitmapSrc) {
				return createDot(Color.RED, title);
			}else {
				// Adds 30 pixels below the source so the title baseline at height + 25 fits.
				Bitmap bitmap = Bitmap.createBitmap(150, bitmapSrc.getHeight()+30, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Paint p = new Paint();
				p.setAntiAlias(true);
				canvas.drawBitmap(bitmapSrc, 0, 0, p);
				
				Paint coPaint = new Paint();
				coPaint.setColor(Color.BLUE);
				coPaint.setTextSize(20);
				coPaint.setAntiAlias(true);
				if(title != null && title.length() > 6) {
					title = title.substring(0, 5) + "...";
				}
				canvas.drawText(title + "", 20, bitmapSrc.getHeight() + 25, coPaint);
				
				return new BitmapDrawable(bitmap);
			}
		}
		
		/**
		 * Returns null when there is no background; bitmap must not be null because its size is
		 * read.
		 */
		public Drawable createDotByBitmap(Bitmap bitmapBg, Bitmap bitmap) {
			if(null == bitmapBg) {
				return null;
			}
			
			Bitmap bitmapSrc = Bitmap.createBitmap(bitmapBg.getWidth(), bitmapBg.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapSrc);
			Paint p = new Paint();
			p.setAntiAlias(true);
			canvas.drawBitmap(bitmapBg, 0, 0, p);
			
			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			src.right = bitmap.getWidth();
			src.bottom = bitmap.getHeight();
			
			// Insets of 22 left, 10 top, 20 right and 45 bottom; for a 100 by 120 background the
			// foreground is scaled into (22,10)-(80,75).
			Rect dst = new Rect();
			dst.left = 22;
			dst.top = 10;
			dst.bottom = bitmapBg.getHeight() - 45;
			dst.right = bitmapBg.getWidth() - 20;
			canvas.drawBitmap(bitmap, src, dst, null);
			return new BitmapDrawable(bitmapSrc);
		}
}
