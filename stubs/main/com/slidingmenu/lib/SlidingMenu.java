/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small working replacement
 * with the members the app calls. It holds a menu behind the content on the left, a secondary
 * menu on the right and the content, and slides the content aside to show a menu.
 */
package com.slidingmenu.lib;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private final FrameLayout mContent;
	private View mMenu;
	private View mSecondaryMenu;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchMode;
	private int mMode = LEFT;
	/** 1 while the left menu shows, -1 while the right one does, 0 for the content. */
	private int mShowing;
	private ValueAnimator mAnimator;
	private final GestureDetector mFlingDetector;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent);
		mFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				int direction = velocityX > 0 ? 1 : -1;
				if (mShowing == 0) {
					show(direction);
				} else if (mShowing == -direction) {
					show(0);
				}
				return true;
			}
		});
	}

	/** Puts the layout behind the content, on the left. */
	public void setMenu(int res) {
		mMenu = addMenu(res);
	}

	/** Puts the layout behind the content, on the right. */
	public void setSecondaryMenu(int res) {
		mSecondaryMenu = addMenu(res);
	}

	private View addMenu(int res) {
		View menu = LayoutInflater.from(getContext()).inflate(res, this, false);
		menu.setVisibility(INVISIBLE);
		addView(menu, 0);
		return menu;
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		mShadow = getResources().getDrawable(res);
	}

	public void setSecondaryShadowDrawable(int res) {
		mSecondaryShadow = getResources().getDrawable(res);
	}

	/** How much of the content stays in sight while a menu shows, in pixels. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/**
	 * Only gates which side may open in this stub, and RIGHT opens only the secondary menu; in the
	 * library, RIGHT puts the primary menu on the right.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void toggle() {
		show(mShowing == 0 ? 1 : 0);
	}

	public void showContent() {
		show(0);
	}

	private void show(int showing) {
		View menu = showing > 0 ? (mMode == RIGHT ? null : mMenu)
				: showing < 0 ? (mMode == LEFT ? null : mSecondaryMenu) : null;
		if (showing != 0 && menu == null) {
			return;
		}
		mShowing = showing;
		if (menu != null) {
			menu.setVisibility(VISIBLE);
		}
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mContent.getTranslationX(), target());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				slideTo((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				showMenus();
			}
		});
		mAnimator.start();
	}

	private float target() {
		return mShowing * Math.max(0, getWidth() - mBehindOffset);
	}

	/** Moves the content and fades the menu behind it by how far it is open. */
	private void slideTo(float x) {
		mContent.setTranslationX(x);
		float open = x / Math.max(1, getWidth() - mBehindOffset);
		View menu = open > 0 ? mMenu : mSecondaryMenu;
		if (menu != null) {
			// Fading lowers the menu's alpha in this stub, while the library draws black over the
			// menu instead.
			menu.setAlpha(1 - mFadeDegree * (1 - Math.abs(open)));
		}
		invalidate();
	}

	/** Only the menu being shown stays visible behind the content. */
	private void showMenus() {
		if (mMenu != null) {
			mMenu.setVisibility(mShowing > 0 ? VISIBLE : INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(mShowing < 0 ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only flings move the content here, and only in full-screen mode; the library's
		// SlidingMenu also lets a finger drag the content and, in margin mode, start from the
		// edge.
		if (mTouchMode == TOUCHMODE_FULLSCREEN) {
			mFlingDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menuSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(child == mContent
					? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : menuSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		mContent.layout(0, 0, width, b - t);
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), b - t);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.layout(width - mSecondaryMenu.getMeasuredWidth(), 0, width, b - t);
		}
		if (mAnimator == null || !mAnimator.isRunning()) {
			slideTo(target());
		}
	}

	/** Draws the shadow of the menu that shows at the content's edge. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) mContent.getTranslationX();
		Drawable shadow = x > 0 ? mShadow : mSecondaryShadow;
		if (x != 0 && shadow != null) {
			int edge = x > 0 ? x - mShadowWidth : getWidth() + x;
			shadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
