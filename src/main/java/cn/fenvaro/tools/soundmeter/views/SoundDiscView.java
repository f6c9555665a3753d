/*
 * Draws a needle bitmap rotated around the view centre so it points at a decibel value. The bitmap
 * is decoded and scaled to the view size lazily in onDraw. onSizeChanged and setImageResource drop
 * it, so the next draw rebuilds it. Each draw reads the level from the attached MainActivity's
 * currentDb, or from LevelSmoother.smoothedLevel when no activity is set. requestZeroRotation
 * points the needle at 0 for a single frame.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.utils.DisplayUtils;
import cn.fenvaro.tools.soundmeter.utils.LevelSmoother;

import fenvaro.app.tools.soundmeter.noisedetector.R;

public class SoundDiscView extends AppCompatImageView {
    private float scaleX, scaleY;
    /**
     * View尺寸与旋转中心
     */
    private int viewWidth, viewHeight, pivotY, pivotX;
    /**
     * 旋转的bitmap
     */
    private Bitmap rotatedBitmap;
    /**
     * 用于旋转的矩阵
     */
    private Matrix matrix = new Matrix();
    /**
     * 画笔
     */
    private Paint mPaint = new Paint();
    /**
     * Set by setMainActivity. While it is null, the needle follows LevelSmoother, and zero
     * requests are dropped.
     */
    MainActivity activity;

    /**
     * 当前的图片资源
     */
    private int imageRes = R.mipmap.second_hand;

    /**
     * 是否请求设置一个为零的旋转
     */
    private boolean zeroRotation = false;

    public SoundDiscView(Context context) {
        super(context);
    }

    /**
     * Scales x and y separately so the bitmap fills the view: a 200×400 image in a 600×600 view
     * gets 3 and 1.5. postScale adds to what the matrix holds, so this relies on the reset in
     * setImageResource.
     */
    private void initBitmap() {
        Bitmap oldBm = BitmapFactory.decodeResource(getResources(), imageRes);
        int bmWidth = oldBm.getWidth();
        int bmHeight = oldBm.getHeight();

        scaleX = (float) viewWidth / bmWidth;
        scaleY = (float) viewHeight / bmHeight;
        // 取得想要缩放的matrix参数
        matrix.postScale(scaleX, scaleY);
        //图片实际缩放操作
        rotatedBitmap = Bitmap.createBitmap(oldBm, 0, 0, bmWidth, bmHeight, matrix, true);
        //创建bitmap毕，回收图片资源
        oldBm.recycle();
        mPaint = new Paint();
        mPaint.setTextSize(DisplayUtils.getDensity(getContext()) * 40);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    /**
     * Asks for a redraw 20 ms later; postInvalidateDelayed may be called off the UI thread.
     */
    public void invalidateDelayed() {
        postInvalidateDelayed(20);
    }

    /**
     * 恢复到零分贝位置
     */
    public void requestZeroRotation() {
        if (activity != null) {
            zeroRotation = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotatedBitmap == null) {
            initBitmap();
        }
        if (activity != null) {
            if (zeroRotation) {
                // setRotate replaces the whole matrix, so only the rotation about the centre
                // applies to the already scaled bitmap.
                matrix.setRotate(computeAngle(0), pivotX, pivotY);
            } else {
                matrix.setRotate(computeAngle(activity.currentDb), pivotX, pivotY);
            }
        } else {
            matrix.setRotate(computeAngle(LevelSmoother.smoothedLevel), pivotX, pivotY);
        }

        // The zero request lasts one frame, so the next draw follows the live level again.
        zeroRotation = false;
        canvas.drawBitmap(rotatedBitmap, matrix, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //对viewWidth viewHeight进行赋值
        viewWidth = w;
        viewHeight = h;
        //获取图片旋转的中心点
        pivotY = h / 2;
        // The pivot is the view centre, with halves truncated to int.
        pivotX = w / 2;
        // Drops the needle scaled for the old size, so the next onDraw scales it anew.
        setImageResource(imageRes);
    }

    @Override
    public void setImageResource(int imageRes) {
        this.imageRes = imageRes;
        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
        matrix.reset();
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.activity = mainActivity;
    }


    public SoundDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 把分贝值(0-120)转换为指针的旋转角度
     */
    private float computeAngle(float dbValue) {
        // 0 dB maps to 218.64 degrees and each dB adds about 2, so 60 dB gives 338.5 and 120 dB
        // gives 458.36. Values outside 0 to 120 are not clamped.
        return (float) (dbValue / 120f * 239.72 + 60.14 + 158.5);
    }
}
