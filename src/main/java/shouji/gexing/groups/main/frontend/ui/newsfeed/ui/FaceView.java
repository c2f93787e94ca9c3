/*
 * Builds an emoticon picker over all FaceUtils.FACE_COUNT faces, PAGE_SIZE per page, each page a
 * GridView with one extra delete cell at the end. The constructor creates every page and one dot
 * per page up front; the ViewPager adapter only adds and removes these prebuilt views, and each
 * page change moves the highlighted dot. Tapping a face puts its code, wrapped in an ImageSpan, in
 * place of the EditText selection, so the text holds the code while the field shows the picture.
 * The delete cell removes a whole spanned code, or a single character, before the cursor.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import shouji.gexing.framework.utils.FaceUtils;
import shouji.gexing.groups.main.frontend.ui.R;

/**
 * 表情选择：分页显示全部表情，点一个就把它的代码(如[face001])插入输入框的光标处，
 * 每页最后一格删除光标前的一个表情或字
 */
public class FaceView extends LinearLayout {

	private static final int PAGE_SIZE = 20;// 每页的表情数，另加一格删除
	private EditText editText;
	private LinearLayout dots;

	public FaceView(Context context, EditText editText) {
		super(context);
		this.editText = editText;
		LayoutInflater.from(context).inflate(R.layout.main_face_list, this);
		dots = (LinearLayout) findViewById(R.id.main_face_ll_dot);
		final ArrayList<View> pages = new ArrayList<View>();
		// Faces are numbered from 1. With 45 faces, pages start at 1, 21 and 41 and hold 20, 20
		// and 5 faces; the min keeps the last page from going past FACE_COUNT, and a count of 0
		// makes no pages.
		for (int first = 1; first <= FaceUtils.FACE_COUNT; first += PAGE_SIZE) {
			pages.add(createPage(first, Math.min(PAGE_SIZE, FaceUtils.FACE_COUNT - first + 1)));
			dots.addView(new ImageView(context));
		}
		ViewPager pager = (ViewPager) findViewById(R.id.faceViewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page views already exist, so the same object is added and returned as the
				// key that isViewFromObject compares with ==.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The page listener fires only on changes, so the first page's dot is set here.
		showDot(0);
	}

	/** 第几页的圆点高亮 */
	private void showDot(int page) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == page ? R.drawable.face_dot_color : R.drawable.face_dot_gray);
		}
	}

	/** 从第first个表情起的count个表情，加一格删除 */
	private View createPage(final int first, final int count) {
		GridView grid = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.main_face_grid_item, null);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One cell more than the faces on this page, because the last cell is the delete
				// button; a last page of 5 faces has 6 cells.
				return count + 1;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused; only the image changes per position: the face
				// numbered first + position while position < count, the delete icon otherwise.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_news_face_item, null);
				}
				((ImageView) convertView.findViewById(R.id.main_news_face_iv_faceimg))
						.setImageResource(position < count ? FaceUtils.getFaceId(first + position) : R.drawable.face_del);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < count) {
					insertFace(first + position);
				} else {
					deleteFace();
				}
			}
		});
		return grid;
	}

	/** 在光标处插入表情代码，输入框里显示成表情图 */
	private void insertFace(int n) {
		String code = FaceUtils.getFaceCode(n);
		SpannableString face = new SpannableString(code);
		Drawable d = getResources().getDrawable(FaceUtils.getFaceId(n));
		// An ImageSpan needs the drawable's bounds to lay it out; here the drawable keeps its own
		// intrinsic size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the code outside the span, so
		// only the code shows as the picture.
		face.setSpan(new ImageSpan(d), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A selection of -1, meaning no cursor, becomes 0. min and max handle a selection made
		// backwards, and a plain cursor (start == end) inserts without removing anything.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), face);
	}

	/** 删除光标前的一个表情(整段代码)或一个字 */
	private void deleteFace() {
		int end = editText.getSelectionStart();
		// With the cursor at the start, or no cursor at all (-1), there is nothing before it to
		// delete.
		if (end <= 0) {
			return;
		}
		Editable text = editText.getText();
		// Looks for an ImageSpan covering the character just before the cursor. If there is one,
		// its whole code goes in one step, so "[face001]" loses 9 characters at once; otherwise
		// only one character is removed.
		ImageSpan[] spans = text.getSpans(end - 1, end, ImageSpan.class);
		if (spans.length > 0) {
			text.delete(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0]));
		} else {
			text.delete(end - 1, end);
		}
	}
}
