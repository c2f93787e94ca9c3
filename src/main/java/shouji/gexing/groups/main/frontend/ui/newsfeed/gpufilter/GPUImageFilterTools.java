/*
 * Builds filter pickers for the GPUImage library. showFilters fills a LinearLayout with a preview
 * image and a name for each entry, and showButtons fills a RadioGroup with entries 1 to 10. Both
 * create a fresh filter through createFilter on each click and pass it to the caller's listener.
 * FilterAdjuster then maps a 0-100 value onto that filter's own parameter.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.gpufilter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import shouji.gexing.groups.main.frontend.ui.R;

/**
 * 滤镜列表。位置0是原图；11-13(夜晚、圣诞、星光)给出普通滤镜，由调用者换成叠加图片的混合滤镜
 */
public class GPUImageFilterTools {

	/**
	 * NAMES and PREVIEWS are parallel arrays indexed by the same position, and createFilter uses
	 * the same numbering. An entry added to one must be added to the others at the same index,
	 * because a shorter PREVIEWS would throw in showFilters.
	 */
	private static final String[] NAMES = { "原图", "怀旧", "黑白", "色调", "浮雕", "暗角", "素描", "淡彩", "冷调", "马赛克", "色块", "夜晚", "圣诞", "星光" };
	private static final int[] PREVIEWS = { R.drawable.main_filter_original, R.drawable.filter_preview_1, R.drawable.filter_preview_2,
			R.drawable.filter_preview_3, R.drawable.filter_preview_4, R.drawable.filter_preview_5, R.drawable.filter_preview_6,
			R.drawable.filter_preview_7, R.drawable.filter_preview_8, R.drawable.filter_preview_9, R.drawable.filter_preview_10,
			R.drawable.filter_preview_11, R.drawable.filter_preview_12, R.drawable.filter_preview_13 };

	/**
	 * Returns a new instance on every call, so each selection starts from the filter's default
	 * settings. Positions 0, 11, 12, 13 and any other value fall to the pass-through
	 * GPUImageFilter.
	 */
	private static GPUImageFilter createFilter(int position) {
		switch (position) {
		case 1:
			return new GPUImageSepiaFilter();
		case 2:
			return new GPUImageGrayscaleFilter();
		case 3:
			return new GPUImageHueFilter();
		case 4:
			return new GPUImageEmbossFilter();
		case 5:
			return new GPUImageVignetteFilter();
		case 6:
			return new GPUImageSketchFilter();
		case 7:
			return new GPUImageSaturationFilter();
		case 8:
			return new GPUImageWhiteBalanceFilter();
		case 9:
			return new GPUImagePixelationFilter();
		case 10:
			return new GPUImagePosterizeFilter();
		default:
			return new GPUImageFilter();
		}
	}

	/**
	 * 带预览图的滤镜条，点一项就把新建的滤镜和它的位置交给listener
	 */
	public static void showFilters(Activity activity, LinearLayout layout, final OnGpuImageFilterChosenListener2 listener) {
		layout.removeAllViews();
		// Loops over NAMES, so each of its 14 entries gets an item.
		for (int i = 0; i < NAMES.length; i++) {
			View item = activity.getLayoutInflater().inflate(R.layout.main_filter_preview, layout, false);
			((ImageView) item.findViewById(R.id.main_filter_preview_iv)).setImageResource(PREVIEWS[i]);
			((TextView) item.findViewById(R.id.main_filter_preview_tv)).setText(NAMES[i]);
			// Copied into a final local so each click listener keeps its own position.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onGpuImageFilterChosenListener2(createFilter(position), position);
				}
			});
			layout.addView(item);
		}
	}

	/**
	 * 单选按钮形式的滤镜(1-10)；原图由调用者的重置按钮处理
	 */
	public static void showButtons(Activity activity, RadioGroup group, final OnGpuImageFilterChosenListener listener) {
		group.removeAllViews();
		// The bounds are fixed at 1 and 10, matching the cases where createFilter returns a filter
		// with a real effect.
		for (int i = 1; i <= 10; i++) {
			RadioButton button = new RadioButton(activity);
			button.setText(NAMES[i]);
			final int position = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onGpuImageFilterChosenListener(createFilter(position));
				}
			});
			group.addView(button);
		}
	}

	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}

	public interface OnGpuImageFilterChosenListener2 {
		void onGpuImageFilterChosenListener2(GPUImageFilter filter, int position);
	}

	/**
	 * 把0-100的强度换成滤镜自己的参数；不能调的滤镜(原图、黑白、素描)不变
	 */
	public static class FilterAdjuster {
		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * For example, 50 gives sepia intensity 1.0, hue 180, white balance temperature 5000 and
		 * posterize levels 25 (1 + 49 × 0.5 = 25.5, truncated by the cast).
		 */
		public void adjust(int percentage) {
			if (filter instanceof GPUImageSepiaFilter) {
				((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0f, 2f));
			} else if (filter instanceof GPUImageHueFilter) {
				((GPUImageHueFilter) filter).setHue(range(percentage, 0f, 360f));
			} else if (filter instanceof GPUImageEmbossFilter) {
				((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0f, 4f));
			} else if (filter instanceof GPUImageVignetteFilter) {
				((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0f, 1f));
			} else if (filter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
			} else if (filter instanceof GPUImageWhiteBalanceFilter) {
				((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000f, 8000f));
			} else if (filter instanceof GPUImagePixelationFilter) {
				((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1f, 100f));
			} else if (filter instanceof GPUImagePosterizeFilter) {
				((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percentage, 1f, 50f));
			}
		}

		/**
		 * Linear mapping where 0 gives start and 100 gives end; values outside 0-100 go past the
		 * range without clamping, so 120 on 0-2 gives 2.4.
		 */
		private float range(int percentage, float start, float end) {
			return start + (end - start) * percentage / 100f;
		}
	}
}
