package com.jalvonex.supercarstore.etop.vin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalvonex.supercarstore.R;

import app.util3.NetworkUtils;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as its border, corners and a hint text.
 *
 */
public final class VinViewfinderView extends View {

  private  Paint maskPaint;
  private  Paint borderPaint;
  private  Paint cornerPaint;
  private  Paint scanLinePaint;

  private int cornerLength;
  /**
   * These static fields are shared by all instances and are overwritten by each constructor call.
   */
  private static int cornerThickness;
  private static int marginLeft;
  private static float density;
  private static int textOffset;

  private String hintText;

  private Context context;
  private Paint textPaint;


  private Rect frameRect;//取景框
  private boolean scanLineReady;//扫码线是否已经初始化
  private int scanLineY;//扫描线当前的Y位置
  private boolean animating = true;//动画状态，true=运行，false=停止
  /**
   * These stay 0 until setPreviewSize is called. With 0 the frame collapses to top = bottom = 0.
   */
  int previewWidth;
  int previewHeight;

  /**
   * This constructor is used when the class is built from an XML resource.
   *
   * @param context The Context in which the object is being created.
   * @param attrs The AttributeSet from XML.
   */
  public VinViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context=context;
    Resources resources = getResources();

    // Initialize these once for performance rather than calling them every time in onDraw().
    maskPaint = new Paint();
    maskPaint.setColor(resources.getColor(R.color.viewfinder_mask));

    borderPaint = new Paint();
    borderPaint.setColor(resources.getColor(R.color.viewfinder_frame));
    borderPaint.setStrokeWidth(2);
    borderPaint.setAntiAlias(true);

    cornerPaint = new Paint();
    cornerPaint.setColor(resources.getColor(R.color.viewfinder_corner));
    cornerPaint.setAntiAlias(true);

    density = context.getResources().getDisplayMetrics().density;
    // Converts dp to px. At density 3, cornerLength is 60, thickness is 9 and marginLeft is 45.
    cornerLength = (int) (20 * density);
    cornerThickness = (int) (3 * density);
    marginLeft = (int) (15 * density);
    textOffset=(int) (20 * density);

    hintText="请将车架号置于取景框内，完成扫描";
    textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setStrokeWidth(3);
    textPaint.setTextSize(NetworkUtils.dp2px(context,12));
    textPaint.setColor(resources.getColor(R.color.bb_title_text_color));
    textPaint.setTextAlign(Paint.Align.CENTER);

    scanLinePaint = new Paint();
    scanLinePaint.setColor(resources.getColor(R.color.viewfinder_laser));
  }

  public void setPreviewSize(int previewWidth,int previewHeight){
    this.previewWidth=previewWidth;
    this.previewHeight=previewHeight;
  }

  // starts or stops the scan line animation; starting puts the line back at the top of the frame
  public void setAnimating(boolean animating) {
    this.animating=animating;
    if(animating) {
      // Clearing this makes the next onDraw place the line at frameRect.top + 5.
      scanLineReady = false;
    }
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    int width = canvas.getWidth()  ;
    int height = canvas.getHeight() ;

    // The frame spans 30% to 50% of the preview height. For previewHeight 1000 that gives top 300
    // and bottom 500; for previewWidth 1080 at density 3 it gives left 45 and right 1035.
    int top = previewHeight*3/10;
    int bottom = top+(previewHeight/5);
    frameRect =new Rect(marginLeft,top, previewWidth -marginLeft,bottom);

    if(!scanLineReady){
      scanLineReady = true;
      scanLineY = frameRect.top+5;
    }

    // Draw the exterior (i.e. outside the framing rect) darkened
    canvas.drawRect(0, 0, width, frameRect.top, maskPaint);
    // The mask uses the canvas size, while the frame uses the preview size.
    canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
    canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, maskPaint);
    canvas.drawRect(0, frameRect.bottom, width, height , maskPaint);

    //绘制取景框的边框
    canvas.drawLine(frameRect.left, frameRect.top + 2, frameRect.right, frameRect.top + 2, borderPaint);
    canvas.drawLine(frameRect.left, frameRect.bottom - 2, frameRect.right, frameRect.bottom - 2, borderPaint);
    canvas.drawLine(frameRect.left, frameRect.top, frameRect.left, frameRect.bottom,  borderPaint);
    canvas.drawLine(frameRect.right, frameRect.top, frameRect.right, frameRect.bottom,  borderPaint);


    //绘制取景框4个角
    canvas.drawRect(frameRect.left - 2, frameRect.top, frameRect.left + cornerLength -2, frameRect.top + cornerThickness,  cornerPaint);
    canvas.drawRect(frameRect.left - 2, frameRect.top, frameRect.left + cornerThickness - 2, frameRect.top + cornerLength, cornerPaint);
    canvas.drawRect(frameRect.right - cornerLength + 2, frameRect.top, frameRect.right + 2, frameRect.top + cornerThickness, cornerPaint);
    canvas.drawRect(frameRect.right - cornerThickness + 2, frameRect.top, frameRect.right + 2, frameRect.top + cornerLength,  cornerPaint);
    canvas.drawRect(frameRect.left - 2, frameRect.bottom - cornerThickness, frameRect.left + cornerLength - 2, frameRect.bottom, cornerPaint);
    canvas.drawRect(frameRect.left - 2, frameRect.bottom - cornerLength, frameRect.left + cornerThickness - 2, frameRect.bottom, cornerPaint);
    canvas.drawRect(frameRect.right - cornerLength + 2, frameRect.bottom - cornerThickness, frameRect.right + 2, frameRect.bottom, cornerPaint);
    canvas.drawRect(frameRect.right - cornerThickness + 2, frameRect.bottom - cornerLength, frameRect.right + 2, frameRect.bottom, cornerPaint);

    // Centered on previewWidth / 2 because of Align.CENTER, with the baseline textOffset below the
    // frame.
    canvas.drawText(hintText,previewWidth/2,bottom+textOffset,textPaint);

    // Move the scan line down, wrapping back to the top at the bottom of the frame
    if(animating){
      // Moves 5 px per 20 ms redraw, which is about 250 px/s. A 200 px frame wraps roughly every
      // 0.8 s.
      canvas.drawLine(frameRect.left, scanLineY, frameRect.right, scanLineY, scanLinePaint);
      scanLineY += 5;
      if((scanLineY >= frameRect.bottom - 5)){
        scanLineY = frameRect.top + 5;
      }
    }

    // Request another update at the animation interval, but only repaint the area inside the frame,
    // not the entire viewfinder mask.
    postInvalidateDelayed(20, frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
  }

}
