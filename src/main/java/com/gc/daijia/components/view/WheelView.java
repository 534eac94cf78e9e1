package com.gc.daijia.components.view;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.gc.daijia.adapter.OnWheelScrollListener;
import com.gc.daijia.adapter.WheelAdapter;

/**
 * 竖直滚轮：显示适配器的各项，中间一项为当前项（高亮，右侧可带标签）。
 * 手指拖动或 scroll() 转动；循环时当前项首尾相接，否则停在两端。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5; // 可见项数
	private static final int JUSTIFY_TIME = 200; // 对齐动画时长
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint labelPaint;
	private Paint bandPaint;
	private int itemHeight;
	private int padding;

	private int scrollingOffset = 0; // 内容向下偏移的像素，不超过一项的高度
	private boolean isScrollingPerformed = false;
	private boolean isJustifying = false;
	private float lastTouchY;

	private Scroller scroller;
	private int lastScrollY;
	private Handler handler = new Handler();

	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		// At 20sp and a density of 2, textSize is 40px, so itemHeight is 80px and padding is 20px.
		itemHeight = (int) (textSize * 2);
		padding = (int) (textSize / 2);

		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF999999);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(0xFF000000);
		currentPaint.setFakeBoldText(true);
		labelPaint = new Paint(currentPaint);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setColor(0xFF1A7FD6);
		bandPaint = new Paint();
		bandPaint.setColor(0x221A7FD6);

		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；超出范围时循环的滚轮取模，不循环的忽略
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The index wraps both ways. With 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		// Any partial drag offset is dropped so the new item sits in the centre.
		scrollingOffset = 0;
		currentItem = index;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * 当前项右侧的标签，如 "点"
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * 在 time 毫秒内转动 itemsToScroll 项（正数向后）
	 */
	public void scroll(int itemsToScroll, int time) {
		startScrolling();
		// Adding the current offset makes the wheel end aligned. The offset ends at
		// -itemsToScroll*itemHeight, which moves currentItem forward by itemsToScroll.
		startScrollAnimation(itemsToScroll * itemHeight + scrollingOffset, time, false);
	}

	/**
	 * 内容下移 delta 像素，每满一项改变当前项
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Division truncates toward zero. With itemHeight 80, an offset of 170 moves back 2 items
		// and leaves 10; an offset of -170 moves forward 2 and leaves -10.
		int items = scrollingOffset / itemHeight;
		int pos = currentItem - items;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At an end, only the items that exist are used up, so the wheel stops on the first or
			// last item.
			items = currentItem;
			pos = 0;
		} else if (pos >= count) {
			items = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= items * itemHeight;
		currentItem = pos;
		// 不循环时到头不能再拉
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0)
				|| (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一项，然后结束滚动
	 */
	private void justify() {
		int distance = scrollingOffset;
		// The wheel snaps to the nearer item. With itemHeight 80, an offset of 50 animates 30 more
		// onto the next item, while an offset of 30 animates back to 0.
		if (scrollingOffset > itemHeight / 2) {
			distance = scrollingOffset - itemHeight;
		} else if (scrollingOffset < -itemHeight / 2) {
			distance = scrollingOffset + itemHeight;
		}
		if (distance != 0) {
			startScrollAnimation(distance, JUSTIFY_TIME, true);
		} else {
			scrollingOffset = 0;
			finishScrolling();
		}
	}

	/**
	 * 动画：内容在 time 毫秒内上移 distance 像素
	 */
	private void startScrollAnimation(int distance, int time, boolean justifying) {
		// Only one animation runs at a time. lastScrollY restarts at 0 because startScroll begins
		// at 0.
		handler.removeCallbacks(animation);
		scroller.forceFinished(true);
		isJustifying = justifying;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, time);
		handler.post(animation);
	}

	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				// The scroller's y grows toward distance, so the content moves by the negative of
				// each step.
				doScroll(lastScrollY - y);
				lastScrollY = y;
				handler.postDelayed(this, FRAME_DELAY);
			} else if (isJustifying) {
				scrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any running animation, so the finger takes over from the current
			// offset.
			handler.removeCallbacks(animation);
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				// Adding delta, rather than assigning getY, carries the dropped fraction into the
				// next move.
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap with no movement does not notify the listeners.
			if (isScrollingPerformed || scrollingOffset != 0) {
				justify();
			}
			break;
		}
		return true;
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		// A wheel that does not cycle passes out-of-range indexes through unchanged, and the
		// adapter answers null for them.
		if (isCyclic && count > 0) {
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	private float getLabelWidth() {
		return label == null ? 0 : labelPaint.measureText(label) + padding / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				textWidth = Math.max(textWidth, currentPaint.measureText(adapter.getItem(i)));
			}
		}
		// The width is the widest item plus the label, with padding on both sides. The height fits
		// five rows.
		int width = (int) (textWidth + getLabelWidth()) + padding * 2;
		int height = itemHeight * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float centerX = (getWidth() - getLabelWidth()) / 2f;
		// 当前项的底色
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// This shifts the baseline so each line of text is centred vertically on its row.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// Three rows are drawn on each side of the centre, one beyond the five visible, so rows
		// sliding in during a drag are drawn too.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				canvas.drawText(text, centerX, centerY + i * itemHeight + scrollingOffset + baseline,
						i == 0 ? currentPaint : itemPaint);
			}
		}
		if (label != null) {
			String current = getItemText(currentItem);
			// The label starts half a padding to the right of the current item's text.
			float x = centerX + (current == null ? 0 : currentPaint.measureText(current) / 2f) + padding / 2;
			canvas.drawText(label, x, centerY + baseline, labelPaint);
		}
	}
}
