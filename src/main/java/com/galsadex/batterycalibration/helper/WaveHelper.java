/*
 * Drives the animations of a WaveView that shows battery level as water. The constructor prepares
 * an endless horizontal wave shift, which start launches. startAmplitudeAnim picks how high the
 * waves swing from the charging state, progressAnimation moves the water level between two
 * percentages, and cancel stops both the shift and the swing. The static helpers set the shape and
 * colors on any WaveView, and setWaveColor also updates a border color kept in a static field that
 * all callers share.
 */
package com.galsadex.batterycalibration.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.gelitenight.waveview.library.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {

    private WaveView mWaveView;
    private AnimatorSet mAnimatorSet;
    private ObjectAnimator amplitudeAnim;
    /**
     * Static and rewritten by setWaveColor, so it holds the color last chosen for any view; the
     * width of 10 is passed to setBorder in every theme.
     */
    private static int mBorderColor = Color.parseColor("#44FFFFFF");
    private static int mBorderWidth = 10;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
        // Only builds the shift animation; nothing moves until start is called.
        initAnimation();
    }

    public void start() {
        mWaveView.setShowWave(true);
        // The horizontal shift lives in this set; the amplitude animator, stopped by cancel too,
        // restarts with it. The one-shot level animators run on their own.
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
        if (amplitudeAnim != null) {
            // Restarts the amplitude animator from its first value even if startAmplitudeAnim
            // already has it running; before any startAmplitudeAnim call it is null and skipped.
            amplitudeAnim.start();
        }
    }

    private void initAnimation() {
        List<Animator> animators = new ArrayList<>();

        // horizontal animation.
        // wave waves infinitely.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                mWaveView, "waveShiftRatio", 0f, 1f);
        // With the default restart mode and a linear interpolator, the ratio runs from 0 to 1
        // every second and begins again from 0, forever.
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
    }

    public void startAmplitudeAnim(boolean charging, boolean usbCharging){
        // The last endless animator is cancelled first, so repeated calls don't stack on
        // amplitudeRatio.
        if (amplitudeAnim != null) {
            amplitudeAnim.cancel();
        }
        if(charging){
            if(usbCharging){
                // Charging over USB gives the smaller swing, 0.01, against 0.05
                // otherwise; when not charging both ends are equal, so the wave stays flat.
                amplitudeAnim = ObjectAnimator.ofFloat(
                        mWaveView, "amplitudeRatio", 0.0001f, 0.01f);
            }else {
                amplitudeAnim = ObjectAnimator.ofFloat(
                        mWaveView, "amplitudeRatio", 0.0001f, 0.05f);
            }
        }else {
            amplitudeAnim = ObjectAnimator.ofFloat(
                    mWaveView, "amplitudeRatio", 0.0001f, 0.0001f);
        }
        // REVERSE with a duration of 5000 ms makes the swing rise for five seconds and fall for
        // five, a ten-second cycle.
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ObjectAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());

        // Runs at once, apart from start(); cancel stops it.
        amplitudeAnim.start();
    }

    public void progressAnimation(int oldProgress, int newProgress){
        // Converts percent to the 0 to 1 ratio WaveView expects, for example 45 gives 0.45. The
        // float cast avoids integer division, which would give 0.
        float oldProgressFloat = (float) oldProgress/100;
        float newProgressFloat = (float) newProgress/100;

        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(
                mWaveView, "waterLevelRatio", oldProgressFloat, newProgressFloat);
        waterLevelAnim.setDuration(1000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());

        // Each call creates a new set and does not cancel earlier level animations, so calls made
        // close together animate waterLevelRatio at the same time.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(waterLevelAnim);
        animatorSet.start();
    }

    public void cancel() {
        if (mAnimatorSet != null) {
            // end, unlike cancel, moves the shift to its final value and leaves waveShiftRatio at
            // 1, while cancelling the amplitude leaves it at its current value.
            mAnimatorSet.end();
        }
        if (amplitudeAnim != null) {
            amplitudeAnim.cancel();
        }
    }

    public static void setWaveShape(int shapeType, WaveView waveView){
        switch (shapeType){
            // Only 1 selects a square; every other value, including 0, gives a circle.
            case 1:
                waveView.setShapeType(WaveView.ShapeType.SQUARE);
                break;
            default:
                waveView.setShapeType(WaveView.ShapeType.CIRCLE);
                break;
        }
    }

    public static void setWaveColor(int colorId, WaveView waveView){
        // Values 1 to 3 pick fixed colors and any other value falls back to the WaveView defaults.
        // Each case sets the behind and front wave colors, then the border with the shared width.
        // Colors use #AARRGGBB, and a six-digit value such as the one in case 3 is fully opaque.
        switch (colorId){
            case 1:
                waveView.setWaveColor(
                        Color.parseColor("#28FD2821"),
                        Color.parseColor("#3cFD2821"));
                mBorderColor = Color.parseColor("#44FD2821");
                waveView.setBorder(mBorderWidth, mBorderColor);
                break;
            case 2:
                waveView.setWaveColor(
                        Color.parseColor("#407fb447"),
                        Color.parseColor("#807fb447"));
                mBorderColor = Color.parseColor("#B07fb447");
                waveView.setBorder(mBorderWidth, mBorderColor);
                break;
            case 3:
                waveView.setWaveColor(
                        Color.parseColor("#883F51B4"),
                        Color.parseColor("#3F51B4"));
                mBorderColor = Color.parseColor("#3F51B4");
                waveView.setBorder(mBorderWidth, mBorderColor);
                break;
            default:
                waveView.setWaveColor(
                        WaveView.DEFAULT_BEHIND_WAVE_COLOR,
                        WaveView.DEFAULT_FRONT_WAVE_COLOR);
                mBorderColor = Color.parseColor("#44FFFFFF");
                waveView.setBorder(mBorderWidth, mBorderColor);
                break;
        }
    }
}
