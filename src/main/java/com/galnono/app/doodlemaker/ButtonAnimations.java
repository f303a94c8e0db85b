package com.galnono.app.doodlemaker;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import java.util.HashMap;

public class ButtonAnimations {

    /**
     * ボタンの押下時に大きさを変えるアニメーション
     */
    public static void animatePress(Button button) {
        ScaleAnimation scaleUpAnimation = new ScaleAnimation(
                1.0F, 1.06F, 1.0F, 1.06F, button.getWidth() / 2, button.getHeight() / 2);
        scaleUpAnimation.setDuration(240);
        scaleUpAnimation.setInterpolator(new DecelerateInterpolator());

        ScaleAnimation scaleDownAnimation = new ScaleAnimation(
                1.06F, 1.0F, 1.06F, 1.0F, button.getWidth() / 2, button.getHeight() / 2);
        scaleDownAnimation.setDuration(240);
        scaleDownAnimation.setInterpolator(new AccelerateInterpolator());
        scaleDownAnimation.setStartOffset(240);

        // The scale-down starts once the scale-up has ended, so the button grows, then shrinks
        // back. With shareInterpolator false, each keeps its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleUpAnimation);
        animationSet.addAnimation(scaleDownAnimation);
        button.startAnimation(animationSet);
    }

    /**
     * ツールに対応するアニメーション画像を背景に設定して再生する
     */
    public static void setToolIcon(ImageView view, String tool) {
        // tool must be "pen", "eraser" or "stamp". Any other key gives null, and unboxing it
        // throws. The drawable must be an AnimationDrawable for the cast below.
        HashMap<String, Integer> drawableMap = new HashMap<>();
        drawableMap.put("pen", R.drawable.icon_pen_animation);
        drawableMap.put("eraser", R.drawable.icon_eraser_animation);
        drawableMap.put("stamp", R.drawable.icon_stamp_animation);
        view.setBackgroundResource(drawableMap.get(tool));
        ((AnimationDrawable) view.getBackground()).start();
    }
}
