/*
 * Draws a bar chart of up to twelve entries and, for one marked entry, a guide line, a box with
 * its average profit and count, and date labels under the axis. setList stores the entries, scales
 * text sizes by screen density and raises defaultMoney to the largest avgprofit, which sets the
 * bar scale. onDraw reads the view size, derives the box size and hands off to drawBottom. Touches
 * and setCurrentIndex change currentIndex and redraw. width and height are only filled in by
 * onDraw, so onTouchEvent relies on the view having been drawn once.
 */
package com.talnono.vvuser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.VipGraph;

import java.util.List;

public class MyVipInViews extends View {

    /**
     * Number of column slots drawn; the horizontal layout in drawBottom and the touch mapping in
     * onTouchEvent are both derived from it.
     */
    public final int count = 12;     //柱子数量
    private List<VipGraph> list;
    private Paint mPaint;
    private Context context;

    /**
     * Largest avgprofit seen so far; setList only ever raises it, and drawBottom divides the bar
     * area by it to get pixels per unit.
     */
    public float defaultMoney = 0;
    /**
     * 1-based: column i is marked when i == currentIndex - 1, so the default of count marks the last
     * column.
     */
    private int currentIndex = count;
    /**
     * Summary box size, recomputed on each draw from the view height.
     */
    int rectangleWidth;
    int rectangleHeight;

    private int textMoneySize = 28;         //文字大小
    private int textMoney2Size = 22;        //文字大小
    private int textSize = 18;        //文字大小
    private int marginTop = 28;
    /**
     * Multiplier set by setList; text sizes, stroke widths and pixel offsets in drawBottom are all
     * multiplied by it.
     */
    private float scale = 1;  //文字缩放系数

    public MyVipInViews(Context context) {
        super(context);
        initViews(context);
    }

    public MyVipInViews(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * 设置当前位置
     */
    public void setCurrentIndex(int currentIndex) {
        // Passing 1 marks the first column; 0, or a value past the list's size, marks none.
        this.currentIndex = currentIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cached here for drawBottom and for onTouchEvent, which has no other source for the size.
        width = getWidth();
        height = getHeight();

        // The box is 3/7 of the view height wide and 9/20 of that high, e.g. height 700 gives a
        // 300 by 135 box.
        rectangleWidth = height * 3 / 7;
        rectangleHeight = rectangleWidth * 9 / 20;
        drawBottom(canvas);
    }

    /**
     * 设置图表数据
     */
    public void setList(List<VipGraph> list, float density) {
        this.list = list;
        // New data resets the mark to the last column, which only shows if the list has twelve
        // entries.
        currentIndex = count;

        // density is halved into the text scale, e.g. density 3 gives scale 1.5 and textSize 27.
        scale = density / 2;
        textSize = (int) (18 * scale);         //单位文字大小
        textMoneySize = (int) (28 * scale);         //大金额大小
        textMoney2Size = (int) (22 * scale);         //次数大小
        marginTop = (int) (28 * scale);         //顶部间距

        //获取最大值
        for (VipGraph vipGraph : list) {
            // A null avgprofit counts as 0; a non-numeric string makes parseFloat throw
            // NumberFormatException out of setList.
            float price = Float.parseFloat(vipGraph.getAvgprofit() == null ? "0" : vipGraph.getAvgprofit());
            if (price > defaultMoney)
                defaultMoney = Float.parseFloat(vipGraph.getAvgprofit());
        }
        invalidate();
    }

    private void drawBottom(Canvas canvas) {
        // Integer division splits the width into 37 slots: one leading gap, then per column one
        // bar slot and two gap slots; e.g. width 740 gives avg 20, so column 0 spans 20 to 40 and
        // column 11 spans 680 to 700.
        float avg = width / (count * 3 + 1);
        // The bottom sixth below the baseline is left for the date labels.
        float startHeight = height * 5f / 6f;
        // Pixels per money unit, chosen so the tallest value stops rectangleHeight + marginTop
        // below the top and the summary box has room.
        float avgColumn = (startHeight - rectangleHeight - marginTop) / defaultMoney;
        if (list != null) {
            for (int i = 0; i < count; i++) {
                mPaint.setStrokeWidth(2 * scale);
                mPaint.setColor(ContextCompat.getColor(context, R.color.colorBf));

                float startX = (1 + i * 3) * avg;
                float endX = (2 + i * 3) * avg;
                // A baseline segment is drawn under all twelve columns, including those with no
                // entry, one scaled pixel above the baseline.
                canvas.drawLine(startX, startHeight - 1 * scale, endX, startHeight - 1 * scale, mPaint);

                if (list.size() > i) {
                    mPaint.setColor(ContextCompat.getColor(context, R.color.colorFd));
                    VipGraph vipGraph = list.get(i);

                    float price = Float.parseFloat(vipGraph.getAvgprofit() == null ? "0" : vipGraph.getAvgprofit());
                    float column = price * avgColumn;

                    mPaint.setStrokeWidth(avg);
                    // With stroke width avg the vertical line becomes a filled bar one slot wide,
                    // centred at startX + avg/2 and rising column pixels from the baseline.
                    canvas.drawLine(startX + avg / 2, startHeight, startX + avg / 2, startHeight - column, mPaint);
                }

                // A column past the list's end has no entry to mark.
                if (i == currentIndex - 1 && list.size() > i) {
                    mPaint.setStrokeWidth(1);
                    mPaint.setColor(ContextCompat.getColor(context, R.color.colorE5));
                    // A thin guide line from the top edge down to the baseline through the marked
                    // bar's centre.
                    canvas.drawLine(startX + avg / 2, 0, startX + avg / 2, startHeight, mPaint);

                    VipGraph vipGraph = list.get(i);
                    mPaint.setColor(ContextCompat.getColor(context, R.color.colorFB));

                    float dateWidth;    //时间宽度
                    //矩形
                    if (rectangleWidth > startX + avg / 2) {
                        canvas.drawRect(10 * scale, 0, rectangleWidth + 10 * scale, rectangleHeight, mPaint);
                        mPaint.setFakeBoldText(true);
                        mPaint.setColor(ContextCompat.getColor(context, R.color.colorDark));
                        mPaint.setTextSize(textMoneySize);
                        // The profit goes in large bold text at 2/5 of the box height with its
                        // unit drawn after its measured width; the count below follows the same
                        // pattern at 4/5.
                        canvas.drawText(vipGraph.getAvgprofit() == null ? "0.00" : vipGraph.getAvgprofit(), 20 * scale + rectangleWidth / 15, rectangleHeight * 2 / 5, mPaint);
                        float showProfitWidth = mPaint.measureText(vipGraph.getAvgprofit() == null ? "0.00" : vipGraph.getAvgprofit());
                        mPaint.setTextSize(textSize);
                        mPaint.setFakeBoldText(false);
                        canvas.drawText("元", 23 * scale + rectangleWidth / 16 + showProfitWidth, rectangleHeight * 2 / 5, mPaint);

                        mPaint.setFakeBoldText(true);
                        mPaint.setTextSize(textMoney2Size);
                        canvas.drawText("" + vipGraph.getAvglent(), 20 * scale + rectangleWidth / 15, rectangleHeight * 4 / 5, mPaint);
                        float countWidth = mPaint.measureText("" + vipGraph.getAvglent());
                        mPaint.setTextSize(textSize);
                        mPaint.setFakeBoldText(false);
                        canvas.drawText("次", 23 * scale + rectangleWidth / 16 + countWidth, rectangleHeight * 4 / 5, mPaint);

                    } else {
                        // Otherwise the box ends 10 scaled pixels left of the guide line, and
                        // every text position shifts by the same offset.
                        canvas.drawRect(avg / 2 + startX - rectangleWidth - 10 * scale, 0, avg / 2 + startX - 10 * scale, rectangleHeight, mPaint);
                        mPaint.setFakeBoldText(true);
                        mPaint.setColor(ContextCompat.getColor(context, R.color.colorDark));
                        mPaint.setTextSize(textMoneySize);
                        canvas.drawText(vipGraph.getAvgprofit() == null ? "0.00" : vipGraph.getAvgprofit(), rectangleWidth / 15 + startX + avg / 2 - rectangleWidth - 10 * scale, rectangleHeight * 2 / 5, mPaint);
                        float showProfitWidth = mPaint.measureText(vipGraph.getAvgprofit() == null ? "0.00" : vipGraph.getAvgprofit());
                        mPaint.setTextSize(textSize);
                        mPaint.setFakeBoldText(false);
                        canvas.drawText("元", rectangleWidth / 16 + startX + avg / 2 - rectangleWidth - 5 * scale + showProfitWidth, rectangleHeight * 2 / 5, mPaint);

                        mPaint.setFakeBoldText(true);
                        mPaint.setTextSize(textMoney2Size);
                        canvas.drawText("" + vipGraph.getAvglent(), rectangleWidth / 15 + startX + avg / 2 - rectangleWidth - 10 * scale, rectangleHeight * 4 / 5, mPaint);
                        float countWidth = mPaint.measureText("" + vipGraph.getAvglent());
                        mPaint.setTextSize(textSize);
                        mPaint.setFakeBoldText(false);
                        canvas.drawText("次", rectangleWidth / 16 + startX + avg / 2 - rectangleWidth - 5 * scale + countWidth, rectangleHeight * 4 / 5, mPaint);
                    }

                    String showDate = TextUtils.isEmpty(vipGraph.getDate()) ? "" : vipGraph.getDate();
                    mPaint.setTextSize(22 * scale);
                    // The width is measured at the label size so the date can be centred or
                    // right-aligned on the bar.
                    dateWidth = mPaint.measureText(showDate);

                    mPaint.setColor(ContextCompat.getColor(context, R.color.colorBf));
                    //文字
                    //取第一个和第十二个文字
                    if (i == 0) {
                        // When the first column is marked, the last entry's date is also drawn,
                        // right-aligned at the chart's end.
                        VipGraph edgeGraph = list.get(list.size() - 1);
                        String date = TextUtils.isEmpty(edgeGraph.getDate()) ? "" : edgeGraph.getDate();
                        float width = mPaint.measureText(date);
                        // Right-aligned so the text ends at slot 36, the chart's right end.
                        canvas.drawText(date, avg * (count * 3) - width, (height - startHeight) / 2 + startHeight, mPaint);
                        canvas.drawText(showDate, avg, (height - startHeight) / 2 + startHeight, mPaint);
                    } else if (i == count - 1) {
                        VipGraph edgeGraph = list.get(0);
                        String date = TextUtils.isEmpty(edgeGraph.getDate()) ? "" : edgeGraph.getDate();
                        canvas.drawText(date, avg, (height - startHeight) / 2 + startHeight, mPaint);
                        canvas.drawText(showDate, avg / 2 + startX - dateWidth, (height - startHeight) / 2 + startHeight, mPaint);
                    } else
                        canvas.drawText(showDate, avg / 2 + startX - dateWidth / 2, (height - startHeight) / 2 + startHeight, mPaint);
                }
            }
        }
    }

    float downX;
    int index;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN marks the column under the finger and remembers the x and index as the
        // origin for a drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // Maps x onto twelve equal strips, e.g. width 720 gives 60 per strip, and a touch at x
            // 130 yields currentIndex 3, marking column 2.
            float avg = width / (float) count;
            currentIndex = (int) (event.getX() / avg) + 1;
            index = currentIndex;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int avg = width / count;
            float moveX = event.getX() - downX;
            int move = 0;
            // Only rightward drags move the mark: a drag of 70 with strips of 60 adds 2, a
            // leftward drag leaves it at its down position, and the result is capped at count.
            if (moveX > 0)
                move = (int) (moveX / avg) + 1;
            currentIndex = index + move > count ? count : index + move;
            invalidate();
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture's
        // move events coming to this view.
        return true;
    }

    int width;
    int height;
}
