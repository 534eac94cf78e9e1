package com.gc.daijia.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gc.daijia.R;

/**
 * 下拉刷新、上拉加载更多的列表。头部是第 0 项（点击位置需减一），底部是最后一项。
 */
public class XListView extends ListView {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A finger move of 90px pulls the header or footer out by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 手指移动距离与拉出距离之比
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离松开即加载更多

	private IXListViewListener mListener;
	private float mLastY = -1;

	// 头部
	private View mHeaderContainer;
	private ImageView mArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;
	private boolean mArrowUp = false;

	// 底部
	View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部外面再包一层，改变 mHeaderContainer 的高度即可拉出或收起
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		View content = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		// The header content is measured unconstrained to get its natural height. Pulling past
		// that height and releasing starts a refresh.
		content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mHeaderHeight = content.getMeasuredHeight();
		// The header is added as not selectable, so it never produces a click.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView, null, false);
		// While loading is disabled the footer stays in the list, and only its content is hidden.
		setPullLoadEnable(false);
	}

	/**
	 * 是否可以上拉（或点击底部）加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	/**
	 * 显示上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the down event went to a child, the first event seen here may be a move, so the start
		// point is set now.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Position 0 is the header, so pulling it out applies only at the very top of the
			// list.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：拉出底部
				setFooterMargin((int) (getFooterMargin() - deltaY / OFFSET_RADIO));
			}
			break;
		// Every action other than down and move is treated as a release.
		default:
			// 松开
			mLastY = -1;
			// The refresh flag is set before resetHeaderHeight, so the header stays open at its
			// full height.
			if (getHeaderVisibleHeight() > mHeaderHeight && !mPullRefreshing) {
				mPullRefreshing = true;
				setHeaderState();
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			resetHeaderHeight();
			// The margin must be read before setFooterMargin(0) clears it.
			if (mEnablePullLoad && getFooterMargin() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			setFooterMargin(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// This guards against starting a second load while one runs, for example a footer tap
		// during a pull.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// The height is clamped at 0. The header text follows the height only while no refresh is
		// running.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
		if (!mPullRefreshing) {
			setHeaderState();
		}
	}

	/**
	 * 松开或结束刷新后：刷新中停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		// The state is set again here because setHeaderVisibleHeight skips it while refreshing.
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
		setHeaderState();
	}

	/**
	 * 头部显示：刷新中 / 松开刷新 / 下拉刷新
	 */
	private void setHeaderState() {
		if (mPullRefreshing) {
			mArrow.clearAnimation();
			mArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			// mArrowUp is reset along with clearAnimation, so the next pull rotates the arrow from
			// pointing down.
			mArrowUp = false;
			return;
		}
		mArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		boolean ready = getHeaderVisibleHeight() > mHeaderHeight;
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
		// The arrow rotates only when readiness changes. fillAfter keeps it turned afterwards.
		if (ready != mArrowUp) {
			// 箭头转向
			RotateAnimation anim = new RotateAnimation(ready ? 0f : 180f, ready ? 180f : 0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(180);
			anim.setFillAfter(true);
			mArrow.startAnimation(anim);
			mArrowUp = ready;
		}
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
		// During a load the hint is hidden, so its text is left unchanged.
		if (mEnablePullLoad && !mPullLoading) {
			mFooterHint.setText(margin > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 底部显示：加载中 / 查看更多
	 */
	private void setFooterState(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		// The hint text always returns to the normal wording.
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}
}
