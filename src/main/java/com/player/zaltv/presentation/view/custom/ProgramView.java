/*
 * Draws one line of text centered in a box whose size comes from setWidth and setHeight plus the
 * four padding values, not from layout. The text is cut with an ellipsis to the box width when it
 * is set, so set the size, padding and text size before setText. onMeasure reports the stored
 * width and height whatever the parent asks, and requestLayout only marks this view.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

public class ProgramView extends View {
    private int width;
    private int height;
    Rect drawBounds;

    @ColorInt
    private int textColor;
    private final boolean enabled = true;

    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;

    /**
     * Text size in pixels, as passed to Paint.setTextSize; changing it later does not re-cut text
     * already passed to setText.
     */
    private float textSize = 20.0f;
    private TextPaint textPaint;
    private Paint progressPaint;
    private Rect textBounds;
    private String text;
    private int progressHeightPadding = 0;
    private int secondWidth = 0;


    public ProgramView(Context context) {
        super(context);
        drawBounds = new Rect();
        initPaints();
    }


    public ProgramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawBounds = new Rect();
        initPaints();
    }


    public ProgramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawBounds = new Rect();
        initPaints();
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        this.textPaint.setColor(textColor);
    }

    public void setProgressColor(@ColorInt int color) {
        this.progressPaint.setColor(color);
    }


    public void setSecondWidth(int widthPx) {
    }

    public void setProgressHeightPadding(int progressHeightPaddingPx) {
        this.progressHeightPadding = progressHeightPaddingPx;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private void initPaints() {
        textPaint = new TextPaint();
        progressPaint = new Paint();
        textBounds = new Rect();

        // textColor is still 0 here, a fully transparent color, until setTextColor is called.
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLinearText(true);
    }

    public void setText(String text) {
        this.text = text;
        // The first assignment is overwritten at once; the kept string is measured with the
        // current paint and cut at the end to width plus left and right padding.
        this.text = (String) TextUtils.ellipsize(
                text,
                this.textPaint,
                this.width + paddingLeft + paddingRight,
                TextUtils.TruncateAt.END
        );
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.textPaint.setTextSize(this.textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }
        // Example: width 100 with 10 px padding on each side gives x = 60, the middle of the box,
        // where CENTER alignment places the text's midpoint.
        int x = (width + paddingLeft + paddingRight) / 2;
        // Shifting the middle down by half of ascent plus descent centers the glyphs vertically:
        // height 40, ascent -15 and descent 4 give 20 + 5.5, truncated to 25.
        int y = (int) ((height + paddingTop + paddingBottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2.0f);
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void requestLayout() {
        // forceLayout marks only this view, so the request is not passed up to the parent and a
        // new size is picked up only by a layout pass that starts elsewhere.
        forceLayout();
    }

}
