/*
 * A zoomable image view that lays a fixed crop frame of a chosen aspect ratio over the image,
 * shades everything outside it, and exports the framed region as a bitmap, JPEG bytes or a file.
 * The frame is computed in onLayout only when the layout changes, so setAspectRatio has to be
 * called before that layout for cropRect to exist. setImageBitmap fits the image to the frame.
 * Touch-up and bounds checks pan the image back over the frame. getCroppedBitmap maps the frame
 * from screen pixels into bitmap pixels through the current view matrix.
 */
package com.tallara.common.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CropImageView extends ZoomImageView {

	// space left between the view edges and the crop border
	private static final int margin = 50;

	/**
	 * Stays null while either aspect value is not positive; a null frame disables drawing and
	 * snapping, and cropping then returns the whole bitmap.
	 */
	private Rect cropRect; // the allowable region for manipulating the image
	private int aspectX, aspectY;
	/**
	 * Reused for every shaded band so onDraw allocates no Rect per frame.
	 */
	private Rect scratchRect;
	Paint shadePaint;
	Paint borderPaint;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * cropEnabled is an inherited field, set here so both constructors enable cropping.
	 */
	protected void init(Context context) {
		shadePaint = new Paint();
		shadePaint.setColor(Color.argb(0x7f, 0, 0, 0));
		borderPaint = new Paint();
		borderPaint.setColor(Color.rgb(0xff, 0xff, 0xff));
		scratchRect = new Rect();
		cropEnabled = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			cropRect = computeCropRect();
		}
	}

	public void setAspectRatio(int x, int y) {
		aspectX = x;
		aspectY = y;
	}

	/**
	 * Encodes at JPEG quality 100, then recycles the intermediate bitmap unless it is baseBitmap
	 * itself, which the view still displays.
	 */
	public byte[] getCroppedImage() {
		Bitmap croppedImage = getCroppedBitmap();
		if (croppedImage == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (croppedImage != baseBitmap && !croppedImage.isRecycled()) {
			croppedImage.recycle();
		}
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public boolean saveCroppedImage(String path) {
		Bitmap croppedImage = getCroppedBitmap();
		// A null cropped bitmap is handed to BitmapFileSaver as is.
		return BitmapFileSaver.saveBitmap(croppedImage, path, croppedImage != baseBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The border is 5 px thick and lies just outside cropRect, so the image area inside the
		// frame stays uncovered.
		if (cropRect != null) {
			// draw crop border
			canvas.drawRect(cropRect.left - 5, cropRect.top - 5,
					cropRect.right + 5, cropRect.top, borderPaint);
			canvas.drawRect(cropRect.left - 5, cropRect.top - 5, cropRect.left,
					cropRect.bottom + 5, borderPaint);
			canvas.drawRect(cropRect.right, cropRect.top - 5, cropRect.right + 5,
					cropRect.bottom + 5, borderPaint);
			canvas.drawRect(cropRect.left - 5, cropRect.bottom, cropRect.right + 5,
					cropRect.bottom + 5, borderPaint);

			// draw trisection
			final int width = cropRect.right - cropRect.left;
			final int height = cropRect.bottom - cropRect.top;
			// The thirds use integer division, so for a height of 301 the lines fall at top+100
			// and top+200.
			canvas.drawLine(cropRect.left, cropRect.top + 1 * (height / 3),
					cropRect.right, cropRect.top + 1 * (height / 3), borderPaint);
			canvas.drawLine(cropRect.left, cropRect.top + 2 * (height / 3),
					cropRect.right, cropRect.top + 2 * (height / 3), borderPaint);
			canvas.drawLine(cropRect.left + 1 * (width / 3), cropRect.top,
					cropRect.left + 1 * (width / 3), cropRect.bottom, borderPaint);
			canvas.drawLine(cropRect.left + 2 * (width / 3), cropRect.top,
					cropRect.left + 2 * (width / 3), cropRect.bottom, borderPaint);

			// grey out the part we aren't keeping
			scratchRect.set(0, 0, getRight(), cropRect.top - 5);
			canvas.drawRect(scratchRect, shadePaint);
			scratchRect.set(0, cropRect.top - 5, cropRect.left - 5,
					cropRect.bottom + 5);
			canvas.drawRect(scratchRect, shadePaint);
			scratchRect.set(cropRect.right + 5, cropRect.top - 5, getRight(),
					cropRect.bottom + 5);
			canvas.drawRect(scratchRect, shadePaint);
			scratchRect.set(0, cropRect.bottom + 5, getRight(), getBottom());
			canvas.drawRect(scratchRect, shadePaint);

		}
	}

	@Override
	protected Rect computeCropRect() {
		if (aspectX <= 0 || aspectY <= 0) {
			return null;
		}
		// fit as wide as possible, limited by height
		int w = getWidth();
		int h = getHeight();
		// Compares height/width ratios. For a 1080x1920 view at 1:1, 1 < 1.78, so the width is
		// limited: pw=980, ph=980, topMargin=470, giving Rect(50,470,1030,1450).
		if ((float)aspectY / (float)aspectX < (float)h / (float)w) {
			int pw = w - 2 * margin;
			int ph = aspectY * pw / aspectX;
			int topMargin = (h - ph) / 2;
			return new Rect(margin, topMargin, margin + pw, topMargin + ph);
		} else {
			// fit vertically, limited by width
			int ph = h - 2 * margin;
			int pw = aspectX * ph / aspectY;
			int leftMargin = (w - pw) / 2;
			return new Rect(leftMargin, margin, leftMargin + pw, margin + ph);
		}
	}

	private Bitmap getCroppedBitmap() {
		Bitmap bitmap = getImageBitmap();
		if (bitmap == null) {
			return null;
		}
		if (cropRect == null) {
			return bitmap;
		}
		Matrix imageViewMatrix = getImageViewMatrix();
		// read the image translation and scale from the view matrix
		float tx = getValue(imageViewMatrix, Matrix.MTRANS_X);
		float ty = getValue(imageViewMatrix, Matrix.MTRANS_Y);
		float scale = getValue(imageViewMatrix, Matrix.MSCALE_X);
		// convert from screen pixels to bitmap pixels
		int x = (int) ((cropRect.left - tx) / scale);
		int y = (int) ((cropRect.top - ty) / scale);
		int cropWidth = (int) (cropRect.width() / scale);
		int cropHeight = (int) (cropRect.height() / scale);
		// Clamps to the bitmap when the image does not fully cover the frame, which can leave the
		// wrong aspect.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (cropWidth > bitmap.getWidth() - x) {
			cropWidth = bitmap.getWidth() - x;
		}
		if (cropHeight > bitmap.getHeight() - y) {
			cropHeight = bitmap.getHeight() - y;
		}
		// keep the requested aspect ratio
		if ((float)aspectY / (float)aspectX < (float) cropHeight / (float)cropWidth) {
			cropHeight = (int)((float)aspectY / (float)aspectX * (float)cropWidth);
		} else {
			cropWidth = (int)((float)cropHeight / ((float)aspectY / (float)aspectX));
		}

		// scale the result to aspectX pixels wide
		Matrix matrix = new Matrix();
		// Scales the output to aspectX pixels wide, so the aspect values also set the output size:
		// setAspectRatio(400,300) on an 800x600 region gives zoom 0.5 and a 400x300 bitmap.
		float zoom = (float)aspectX / (float)cropWidth;
		matrix.setScale(zoom, zoom);
		// Any failure from createBitmap, such as a zero size after clamping, yields null.
		try {
			return Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight, matrix, false);
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * Acts only when the image lies entirely beyond the frame on an axis, pulling its nearest edge
	 * back to the frame's far edge. If the top edge maps to y=1600 and cropRect.bottom is 1450,
	 * dy=-150.
	 */
	@Override
	protected void adjustToBounds(boolean checkVertical, boolean checkHorizontal, boolean animate) {
		if (baseBitmap == null) {
			// no bitmap yet
			return;
		}
		if (cropRect == null) {
			// the crop isn't ready yet
			invalidate();
			return;
		}
		Matrix imageViewMatrix = getImageViewMatrix();

		// map the bitmap corners to screen coordinates
		float[] topLeft = new float[] { 0, 0 };
		float[] bottomRight = new float[] { baseBitmap.getWidth(), baseBitmap.getHeight() };
		mapPoint(imageViewMatrix, topLeft);
		mapPoint(imageViewMatrix, bottomRight);

		// find how far outside the crop region the image currently is
		float dx = 0;
		float dy = 0;
		if (checkVertical) {
			if (topLeft[1] > cropRect.bottom) {
				dy = cropRect.bottom - topLeft[1];
			} else if (bottomRight[1] < cropRect.top) {
				dy = cropRect.top - bottomRight[1];
			}
		}
		if (checkHorizontal) {
			if (topLeft[0] > cropRect.right) {
				dx = cropRect.right - topLeft[0];
			} else if (bottomRight[0] < cropRect.left) {
				dx = cropRect.left - bottomRight[0];
			}
		}
		panBy(dx, dy);
		if (animate) {
			// The matrix is already panned, so the animation starts at the old offset and slides
			// to zero over 250 ms.
			Animation animation = new TranslateAnimation(-dx, 0, -dy, 0);
			animation.setStartTime(SystemClock.elapsedRealtime());
			animation.setDuration(250);
			setAnimation(animation);
		}
		// actually adjust the matrix
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures are handled by the superclass first, and its result is returned unchanged.
		boolean handled = super.onTouchEvent(event);

		// when the finger is lifted, bring the image back over the crop rect
		if (baseBitmap != null && event.getAction() == MotionEvent.ACTION_UP) {
			// When zoomed out, the snap only reports whether the image leaves part of the frame
			// uncovered, and resetZoom runs in that case; otherwise the image pans there with
			// animation.
			if (isZoomedOut()) {
				if (snapToCropRect(false)) {
					resetZoom();
				}
			} else {
				snapToCropRect(true);
			}
		}
		return handled;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// fit the bitmap to the crop rect, then zoom in slightly around its center
		super.setBitmapFitting(bitmap, cropRect);
		// Starts 10% above the minimum zoom, centred on the frame; this is skipped while the frame
		// is null.
		if (cropRect != null) {
			final float scale = 1.1f;
			zoomTo(getMinZoom() * scale,
					cropRect.centerX(), cropRect.centerY(), 800);
		}
	}

	/**
	 * Stricter than adjustToBounds: the image must cover the whole frame. With animate false it
	 * only reports, without panning. Returns true when any edge falls inside the frame.
	 */
	protected boolean snapToCropRect(boolean animate) {
		if (baseBitmap == null || cropRect == null) {
			return false;
		}
		Matrix imageViewMatrix = getImageViewMatrix();

		// map the bitmap corners to screen coordinates
		float[] topLeft = new float[] { 0, 0 };
		float[] bottomRight = new float[] { baseBitmap.getWidth(), baseBitmap.getHeight() };
		mapPoint(imageViewMatrix, topLeft);
		mapPoint(imageViewMatrix, bottomRight);

		// then do the adjustment
		float dx = 0;
		float dy = 0;
		boolean needsAdjust = false;
		// Left and top are checked first, so an image narrower than the frame is aligned to its
		// left edge. If the left edge maps to x=120 and cropRect.left is 50, dx=-70.
		if (topLeft[0] > cropRect.left) {
			dx = cropRect.left - topLeft[0];
			needsAdjust = true;
		} else if (bottomRight[0] < cropRect.right) {
			dx = cropRect.right - bottomRight[0];
			needsAdjust = true;
		}
		if (topLeft[1] > cropRect.top) {
			dy = cropRect.top - topLeft[1];
			needsAdjust = true;
		} else if (bottomRight[1] < cropRect.bottom) {
			dy = cropRect.bottom - bottomRight[1];
			needsAdjust = true;
		}
		if (needsAdjust && animate) {
			final float animDuration = 200;
			smoothPanBy(dx, dy, animDuration);
		}

		return needsAdjust;
	}

	@Override
	protected void recenterImage() {
		// Recentring means an animated snap back over the crop frame.
		snapToCropRect(true);
	}
}
