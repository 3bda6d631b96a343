/*
 * An ImageView that, when its scale type is MATRIX, builds a matrix from the view and drawable
 * sizes. A relatively wider image is scaled to the view height and centred horizontally; any other
 * image is scaled to the view width and aligned to the top. The matrix is reset before each new
 * image is set and rebuilt after it and after every size change.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * 使图宽度最大，居中显示
 * 
 */
public class MatrixImageView extends ImageView {

	/**
	 * One matrix is reused for every layout pass.
	 */
	Matrix matrix = new Matrix();

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reset first so the new drawable is never drawn with the previous image's scale.
	 */
	public void setImageDrawable(Drawable drawable) {
		resetMatrix();
		super.setImageDrawable(drawable);
		setMatrix();
	}

	public void setImageBitmap(Bitmap bm) {
		resetMatrix();
		super.setImageBitmap(bm);
		setMatrix();
	}

	public void setImageResource(int resId) {
		resetMatrix();
		super.setImageResource(resId);
		setMatrix();
	}

	private void setMatrix() {
		// Any other scale type leaves ImageView's own scaling untouched.
		if (getScaleType().equals(ScaleType.MATRIX)) {
			// A null drawable throws inside this block and is swallowed, leaving the reset matrix
			// in place.
			try {
				int vwidth = getWidth();
				int vheight = getHeight();
				int dwidth = getDrawable().getMinimumWidth();
				int dheight = getDrawable().getMinimumHeight();
				float scale;
				float dx = 0;
				// Compares aspect ratios by cross-multiplying. A 200x100 view with a 400x100 image
				// gives 40000 > 20000, so scale 1 and dx -100; a 100x100 image gives 10000, so
				// scale 2 to fill the width, top-aligned.
				if (dwidth * vheight > vwidth * dheight) {// 高度填充, 居中显示
					scale = (float) vheight / dheight;
					dx = (vwidth - dwidth * scale) * 0.5f;
				} else {
					scale = (float) vwidth / dwidth;
				}
				matrix.setScale(scale, scale);
				// Adds 0.5 before truncating the offset to int.
				matrix.postTranslate((int) (dx + 0.5f), 0);
				setImageMatrix(matrix);
			} catch (final Exception e) {
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first image is usually set before layout gives the view its size, so the matrix is
		// rebuilt once the real size is known.
		setMatrix();
	}

	private void resetMatrix() {
		if (matrix != null) {
			matrix.setScale(1, 1);
			// setScale(1, 1) alone already resets to the identity, so this zero translation leaves
			// it unchanged.
			matrix.postTranslate(0, 0);
			setImageMatrix(matrix);
		}
	}

}
