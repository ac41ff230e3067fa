/*
 * Custom view that draws a horizontal progress bar with a percentage label in one of two styles,
 * chosen by a styleable boolean. The constructor reads colours, sizes, max and starting progress
 * from attributes, then initPaints builds the paints and picks margins for the chosen style.
 * setMax and setProgress reject invalid values, cache the label text and its width, and request a
 * redraw. onDraw lays out its rectangles again from the current size on every pass, then paints
 * the background, the fill, the optional thumb and the label. The default style places the label
 * to the right of a vertically centred bar; the other style pins the bar near the bottom and draws
 * a round thumb with a nine-patch image and the label above it.
 */
package com.lorlatra.common.appupdate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorlatra.common.appupdate.R;

/**
 * 自定义进度
 */
public class UpdateProgressBar extends View {

    private Paint             backgroundPaint;                 // 画笔：背景
    private Paint             progressPaint;                   // 画笔：前景
    private Paint             dotPaint;
    private Paint             textPaint;
    private NinePatch         thumbPatch;                      // 进度图标（图片）
    private RectF             thumbRect;                       // 进度图标对齐坐标
    private String            progressText;                    // 进度文本
    private float             textX;
    private float             textY;
    private float             thumbCenterX;
    private float             barCenterY;
    private float             maxTextWidth;
    private float             progressTextWidth;
    private int               progress = 0;                    // 当前进度
    private int               max;                             // 进度最大值
    private final RectF       backgroundRect   = new RectF(0, 0, 0, 0);
    private final RectF       progressRect     = new RectF(0, 0, 0, 0);
    private float             roundCorner      = 0;
    private int               horizontalMargin = 0;
    private int               verticalMargin   = 20;
    private int               textMargin       = 0;

    private int   bgColor;
    private int   progressColor;
    private int   textColor;
    private float barHeight;
    private float textSize;
    private boolean defaultStyle;

    public UpdateProgressBar(Context context) {
        this(context, null);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UpdateProgressBar, defStyle, 0);
        bgColor = typedArray.getColor(R.styleable.UpdateProgressBar_update_progress_bg_color, context.getResources().getColor(R.color.update_dialog_default_pb_bg));
        progressColor = typedArray.getColor(R.styleable.UpdateProgressBar_update_progress_pb_color, context.getResources().getColor(R.color.update_dialog_default_pb_progress));
        // Raw fallbacks like 12 and 6 are used as pixels, since getDimension returns pixel values.
        barHeight = typedArray.getDimension(R.styleable.UpdateProgressBar_update_progress_bar_height, 12);
        roundCorner = typedArray.getDimension(R.styleable.UpdateProgressBar_update_progress_round_corner, 6);
        textSize = typedArray.getDimension(R.styleable.UpdateProgressBar_update_progress_text_size, 20.0f);
        textColor = typedArray.getColor(R.styleable.UpdateProgressBar_update_progress_text_color, context.getResources().getColor(R.color.update_dialog_default_pb_progress));
        defaultStyle = typedArray.getBoolean(R.styleable.UpdateProgressBar_update_progress_style_default, true);

        // Paints must exist before setProgress, which measures the label with textPaint.
        initPaints();

        // setMax has to run first: max starts at 0, and setProgress checks against it and divides
        // by it.
        setMax(typedArray.getInt(R.styleable.UpdateProgressBar_update_progress_max, 100));
        setProgress(typedArray.getInt(R.styleable.UpdateProgressBar_update_progress_current, 0));

        // The TypedArray is released only after every attribute has been read.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec, true);
        int height = measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    /**
     * 根据 xml 的设定获取宽或者高
     *
     * @param measureSpec
     * @param isWidth     　
     * @return
     */

    private int measureDimension(int measureSpec, boolean isWidth) {
        int result;
        // 具体的值和match_partent都是EXACTLY也就是精确尺寸
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if(mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // 如果没有指定大小，就设置为默认大小
            result = padding;
            // There is no content-based size, so a non-exact spec falls back to the padding plus
            // the suggested minimum from the background or minWidth/minHeight.
            result += isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            if(mode == MeasureSpec.AT_MOST){
                if(isWidth){
                    // Under AT_MOST the width grows to fill all available space, while the height
                    // is capped by it. For example, with 600 px available and a minimum plus
                    // padding of 20, the width becomes 600.
                    result = Math.max(result , size);
                }else{
                    result = Math.min(result , size);
                }
            }
        }

        return result;
    }

    private void initPaints() {
        // 画笔：背景
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(bgColor);

        // 画笔：前景（进度）
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);

        // 画笔：文字
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // Width is reserved for the widest label so the bar length stays the same as the
        // percentage grows.
        maxTextWidth = textPaint.measureText("100%");

        // 进度图标（图片）
        if(!defaultStyle){
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.dbt_update_progress_bg);
            // Only the non-default style loads the nine-patch and allocates thumbRect; the default
            // style never touches either.
            thumbPatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
            thumbRect = new RectF(0, 0, 0, 0);
            horizontalMargin = 60;
            textMargin = 65;
        }else{
            horizontalMargin = 30;
            textMargin = 20;
        }
    }


    public int getProgress(){
        return this.progress;
    }

    /**
     * 设置进度
     *
     * @param progress 进度值
     */
    public void setProgress(int progress) {
        // Values outside 0..max are silently ignored and the previous progress stays.
        if(progress <= getMax() && progress >= 0) {
            this.progress = progress;
            // Integer percentage, truncated: a progress of 37 out of 200 gives 3700 / 200 = 18,
            // shown as "18%".
            this.progressText = getProgress() * 100 / getMax() + "%";
            this.progressTextWidth = textPaint.measureText(progressText);
            // postInvalidate can be called from a non-UI thread.
            postInvalidate();
        }
    }

    public int getMax(){
     return this.max;
    }

    /**
     * 设置进度最大值
     *
     * @param max　最大值
     */
    public void setMax(int max) {
        // Zero or negative values are ignored, so max stays positive once it has been set.
        if(max > 0) {
            this.max = max;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout is recomputed from getWidth/getHeight on every draw, so size changes are picked
        // up without extra hooks.
        if(defaultStyle){
            layoutDefaultStyle();
        }else{
            layoutNinePatchStyle();
        }

        // 画背景
        canvas.drawRoundRect(backgroundRect, roundCorner, roundCorner, backgroundPaint);

        // 画进度
        canvas.drawRoundRect(progressRect, roundCorner, roundCorner, progressPaint);

        if(!defaultStyle){
            // 画进度图标
            canvas.drawCircle(thumbCenterX , barCenterY, barHeight / 1.5f, progressPaint);
            canvas.drawCircle(thumbCenterX , barCenterY, barHeight / 3f, dotPaint);
            thumbPatch.draw(canvas, thumbRect);
        }

        // 画进度文本
        canvas.drawText(progressText, textX, textY, textPaint);
    }

    private void layoutDefaultStyle(){
        // The bar stops early to leave room for the widest label: with a width of 400, no padding,
        // a margin of 30, a label width of 40 and a text margin of 20, the bar ends at 310.
        float bgEndX = getWidth() - getPaddingRight() - horizontalMargin - maxTextWidth - textMargin;

        // 背景矩形
        backgroundRect.left = getPaddingLeft() + horizontalMargin;
        backgroundRect.top = getHeight() / 2f - barHeight / 2f;
        backgroundRect.right = bgEndX;
        backgroundRect.bottom = getHeight() / 2f + barHeight / 2f;
        // 进度矩形
        progressRect.left = getPaddingLeft() + horizontalMargin;
        progressRect.top = getHeight() / 2f - barHeight / 2f;
        // The fill starts where the bar starts. Example: bar from 30 to 330, progress 50 of 100
        // gives a right edge of 180.
        progressRect.right = (bgEndX - progressRect.left) * progress / max + progressRect.left;
        progressRect.bottom = getHeight() / 2f + barHeight / 2f;

        // 文字
        textX = getWidth() - getPaddingRight() - horizontalMargin - progressTextWidth;
        // Offsetting the baseline by half of ascent+descent centres the glyphs vertically on the
        // bar.
        textY = (int) (getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2.0f);
    }

    private void layoutNinePatchStyle(){

        // 背景矩形
        backgroundRect.left = getPaddingLeft() + horizontalMargin;
        // The bar sits verticalMargin above the bottom edge: with a height of 120 and a bar height
        // of 12, it spans y 88 to 100.
        backgroundRect.top = getHeight() - barHeight - verticalMargin;
        backgroundRect.right = getWidth() - getPaddingRight() - horizontalMargin;
        backgroundRect.bottom = getHeight() - verticalMargin;
        // 进度图标对齐位置
        thumbCenterX = (backgroundRect.right - backgroundRect.left) * progress / max + backgroundRect.left;
        barCenterY = getHeight() - verticalMargin - barHeight / 2f;
        // 进度矩形
        progressRect.left = getPaddingLeft() + horizontalMargin;
        progressRect.top = getHeight() - barHeight - verticalMargin;
        progressRect.right = thumbCenterX;
        progressRect.bottom = getHeight() - verticalMargin;

        // The label is centred horizontally over the thumb, with its baseline textMargin above the
        // bar's top edge (y 43 in the example above).
        textX = thumbCenterX - progressTextWidth / 2f;
        textY = getHeight() - barHeight - textMargin;

        // The image is as wide as the widest label plus 5 px on each side; with a height of 120
        // and a bar height of 12, it spans y 8 to 68.
        thumbRect.left = thumbCenterX - maxTextWidth / 2f - 5f;
        thumbRect.top = getHeight() - barHeight - 100f;
        thumbRect.right = thumbCenterX + maxTextWidth / 2f + 5f;
        thumbRect.bottom = getHeight() - barHeight - verticalMargin * 2;
    }
}
