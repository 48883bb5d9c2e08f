package com.player.zaltv.ui.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Generic abstract class that wraps {@link android.view.GestureDetector.SimpleOnGestureListener} For Handling Basic Directional Swipes.
 */
public abstract class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
        // If either event is null, no swipe is reported and the fling is not consumed.
        if (e1 != null && e2 != null) {
            // The Y difference is reversed because screen Y grows downward, so upward is positive.
            // Adding PI and then 180 more, mod 360, gives [0, 360) with 0 pointing right. Example:
            // dx=0, up 100px gives atan2 = PI/2, so 90+180=270, and 450%360=90, which is UP.
            double angleDeg = (Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()) + Math.PI) * 180.0D / Math.PI;
            angleDeg = (angleDeg + 180.0D) % 360.0D;

            return onSwipe(Direction.fromAngle(angleDeg));
        }
        return false;
    }

    /**
     * Represents an input event for Swipe Direction.
     *
     * @param direction the detected direction for swipe
     * @return {@code true} if the event is to be consumed
     */
    public abstract boolean onSwipe(Direction direction);

    /**
     * Represents a swipe direction
     */
    public enum Direction {
        UP, DOWN, LEFT, RIGHT;

        /**
         * Sectors are half-open [init, end). 45 maps to UP, 225 to DOWN and 315 to RIGHT. Anything
         * unmatched, [135, 225), is LEFT.
         */
        static Direction fromAngle(double angle) {
            if (isInRange(angle, 45.f, 135.f)) {
                return UP;
            } else if (isInRange(angle, 0.f, 45.f) || isInRange(angle, 315.f, 360.f)) {
                return RIGHT;
            } else if (isInRange(angle, 225.f, 315.f)) {
                return DOWN;
            } else {
                return LEFT;
            }
        }

        private static boolean isInRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }
}
