/*
 * Plays a frame animation in an ImageView from a list of sources: drawable resource ids, asset
 * paths, or Files read by name from a fixed cache directory. setList decodes the first frames on
 * the caller's thread, and startAnimation starts a loader thread that decodes the rest into the
 * shared bitmapFrame queue, keeping at most BUFFER_FRAME queued. Each handler message invalidates
 * the view; onDraw draws the head of the queue, scaled to the view, and posts the next message
 * after the frame interval, and the handler then recycles that bitmap. The run ends once index
 * reaches the source count, and the listener's stop is then called.
 */
package shouji.gexing.groups.main.frontend.ui.plugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import shouji.gexing.groups.main.application.GeXingApplication;

public class CopyOfAniView extends ImageView {
	public AnimListener animl;

	private int mHeight, mWidth;
	private Context mContext;

	private final String TAG = "AniView";

	private final int MAX_BUFFER_FRAME = 2;
	/**
	 * Number of frames decoded up front by initFrameBuffer; the loader starts at this index and
	 * decodes only while fewer than this many are queued.
	 */
	private int BUFFER_FRAME = MAX_BUFFER_FRAME;
	/**
	 * Milliseconds from the start of one frame's draw to the request for the next; 0 advances as
	 * fast as drawing allows.
	 */
	private int minillis = 0;//动画播放的频率

	private final ArrayList<AnimatonFrame> animation = new ArrayList<CopyOfAniView.AnimatonFrame>();
	/**
	 * Decoded frames waiting to be drawn, appended by initFrameBuffer and the loader thread and
	 * taken from the head by onDraw; it is also the lock they share. A failed decode leaves a null
	 * entry.
	 */
	private LinkedList<Bitmap> bitmapFrame = new LinkedList<Bitmap>();
	/**
	 * Frames drawn or skipped in this run; the handler ends the run once it reaches the source
	 * count.
	 */
	private int index = 0;

	public boolean isStart = false;

	Bitmap b = null;
	
	interface AnimListener {
		public void start();

		public void stop();
	}

	public void setListener(AnimListener anim) {
		this.animl = anim;
	}

	class AnimatonFrame {
		public Object v;
	}

	public CopyOfAniView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		// Every constructor chains here, so res and the antialiased paint are set before any frame
		// is decoded or drawn.
		res = context.getResources();
		init();
	}

	public CopyOfAniView(Context context) {
		this(context, null);
		this.mContext = context;
	}

	public CopyOfAniView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 设置动画播放频率
	 * @param minills
	 */
	public void setDuring(int minills) {
		this.minillis = minills;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (bitmapFrame) {
			boolean queued = !bitmapFrame.isEmpty();
			Bitmap bitmap = bitmapFrame.poll();
			if (bitmap != null) {

				long start = System.currentTimeMillis();
				// Scaled to fill the size recorded by onSizeChanged, ignoring the bitmap's aspect
				// ratio.
				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight()), new Rect(0, 0, mWidth, mHeight),
						paint);
				canvas.save();
				// With minillis 100 and a 3 ms draw the next message is delayed 97 ms; a 120 ms
				// draw sends it at once.
				long during = System.currentTimeMillis() - start;

				// The drawn bitmap travels in the message so the handler recycles it only when the
				// next frame is requested.
				Message msg = mHandler.obtainMessage(2, bitmap);
				index++;
				if (minillis >= during) {
					mHandler.sendMessageDelayed(msg, minillis - during);
				} else {
					mHandler.sendMessage(msg);
				}
			} else {
				super.onDraw(canvas);
				if (queued) {
					// A frame that could not be loaded still counts as played.
					index++;
					mHandler.sendEmptyMessage(2);
				} else if (isStart && index < animation.size()) {
					// The loader has not queued the next frame yet, so a later redraw tries again.
					mHandler.sendEmptyMessage(2);
				}
			}
		}
	}

	/**
	 * Handles the frame message (what 2) from startAnimation and onDraw. For three sources, draws
	 * raise index to 1, 2 and 3, and the fourth message finds 3 not below 3, so it resets, stops
	 * the run and notifies the listener.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (index < animation.size()) {
				isStart = true;
				invalidate();
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					bitmap.recycle();
				}
			} else {
				index = 0;
				stopAnimation();

				if (animl != null) {
					animl.stop();
				}
			}
		};
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.mWidth = w;
		this.mHeight = h;

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	public <T> void setList(T[] list) {
		init(list);
	}

	private <T> void init(T[] lt) {
		ArrayList<T> list = new ArrayList<T>();
		for (T t : lt) {
			list.add(t);
		}

		this.setList(list);
	}

	/**
	 * 设置动画相关的数据:资源id(Integer),String(assets),File
	 * @param list
	 */
	public <T> void setList(List<T> list) {
		animation.clear();
		for (T t : list) {
			AnimatonFrame aniElement = new AnimatonFrame();
			aniElement.v = t;
			animation.add(aniElement);
		}
		// Decodes the first frames on the calling thread, so the first draw need not wait for the
		// loader.
		initFrameBuffer();
	}

	Paint paint = new Paint();

	/**
	 * 初始化画笔
	 */
	private void init() {
		paint.setAntiAlias(true);
	}

	public void recycle() {
		while (!bitmapFrame.isEmpty()) {
			bitmapFrame.poll().recycle();
		}
	}
	private Resources res;
	private void initFrameBuffer() {
		synchronized (bitmapFrame) {
		bitmapFrame.clear();

		// For short lists the buffer size is lowered to the list length, and each new list starts
		// again from the full size.
		BUFFER_FRAME = MAX_BUFFER_FRAME;
		if (animation.size() < BUFFER_FRAME) {
			BUFFER_FRAME = animation.size();
		}
		// A source that is not an Integer, File or String queues nothing, leaving the queue
		// shorter than BUFFER_FRAME.
		for (int i = 0; i < BUFFER_FRAME; i++) {
			if (animation.get(i).v instanceof Integer) {
				Bitmap bitmap = BitmapFactory.decodeResource(res,
						(Integer) animation.get(i).v);
				bitmapFrame.add(bitmap);
			}
			if (animation.get(i).v instanceof File) {
				// Only the file name is used; loadLocalBitmap reads it from its fixed cache
				// directory.
				Bitmap bitmap = loadLocalBitmap(((File)animation.get(i).v).getName());
				bitmapFrame.add(bitmap);
			}
			if (animation.get(i).v instanceof String) {
				try {
					Bitmap bitmap = loadAssertBitmap((String) animation.get(i).v);
					bitmapFrame.add(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		}
	}

	public void startAnimation() {
		// Stops a previous run's loader so it no longer appends to the queue.
		if (thread != null && thread.isAlive()) {
			thread.flag = false;
			thread.interrupt();
			thread = null;
		}
		if (bitmapFrame.size() < BUFFER_FRAME) {
			initFrameBuffer();
		}

		if (animl != null) {
			animl.start();
		}
		// A Thread can be started only once, so a finished one is replaced. A live one is stopped
		// above before this point.
		if (thread == null || !thread.isAlive()) {
			thread = new MyThread();
		}

		// When called on the handler's thread, this message is handled only after index is reset
		// below.
		mHandler.sendEmptyMessage(2);
		try {
			thread.start();
		} catch (Exception e) {
		}
		index = 0;
	}

	public void stopAnimation() {
		mHandler.removeMessages(2);
		if (thread != null) {
			thread.flag = false;
			thread.interrupt();
			thread = null;
		}

		// A draw already requested still posts a message, which then finds index at or past the
		// size and ends the run.
		index = animation.size();
		isStart = false;
	}
	MyThread thread = new MyThread();
	class MyThread extends Thread {
		boolean flag = true;
		int curFrame;

		@Override
		public void run() {
			curFrame = BUFFER_FRAME;
			while (flag) {
				// Polls every 10 ms while the queue is full or all sources are loaded; for a list
				// no longer than BUFFER_FRAME it only sleeps until flag is cleared.
				if (bitmapFrame.size() >= BUFFER_FRAME
						|| curFrame >= animation.size()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				synchronized (bitmapFrame) {
					// curFrame advances even for an unrecognised source, which is skipped rather
					// than retried.
					Object obj = animation.get(curFrame++).v;
					if (obj instanceof Integer) {
						Bitmap bitmap = BitmapFactory.decodeResource(res,
								(Integer) obj);
						bitmapFrame.add(bitmap);
					}

					if (obj instanceof File) {
						Bitmap bitmap = loadLocalBitmap(((File)obj).getName());
						bitmapFrame.add(bitmap);
					}

					if (obj instanceof String) {
						try {
							long start = System.currentTimeMillis();
							Bitmap bitmap = loadAssertBitmap((String) obj);
							long time = System.currentTimeMillis() - start;
							bitmapFrame.add(bitmap);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 所有帧都已加载,结束加载线程
					if (curFrame == animation.size()) {
						break;
					}
				}
			}
		}
	}

	public Bitmap loadAssertBitmap(String name) {
		Bitmap bitmap = null;
		InputStream is;
		try {
			is = mContext.getAssets().open(name);

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Opens the file through the application's content resolver and returns null if no descriptor
	 * is obtained, on an exception, or on OutOfMemoryError after asking for garbage collection.
	 */
	@SuppressLint("SdCardPath")
	public Bitmap loadLocalBitmap(String name) {
		Bitmap bitmap = null;
		ParcelFileDescriptor parcel = null;
		FileDescriptor fileDescriptor = null;
		try {
			parcel = GeXingApplication
					.getInstance()
					.getContentResolver()
					.openFileDescriptor(
							Uri.parse("file:///sdcard/gexing/cache/"+name), "r");
			if (parcel == null) {
				return bitmap;
			}
			fileDescriptor = parcel.getFileDescriptor();
			if (fileDescriptor == null) {
				parcel.close();
				return bitmap;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);
			opts.inJustDecodeBounds = false;
			opts.inDither = false;// 是否抖动
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 返回一个32位(alpha通道)的图片(默认)。
			bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,
					null, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
		}
		if (parcel != null) {
			try {
				parcel.close();
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {

			}
		}
		return bitmap;
	}
}
