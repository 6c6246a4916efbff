/*
 * Draws its image with rounded corners whose four radii come from layout attributes. Each onDraw
 * takes a mutable copy of the current bitmap and passes it to roundBitmap. That method paints a
 * rounded-rectangle mask onto a new bitmap of the source size, then composites the image into it
 * with SRC_IN, so only the masked area keeps pixels. bounds, set in onSizeChanged, gives the
 * mask's outer rectangle at the view's size.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.jalvonex.supercarstore.R;

/**
 * 自定义 圆角 ImageView.
 */
public class RoundAngleImageView extends RemoteImageView {

	/**
	 * 画笔
	 */
	private Paint paint;
	/**
	 * 渲染图像，使用图像为绘制图形着色
	 */
	private BitmapShader shader;
	/**
	 * 圆角矩形的边界
	 */
	private RectF bounds;

	private float topLeftRadius;
	private float topRightRadius;
	private float bottomLeftRadius;
	private float bottomRightRadius;

	// 与shader相关的矩阵,用于对BitmapShader的图像进行处理
	private Matrix shaderMatrix;

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	@SuppressWarnings("deprecation")
	private Bitmap roundBitmap(Bitmap bitmap) {
		// Both this method and onDraw cast the drawable to BitmapDrawable, so a drawable of any
		// other type throws ClassCastException.
		if (getDrawable() == null) {
			return null;
		}
		// 获取Bitmap
		Bitmap bitmap0 = ((BitmapDrawable) getDrawable()).getBitmap();
		// 创建一个与bmp相同大小的Bitmap对象
		Bitmap tarBitmap0 = Bitmap.createBitmap(bitmap0.getWidth(), bitmap0.getHeight(),
				Config.ARGB_8888);
		// 利用tarBitmap0创建canvas对象
		Canvas canvas = new Canvas(tarBitmap0);
		// 将bitmap0转换成shader
		shader = new BitmapShader(bitmap0, TileMode.CLAMP, TileMode.CLAMP);
		// 设置shader的矩阵
		float scale = 1.0f;
		// Example: a 200x100 view with a 100x100 bitmap gives max(2.0, 1.0) = 2.0; taking the
		// larger factor keeps the aspect ratio.
		if (getWidth() != bitmap0.getWidth() || getHeight() != bitmap0.getHeight()) {
			// 为了防止图片失真，只取缩放的最大值
			scale = Math.max((float) getWidth() / bitmap0.getWidth(),
					(float) getHeight() / bitmap0.getHeight());
		}
		shader.setLocalMatrix(shaderMatrix);

		paint.setShader(shader);
		// 画圆角矩形，再用直角矩形补上各个角
		canvas.drawRoundRect(bounds, topLeftRadius, bottomRightRadius, paint);
		// Each corner square has that corner's radius as its side, so a radius of 0 draws an empty
		// rectangle and leaves that corner as drawRoundRect drew it.
		canvas.drawRect(0, canvas.getHeight() - bottomLeftRadius, bottomLeftRadius,
				canvas.getHeight(), paint);
		canvas.drawRect(canvas.getWidth() - bottomRightRadius,
				canvas.getHeight() - bottomRightRadius, canvas.getWidth(), canvas.getHeight(),
				paint);
		canvas.drawRect(0, 0, topLeftRadius, topLeftRadius, paint);
		canvas.drawRect(canvas.getWidth() - topRightRadius, 0, canvas.getWidth(), topRightRadius,
				paint);
		// 将bitmap绘制到canvas上
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps the source pixels only where the mask drawn above is already opaque, which
		// cuts the image to the mask shape.
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// Clearing the xfermode lets the shared paint draw the next mask normally.
		paint.setXfermode(null);
		return tarBitmap0;
	}

	/**
	 * 读取相关属性
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		// 读取自定义属性值
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		// getDimension returns pixels already scaled from dp or sp, and returns 0 when the
		// attribute is absent.
		topLeftRadius = array.getDimension(R.styleable.RoundAngleImageView_topLeftRadius, 0);
		topRightRadius = array.getDimension(R.styleable.RoundAngleImageView_topRightRadius, 0);
		bottomLeftRadius = array.getDimension(R.styleable.RoundAngleImageView_bottomLeftRadius, 0);
		bottomRightRadius = array.getDimension(R.styleable.RoundAngleImageView_bottomRightRadius,
				0);
		// The TypedArray goes back to a shared pool here, so every read must come first.
		array.recycle();
		paint = new Paint();
		// While a shader is set on the paint, the shader supplies the colour and only this
		// colour's alpha still applies.
		paint.setColor(context.getResources().getColor(R.color.red));
		paint.setAntiAlias(true);
		shaderMatrix = new Matrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 没有图片时不绘制
		if (getDrawable() == null) {
			return;
		}
		Bitmap srcBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		// copy gives a mutable ARGB_8888 bitmap, so the drawable's own bitmap is never drawn into.
		srcBitmap = srcBitmap.copy(Config.ARGB_8888, true);
		srcBitmap = Bitmap.createScaledBitmap(srcBitmap, srcBitmap.getWidth(),
				srcBitmap.getHeight(), false);
		// super.onDraw is not called, so ImageView's scaleType and image matrix are bypassed and
		// the result is drawn at the view's top-left at bitmap size.
		canvas.drawBitmap(roundBitmap(srcBitmap), 0, 0, null);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The mask rectangle follows the view's current size and is rebuilt on every size change;
		// roundBitmap needs it set before the first draw.
		super.onSizeChanged(w, h, oldw, oldh);
		// 初始化bounds
		bounds = new RectF(0, 0, w, h);
	}
}
