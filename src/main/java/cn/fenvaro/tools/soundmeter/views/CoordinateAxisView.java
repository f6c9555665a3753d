/*
 * Draws the fixed frame of a spectrum chart: a border, a grid of six rows by six columns, decibel
 * labels 0 to 120 down the left, and unit strings for decibels and seconds. onSizeChanged derives
 * every coordinate from the view size, and onDraw only reads those fields, so a draw before the
 * first size change puts everything at zero. Text colour and size come only from setIsLight and
 * setMainActivity; until they run, textPaint keeps the Paint defaults.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.utils.DisplayUtils;

import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * 频谱图的坐标轴与网格
 */
public class CoordinateAxisView extends View {


    private Paint textPaint;
    //线
    private Paint axisPaint;
    //网格线
    private Paint dottedLinePaint;
    //每格的高度
    private float YAxisHeight;
    //水平起始位置
    private float offsetStart;
    //刻度文字的横坐标
    private float YAxisLoc;

    private float xAxisWidth;
    //网格顶部的纵坐标
    private int YAxisOffsetHeight;

    public CoordinateAxisView(Context context) {
        this(context, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 分贝轴
        canvas.drawLine(offsetStart, YAxisOffsetHeight, xAxisWidth, YAxisOffsetHeight, axisPaint);
        // The bottom border sits six rows below the top line, and the left and right borders join
        // the two.
        canvas.drawLine(offsetStart, YAxisOffsetHeight + YAxisHeight * 6, xAxisWidth, YAxisOffsetHeight + YAxisHeight * 6, axisPaint);
        canvas.drawLine(offsetStart, YAxisOffsetHeight, offsetStart, YAxisOffsetHeight + YAxisHeight * 6, axisPaint);
        // The right border is drawn one pixel inside xAxisWidth, where the horizontal lines end.
        canvas.drawLine(xAxisWidth - 1, YAxisOffsetHeight, xAxisWidth - 1, YAxisOffsetHeight + YAxisHeight * 6, axisPaint);
        // 网格
        // 横向网格线
        canvas.drawLine(offsetStart, YAxisOffsetHeight + YAxisHeight, xAxisWidth, YAxisOffsetHeight + YAxisHeight, dottedLinePaint);
        canvas.drawLine(offsetStart, YAxisOffsetHeight + YAxisHeight * 2, xAxisWidth, YAxisOffsetHeight + YAxisHeight * 2, dottedLinePaint);
        canvas.drawLine(offsetStart, YAxisOffsetHeight + YAxisHeight * 3, xAxisWidth, YAxisOffsetHeight + YAxisHeight * 3, dottedLinePaint);
        canvas.drawLine(offsetStart, YAxisOffsetHeight + YAxisHeight * 4, xAxisWidth, YAxisOffsetHeight + YAxisHeight * 4, dottedLinePaint);
        canvas.drawLine(offsetStart, YAxisOffsetHeight + YAxisHeight * 5, xAxisWidth, YAxisOffsetHeight + YAxisHeight * 5, dottedLinePaint);
        // 纵向网格线
        canvas.drawLine(offsetStart * 2, YAxisOffsetHeight, offsetStart * 2, YAxisOffsetHeight + YAxisHeight * 6, dottedLinePaint);
        canvas.drawLine(offsetStart * 3, YAxisOffsetHeight, offsetStart * 3, YAxisOffsetHeight + YAxisHeight * 6, dottedLinePaint);
        canvas.drawLine(offsetStart * 4, YAxisOffsetHeight, offsetStart * 4, YAxisOffsetHeight + YAxisHeight * 6, dottedLinePaint);
        canvas.drawLine(offsetStart * 5, YAxisOffsetHeight, offsetStart * 5, YAxisOffsetHeight + YAxisHeight * 6, dottedLinePaint);
        canvas.drawLine(offsetStart * 6, YAxisOffsetHeight, offsetStart * 6, YAxisOffsetHeight + YAxisHeight * 6, dottedLinePaint);
        // 刻度文字
        canvas.drawText("0", YAxisLoc, (int) (YAxisHeight * 6.4) + getPaddingTop(), textPaint);
        canvas.drawText("20", YAxisLoc, (int) (YAxisHeight * 5.4) + getPaddingTop(), textPaint);
        canvas.drawText("40", YAxisLoc, (int) (YAxisHeight * 4.4) + getPaddingTop(), textPaint);
        canvas.drawText("60", YAxisLoc, (int) (YAxisHeight * 3.4) + getPaddingTop(), textPaint);
        canvas.drawText("80", YAxisLoc, (int) (YAxisHeight * 2.4) + getPaddingTop(), textPaint);
        canvas.drawText("100", YAxisLoc, (int) (YAxisHeight * 1.4) + getPaddingTop(), textPaint);
        canvas.drawText("120", YAxisLoc, (int) (YAxisHeight * 0.4) + getPaddingTop(), textPaint);
        // 坐标轴数量单位
        canvas.drawText("(" + getResources().getString(R.string.db) + ")", (int) (offsetStart * 1.1), (int) (YAxisHeight * 0.6) + YAxisOffsetHeight, textPaint);
        // 时间文字
        String time = "(" + getResources().getString(R.string.sec) + ")";
        float timeWidth = textPaint.measureText(time);
        // The seconds label is right-aligned to 6.9 columns by subtracting its measured width, and
        // its baseline lies inside the bottom row.
        canvas.drawText(time, offsetStart * 6.9f - timeWidth, YAxisHeight * 5.6f + YAxisOffsetHeight, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The height splits into seven rows: six for the grid and the rest for a 0.2-row top
        // margin and the labels. With a height of 700, rows are 100 px and the top line is at 20 +
        // paddingTop.
        YAxisHeight = getHeight() / 7f;

        YAxisOffsetHeight = (int) (YAxisHeight * 0.2) + getPaddingTop();

        // A right margin of 0.4/7 of the width is truncated to int, so a width of 700 gives 660.
        xAxisWidth = getWidth() - (int) (getWidth() * 0.4 / 7);

        // offsetStart is both the left margin and the column width, about 94.3 in that example,
        // and YAxisLoc puts the labels half a column in, at about 47.1.
        offsetStart = xAxisWidth / 7f;

        YAxisLoc = xAxisWidth / 14f;

    }

    public CoordinateAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(getResources().getColor(R.color.my_spectrum_view_outside_axis));
        axisPaint.setStrokeWidth(2);

        dottedLinePaint = new Paint();
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setStrokeWidth(1);
        dottedLinePaint.setColor(getResources().getColor(R.color.my_spectrum_view_inside_axis));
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
        // A null activity is ignored. No redraw is requested here, so the new size shows on the
        // next draw.
        if (activity != null) {
            textPaint.setTextSize(DisplayUtils.dpToPx(activity, 12f));
        }
    }
}
