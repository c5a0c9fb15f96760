/*
 * Replacement for the WaveView library (com.gelitenight.waveview), which no reachable registry
 * serves: a view that fills its circle or square with water up to waterLevelRatio of its height,
 * topped by a front and a behind wave of height amplitudeRatio shifted by waveShiftRatio, and
 * draws its border around it.
 */
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Setters store a value and call invalidate, and onDraw reads all of them again. It rebuilds the
 * circle or square path inset by half the border width. With showWave on, it clips to that path
 * and fills two sine waves around the water level, the behind one a quarter period ahead of the
 * front. The border is stroked over the same path last.
 */
public class WaveView extends View {
    public static final int DEFAULT_BEHIND_WAVE_COLOR = Color.parseColor("#28FFFFFF");
    public static final int DEFAULT_FRONT_WAVE_COLOR = Color.parseColor("#3CFFFFFF");

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shape = new Path();
    private final Path wave = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private boolean showWave;
    private int behindWaveColor = DEFAULT_BEHIND_WAVE_COLOR;
    private int frontWaveColor = DEFAULT_FRONT_WAVE_COLOR;
    private int borderWidth;
    private int borderColor;
    private float waveShiftRatio;
    private float amplitudeRatio;
    private float waterLevelRatio;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public int getFrontWaveColor() {
        return frontWaveColor;
    }

    public void setBorder(int width, int color) {
        borderWidth = width;
        borderColor = color;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float inset = borderWidth / 2f;
        shape.reset();
        if (shapeType == ShapeType.CIRCLE) {
            shape.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f - inset, Path.Direction.CW);
        } else {
            shape.addRect(inset, inset, width - inset, height - inset, Path.Direction.CW);
        }
        if (showWave) {
            canvas.save();
            canvas.clipPath(shape);
            drawWave(canvas, width, height, 0.25f, behindWaveColor);
            drawWave(canvas, width, height, 0f, frontWaveColor);
            canvas.restore();
        }
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawPath(shape, paint);
        }
    }

    private void drawWave(Canvas canvas, int width, int height, float phase, int color) {
        float level = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        wave.reset();
        wave.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            double angle = 2 * Math.PI * ((float) x / width + waveShiftRatio + phase);
            wave.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        wave.lineTo(width, height);
        wave.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(wave, paint);
    }
}
