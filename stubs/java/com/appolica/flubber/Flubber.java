// Stand-in for the Flubber animation library: runs the named preset on the view with an Android animator, eased by
// the named curve (cubic Bézier), and reports to the listener.
package com.appolica.flubber;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.PathInterpolator;

public class Flubber {

    /**
     * Only three presets exist in this stub; the real Flubber AnimationPreset offers many more,
     * such as SHAKE and POP.
     */
    public enum AnimationPreset {
        /** Grows from nothing to full size while fading in. */
        ZOOM_IN,
        /** One full turn around the horizontal axis. */
        FLIP_X,
        /** Blinks out and in twice. */
        FLASH
    }

    /**
     * Only four Bézier curves exist in this stub; the real Flubber Curve enum has more entries.
     */
    public enum Curve {
        BZR_EASE_IN(0.42f, 0f, 1f, 1f),
        BZR_EASE_IN_OUT(0.42f, 0f, 0.58f, 1f),
        BZR_EASE_IN_QUAD(0.55f, 0.085f, 0.68f, 0.53f),
        BZR_EASE_OUT_QUAD(0.25f, 0.46f, 0.45f, 0.94f);

        private final float x1, y1, x2, y2;

        Curve(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    public static Builder with() {
        return new Builder();
    }

    public static class Builder {
        private AnimationPreset preset = AnimationPreset.ZOOM_IN;
        private Curve curve = Curve.BZR_EASE_IN_OUT;
        private long duration = 300;
        private boolean autoStart;
        private Animator.AnimatorListener listener;

        public Builder animation(AnimationPreset preset) {
            this.preset = preset;
            return this;
        }

        public Builder interpolator(Curve curve) {
            this.curve = curve;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder autoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public Builder listener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        public Animator createFor(View view) {
            PropertyValuesHolder[] values;
            switch (preset) {
                case FLIP_X:
                    values = new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ROTATION_X, 0f, 360f)};
                    break;
                case FLASH:
                    values = new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f, 1f, 0f, 1f)};
                    break;
                default:
                    values = new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f), PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)};
                    break;
            }
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values);
            animator.setInterpolator(new PathInterpolator(curve.x1, curve.y1, curve.x2, curve.y2));
            animator.setDuration(duration);
            if (listener != null) {
                animator.addListener(listener);
            }
            if (autoStart) {
                animator.start();
            }
            return animator;
        }
    }
}
