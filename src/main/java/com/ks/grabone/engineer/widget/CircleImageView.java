/*
 * Draws its image as a centred circle. onDraw scales the bitmap so its shorter side matches the
 * view's shorter side, centres it, and paints it through a shader as a circle inset by the border
 * width. It then strokes the border ring around it. Drawables that are not bitmaps, and views with
 * a zero size, fall back to normal ImageView drawing.
 */
package com.ks.grabone.engineer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ks.grabone.engineer.R;

/**
 * 圆形的 ImageView，带 border_width / border_color 的边框
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Read once from the attributes; 0 means no ring is drawn and the image fills the whole
	 * circle.
	 */
	private int borderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		// A TypedArray must be recycled once its values have been read.
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			// Only this fallback path calls super.onDraw, so the circle path ignores the view's
			// scaleType.
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float size = Math.min(getWidth(), getHeight());
		// The image circle stops inside the border, e.g. a 100x80 view with a 4 px border gives
		// size 80 and radius 36.
		float radius = size / 2f - borderWidth;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Scales the bitmap's shorter side up or down to size, like a centre crop. E.g. a 200x100
		// bitmap with size 80 scales by 0.8 to 160x80, and the translate centres the overflow.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, bitmapPaint);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so this radius puts the ring flush with the outer
			// edge. E.g. size 80 with a 4 px border gives radius 38, and the ring covers 36 to 40.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - borderWidth / 2f, borderPaint);
		}
	}
}
