// Stand-in for MPAndroidChart's Easing (not on Maven Central): the easing names the app passes to
// animateX. The stand-in charts draw at once, without animation.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuart }
}
