package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.model.SpectrumPoint;
import cn.fenvaro.tools.soundmeter.utils.DisplayUtils;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的频谱图View
 */
public class MySpectrumView extends View {

    //第一次layout时为true，之后设置为false
    private boolean firstLayout = true;
    /**
     * 频谱上的点
     */
    private List<SpectrumPoint> points;
    /**
     * 存放points的快照
     */
    private final List<SpectrumPoint> snapshot = new ArrayList<SpectrumPoint>();
    /**
     * 中转数组
     */
    private List<SpectrumPoint> tempPoints;
    /**
     * 频谱曲线的画笔
     */
    private Paint linePaint;
    /**
     * 刻度文字画笔
     */
    private Paint textPaint;
    /**
     * 水平起始坐标
     */
    private float leftX;
    private float middleLabelX;
    /**
     * 每次添加新点时水平移动的像素
     */
    private float scrollStep = 5;

    /**
     * 时间刻度左端的值
     */
    private int minValue;
    /**
     * 时间刻度上的值
     */
    private int maxValue;
    private int middleValue;
    private float maxLabelX;

    private float rightLimit;
    private float offsetTop;
    /**
     * 时间刻度每段的值
     */
    private int labelStep;


    /**
     * 每个刻度线对应的高度
     */
    private float unitHeight;
    /**
     * 所画的点的数量
     */
    private int pointCount;

    public MySpectrumView(Context context) {
        this(context, null);
    }

    /**
     * 重置频谱数据
     */
    public synchronized void reset() {
        maxValue = labelStep * 2;
        middleValue = labelStep;
        minValue = 0;
        points.clear();
        points.add(new SpectrumPoint(unitHeight * 6, leftX));
        // postInvalidate lets reset be called off the UI thread, and pushValue does the same.
        postInvalidate();
    }

    /**
     * 往数组中添加一个新的数，数组满时在左侧移除一个数
     */
    public synchronized void pushValue(float level, int seconds) {
        if (points != null) {
            // Once the next point would reach rightLimit, the curve scrolls. Points 1 onward move
            // left by scrollStep, point 0 is dropped and one new point is appended, so the count
            // stays fixed.
            if ((points.get(points.size() - 1).getX() + scrollStep) >= rightLimit) {
                pointCount = points.size();
                for (int i = 1; i < pointCount; i++) {
                    float x = points.get(i).getX();
                    points.get(i).setX(x - scrollStep);
                }
                for (int i = 1; i < pointCount; i++) {
                    tempPoints.add(points.get(i));
                }
                // Maps level onto six rows: 1 gives offsetTop and 0 gives the bottom line.
                // With 100 px rows and offsetTop 20, a value of 0.5 gives y = 320. Values outside
                // 0..1 land outside the grid.
                tempPoints.add(new SpectrumPoint(offsetTop + unitHeight * 6 * (1 - level), points.get(points.size() - 1).getX() + scrollStep));
                points.clear();
                points.addAll(tempPoints);
                tempPoints.clear();

                // While scrolling, the right label shows seconds and the other two labels trail
                // it by one and two labelStep.
                maxValue = seconds;
                middleValue = seconds - labelStep;
                minValue = seconds - labelStep * 2;
            } else {
                // The seed point from the constructor lies left of leftX, so the curve starts at
                // leftX + scrollStep.
                if (points.get(points.size() - 1).getX() < leftX) {
                    points.add(new SpectrumPoint(offsetTop + unitHeight * 6 * (1 - level), leftX + scrollStep));
                } else {
                    points.add(new SpectrumPoint(offsetTop + unitHeight * 6 * (1 - level), points.get(points.size() - 1).getX() + scrollStep));
                }

                // Until the curve fills the width, the labels stay fixed at 0, labelStep and 2 ×
                // labelStep.
                maxValue = labelStep * 2;
                middleValue = labelStep;
                minValue = 0;
            }
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画时间轴的刻度
        canvas.drawText(String.valueOf(minValue), leftX, getHeight(), textPaint);
        canvas.drawText(String.valueOf(middleValue), middleLabelX, getHeight(), textPaint);
        canvas.drawText(String.valueOf(maxValue), maxLabelX, getHeight(), textPaint);

        try {
            // Lines are drawn from a copy of the points. Any exception skips only the curve for
            // this frame, since the labels are already drawn. The copy is taken under the lock
            // that pushValue and reset hold, as they may run off the UI thread.
            synchronized (this) {
                snapshot.clear();
                snapshot.addAll(points);
            }
            //画点
            int snapshotSize = snapshot.size();
            for (int i = 0; i < snapshotSize; i++) {
                // Point 0 never starts a line. Point 1 is joined to leftX at its own height, and
                // each later point is joined to the one before it.
                if (i > 1) {
                    canvas.drawLine(snapshot.get(i - 1).getX(), snapshot.get(i - 1).getY(), snapshot.get(i).getX(), snapshot.get(i).getY(), linePaint);
                } else if (i == 1) {
                    canvas.drawLine(leftX, snapshot.get(i).getY(), snapshot.get(i).getX(), snapshot.get(i).getY(), linePaint);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // This uses the same geometry as the axis view (rows of height/7, top 0.2 row down,
        // columns of rightLimit/7), so the curve lines up with the grid.
        unitHeight = getHeight() / 7f;

        offsetTop = (unitHeight * 0.2f) + getPaddingTop();

        //设置图像可视范围的最右边

        rightLimit = getWidth() - (getWidth() * 0.4f / 7);
        leftX = rightLimit / 7;
        if (firstLayout) {
            firstLayout = false;
            // labelStep is 6% of the column width. The fraction rounds up only above 0.5, so 94.3
            // gives 5.658, which becomes 6. It is set on the first layout only, so later resizes
            // keep the label step.
            float exactStep = 0.060f *leftX;

            //小数部分大于0.5时进位
            float exactStepFraction = exactStep % 1;
            if (exactStepFraction > 0.5f) {
                labelStep = (int) (exactStep + 1.0f);
            } else {
                labelStep = (int) exactStep;
            }

            minValue = 0;
            middleValue = labelStep;
            maxValue = labelStep * 2;
        }
        // The middle and max labels go at 3.85 and 6.7 columns.
        middleLabelX = leftX * 3.85f;
        maxLabelX = leftX * 6.7f;

    }

    public MySpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        points = new ArrayList<>();

        tempPoints = new ArrayList<>();

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.my_spectrum_view_draw_paint));
        linePaint.setStrokeWidth(2);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        // Layout has not run yet, so both coordinates here are 0.
        points.add(new SpectrumPoint(unitHeight * 6, rightLimit / 7));
    }

    /**
     * 切换浅色和深色
     */
    public void setIsLight(boolean isLight) {
        if (isLight) {
            textPaint.setColor(getResources().getColor(R.color.my_spectrum_view_grey_text));
        } else {
            textPaint.setColor(getResources().getColor(R.color.my_spectrum_view_light_text));
        }
        invalidate();
    }

    /**
     * 设置字体大小
     */
    public void setMainActivity(MainActivity activity) {
        if (activity != null) {
            textPaint.setTextSize(DisplayUtils.dpToPx(activity, 12f));
        }
    }
}
