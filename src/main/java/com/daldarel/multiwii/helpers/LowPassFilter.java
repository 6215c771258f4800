/*
 * Exponential smoothing of a float stream; for example ALPHA 0.2, last output 10 and input 20 give
 * 10 + 0.2 * 10 = 12.
 */
package com.daldarel.multiwii.helpers;

public class LowPassFilter {

    float ALPHA = 0.0f;

    public LowPassFilter(float ALPHA) {
        this.ALPHA = ALPHA;
    }

    float lastOutput = 0.0f;

    public float lowPass(float input )
    {
        // Large jumps reset the filter instead of being smoothed
        if  ( Math.abs(  input-lastOutput ) > 170 )
        {
            lastOutput = input;
        }
        else
            {
            lastOutput = lastOutput + ALPHA * (input - lastOutput);
        }
        return lastOutput;
    }
}
