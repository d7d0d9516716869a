// Stand-in for XListView (org.com.cctest.view.XListView), the pull-to-refresh list, which is not
// served: a ListView with a header (layout xlistview_header) and a footer (layout xlistview_footer).
// Dragging the list down at its top beyond the header's height and releasing calls onRefresh;
// tapping the footer, or dragging the list up once the footer is in view, calls onLoadMore.
package org.com.cctest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.com.cctest.R;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RATIO = 1.8f; // the header grows slower than the finger
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2, STATE_NO_MORE = 3;

	private IXListViewListener mListener;
	private final View mFooterView;
	private final View mHeaderContent, mHeaderProgress, mFooterContent, mFooterProgress;
	private final TextView mHeaderHint, mHeaderTime, mFooterHint;
	private final int mHeaderHeight; // the pull that starts a refresh
	private final int mTouchSlop;
	private boolean mEnablePullRefresh = true, mEnablePullLoad = true, mFooterAdded;
	private int mHeaderState = STATE_NORMAL, mFooterState = STATE_NORMAL;
	private float mLastY = -1, mDragY;
	private boolean mPulling; // this gesture pulls the header: the list itself neither scrolls nor clicks

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// the footer goes after the adapter's rows: added in setAdapter, as the first one is set
		mFooterView = footer;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		setFooterState(STATE_NORMAL);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** hides the footer until the next stopRefresh / stopLoadMore */
	public void setFootHide() {
		mFooterContent.setVisibility(View.GONE);
	}

	/** the footer says there is no more, and tapping it loads nothing */
	public void setNoMore() {
		setFooterState(STATE_NO_MORE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void stopRefresh() {
		if (mHeaderState == STATE_LOADING) {
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
		resetFooter();
	}

	public void stopLoadMore() {
		resetFooter();
	}

	/** after a page arrives the footer offers more again, until the screen says otherwise */
	private void resetFooter() {
		if (mEnablePullLoad) {
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && mFooterState == STATE_NORMAL && mHeaderState != STATE_LOADING
				&& mFooterContent.getVisibility() == View.VISIBLE) {
			setFooterState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_NO_MORE ? R.string.xlistview_footer_hint_no_more
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDragY = 0;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			mDragY += deltaY;
			int visible = mHeaderContent.getLayoutParams().height;
			if (mEnablePullRefresh && mHeaderState != STATE_LOADING && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				setHeaderHeight((int) (visible + deltaY / OFFSET_RATIO));
				setHeaderState(mHeaderContent.getLayoutParams().height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				mPulling = true;
				return true;
			}
			break;
		default: // up or cancel
			mLastY = -1;
			if (mHeaderState == STATE_READY && ev.getAction() == MotionEvent.ACTION_UP) {
				setHeaderState(STATE_LOADING);
				setHeaderHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mHeaderState != STATE_LOADING) {
				setHeaderState(STATE_NORMAL);
				setHeaderHeight(0);
				if (mDragY < -mTouchSlop && getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
			}
			if (mPulling) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
