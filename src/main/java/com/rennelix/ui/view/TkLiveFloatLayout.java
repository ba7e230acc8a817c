/*
 * Floating panel that the user can drag around inside its parent, with a tap told apart from a
 * drag. The hosting code forwards events to TouchEvent, which moves the panel by its translation
 * values clamped to the parent's bounds. refresh places it in a fixed corner for each orientation
 * and sets its visibility. onLayout pulls the panel back inside when the bounds shrink. The stored
 * wid and hid values stand in for the bound size when the parent has no size yet.
 */
package com.rennelix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnotra.tools.ScreenScale;

public class TkLiveFloatLayout extends RelativeLayout {

	/**
	 * Raw screen coordinates of the previous event; each MOVE is measured from them.
	 */
	private int mLastX;
	private int mLastY;
	/**
	 * Position as a fraction of the maximum translation on each axis (0 at the start edge, 1 at
	 * the far edge), written by drags and by refresh.
	 */
	private float left = 1f;
	private float top = -1f;
	private static final String TAG = "TkLiveFloatLayout";

	public TkLiveFloatLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TkLiveFloatLayout(Context context) {
		this(context, null);
	}

	public TkLiveFloatLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	float downX=0f;
	float downY=0f;
	/**
	 * Not the framework's onTouchEvent, so it runs only when another class calls it. It always
	 * returns true, which consumes every event passed in.
	 */
	public boolean TouchEvent(MotionEvent ev) {
		int rawX = (int) ev.getRawX();
		int rawY = (int) ev.getRawY();
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				downX=ev.getRawX();
				downY=ev.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final int maxTranslationX = getMaxTranslationX();
				final int maxTranslationY = getMaxTranslationY();
				// The drag step is the distance moved since the last event, added to the current
				// translation and then clamped to 0 through the maximum, so the panel cannot leave
				// the parent.
				int offsetX = rawX - mLastX;
				int offsetY = rawY - mLastY;
				int nextTranslateX = (int) getTranslationX() + offsetX;
				int nextTranslateY = (int) getTranslationY() + offsetY;
				if (nextTranslateX < 0)
					nextTranslateX = 0;
				if (nextTranslateX > maxTranslationX)
					nextTranslateX = maxTranslationX;
				if (nextTranslateY < 0)
					nextTranslateY = 0;
				if (nextTranslateY > maxTranslationY)
					nextTranslateY = maxTranslationY;

				// Guarded against a zero maximum, which happens when the panel already fills the
				// bound; the fraction is then 0 instead of a division by zero.
				top = maxTranslationY > 0 ? (float) nextTranslateY / maxTranslationY : 0;
				left = maxTranslationX > 0 ? (float) nextTranslateX / maxTranslationX : 0;

				setTranslationX(nextTranslateX);
				setTranslationY(nextTranslateY);
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Counts as a tap only if the finger ended less than 10 px from where it went down
				// on both axes. Anything farther is treated as a drag and fires no click.
				if (Math.abs(downX - ev.getRawX()) < 10 && Math.abs(downY - ev.getRawY()) < 10) {//判断本次触摸并非为滑动操作
					performClick();
				}
				break;
			}
		}
		// Updated after every action, including DOWN, so the first MOVE measures from the
		// touch-down point.
		mLastX = rawX;
		mLastY = rawY;
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int mMaxTranslationX = getMaxTranslationX();
		final int mMaxTranslationY = getMaxTranslationY();
		// After a relayout, such as on rotation, a translation beyond the new maximum is clamped
		// back so the panel stays inside.
		if (getTranslationX() > mMaxTranslationX){
			setTranslationX(mMaxTranslationX);
		}
		if (getTranslationY() > mMaxTranslationY){
			setTranslationY(mMaxTranslationY);
		}
	}

	/**刷新浮动窗口位置*/
	public void onRefresh(boolean isVertical){
		refresh(isVertical,false);
	}

	/**刷新浮动窗口位置*/
	public void onRefresh(boolean isVertical, boolean notShowByRequestFloat){
		refresh(isVertical,notShowByRequestFloat);
	}

	private void refresh(boolean isVertical, boolean notShowByRequestFloat){
		// The orientation is stored even when the method exits early, so the bound fallbacks use
		// it later.
		this.isVertical=isVertical;
		if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0)//View还没有测量
			return;

		final int mMaxTranslationX = getMaxTranslationX();
		final int mMaxTranslationY = getMaxTranslationY();
		if (isVertical) {
			left = 1f;
			// In portrait the panel hugs the right edge, and its top is placed below a 16:9 area
			// of width wid plus 66 dp, capped at the bottom. For example, with wid 1080 and 66 dp
			// equal to 198 px: 1080*9/16 = 607, plus 198 gives 805, so y ends up at about 805 px
			// when maxY is larger.
			top=(mMaxTranslationY > 0)?Math.min(1f,((wid*9/16+ScreenScale.getdptopx(66))/(float)mMaxTranslationY)):0f;
		}else{
			left = 0.95f;
			top = 0.01f;
		}
		int x=(int) (mMaxTranslationX * left);
		int y=(int) (mMaxTranslationY * top);
		setTranslationX(x);
		setTranslationY(y);

		// true makes the panel visible and false hides it with GONE.
		if (notShowByRequestFloat){
			setVisibility(VISIBLE);
		}else {
			setVisibility(GONE);
		}
	}

	/**获取浮动窗口的边界宽度*/
	private int getBoundWidth(){
		View mBoundView=null;
		if (getParent() instanceof View) mBoundView=(View)getParent();
		// Uses the parent's width once it has been laid out, and otherwise falls back to wid in
		// portrait and hid in landscape. getBoundHeight swaps them.
		if (mBoundView != null && mBoundView.getWidth() > 0)
			return mBoundView.getWidth();
		return isVertical?wid:hid;
	}

	/**获取浮动窗口的边界高度*/
	private int getBoundHeight(){
		View mBoundView=null;
		if (getParent() instanceof View) mBoundView=(View)getParent();
		if (mBoundView != null && mBoundView.getHeight() > 0)
			return mBoundView.getHeight();
		return isVertical?hid:wid;
	}

	/**获取浮动窗口x轴最大偏移量*/
	private int getMaxTranslationX(){
		// The space left to the parent's far edge after the view's own left offset and width,
		// floored at 0 so a too-small bound never gives a negative limit.
		return Math.max(0 , getBoundWidth() - getLeft()- getWidth());
	}

	/**获取浮动窗口y轴最大偏移量*/
	private int getMaxTranslationY(){
		return Math.max(0 , getBoundHeight() - getTop()- getHeight());
	}
	private boolean isVertical;
	/**
	 * Defaults taken from the screen height and width. Hosts can replace them through the setters
	 * before refresh runs.
	 */
	private int wid= ScreenScale.getScreenHeight();
	private int hid=ScreenScale.getScreenWidth();
	public int getWid() {
		return wid;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

}
