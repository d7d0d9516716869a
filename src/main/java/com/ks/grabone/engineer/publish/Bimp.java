/*
 * Static helpers for photos. readPictureDegree turns a file's EXIF orientation into 0, 90, 180 or
 * 270, and rotaingImageView applies such an angle to a bitmap. revitionImageSize decodes a file at
 * a power-of-two scale that fits a bounding box.
 */
package com.ks.grabone.engineer.publish;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.ks.grabone.engineer.utils.LogUtil;

import java.io.IOException;

/**
 * 图片的旋转与缩放
 */
public class Bimp {

	/** 照片 EXIF 里记下的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored and any other orientations fall through to 0. So do files without the tag
			// and files that cannot be read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			LogUtil.LogE("读取照片角度失败：" + e.toString());
		}
		return 0;
	}

	/** 旋转图片 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Returns the very same instance for an angle of 0 or a null bitmap, so callers cannot
		// assume they get a new bitmap.
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Rotating by 90 or 270 swaps the result's width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 按比例缩小图片，使其不超过 width x height */
	public static Bitmap revitionImageSize(String path, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing file or non-image data leaves the sizes non-positive. That case is reported as
		// an IOException instead of a null bitmap.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("无法读取图片：" + path);
		}
		options.inSampleSize = 1;
		// Doubles the sample size until both sides fit. E.g. 4000x3000 into 1024x1024: 2 gives
		// 2000x1500, which is still too wide, and 4 gives 1000x750, so the sample size ends at 4.
		while (options.outWidth / options.inSampleSize > width
				|| options.outHeight / options.inSampleSize > height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
