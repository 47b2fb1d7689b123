/*
 * TextView that can draw its text slanted horizontally by the factor in skewX: enableSkew sets
 * -0.25, disableSkew sets 0, and setSkewX takes any value. Each change redraws the view and, while
 * the slant is nonzero, the slanted area of the parent.
 */
package wan.util.barmemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class BarMemoTextView extends TextView {

	private float skewX;
	
	RectF skewBounds = new RectF();

	public BarMemoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BarMemoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarMemoTextView(Context context) {
		super(context);
	}
	
	/**
	 * Slanted text can draw past the view's own bounds, so the view rectangle is mapped into
	 * parent coordinates and that area of the parent is invalidated, with right and bottom rounded
	 * up. Does nothing at zero slant.
	 */
	private void updateSkewBounds() {
		
		if (skewX != 0.0f) {
			final Matrix matrix = new Matrix();
			matrix.setSkew(-skewX, 0.0f);
			skewBounds.set(0.0f, 0.0f, getWidth(), getHeight());
			matrix.mapRect(skewBounds);
			skewBounds.offset(getLeft() + getTranslationX(), getTop() + getTranslationY());
			final View parent = (View) getParent();
			parent.invalidate((int) skewBounds.left, (int) skewBounds.top, (int) (skewBounds.right + 0.5f),
					(int) (skewBounds.bottom + 0.5f));
		}
		
	}

	public void enableSkew() {
		if (-0.25f != skewX) {
			skewX = -0.25f;
			invalidate();
			updateSkewBounds();
		}
	}

	public void disableSkew() {
		if (0.0f != skewX) {
			skewX = 0.0f;
			invalidate();
			updateSkewBounds();
		}
	}

	public float getSkewX() {
		return skewX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (skewX != 0.0f) {
			// Skewing around the bottom edge keeps the bottom row fixed: with skewX -0.25 and
			// height 40, the top row shifts 10 px right.
			canvas.translate(0.0f, getHeight());
			canvas.skew(skewX, 0.0f);
			canvas.translate(0.0f, -getHeight());
		}
		
		super.onDraw(canvas);
	}

	public void setSkewX(float skewX) {
		if (skewX != this.skewX) {
			this.skewX = skewX;
			invalidate();
			updateSkewBounds();
		}
	}

}
