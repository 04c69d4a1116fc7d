/*
 * Scales a block of linear samples in place so its peak reaches 1.0, and returns the factor it
 * applied.
 */
package com.zalbetor.backsound.components.sound.processing;

public class RTNormalizer {
    private double max;

    public double normalize(double[] audioSample, float sampleRate) {
        max = -1.0;
        for (int i = 0; i < audioSample.length; i++) {
            double abs = Math.abs(audioSample[i]);
            if (abs > max) {
                max = abs;
            }
        }

        // Blocks already over 1, near-silent, or empty (max stays -1) are left unchanged, with
        // factor 1.
        if (max > 1) {
            return 1.0d;
        }
        if (max < (5 * Math.ulp(0.0d))) {
            return 1.0d;
        }
        double delta = 1 / max;
        // A peak under about 0.714 gets a fixed 1.1 boost instead: a peak of 0.5 ends at 0.55,
        // while 0.8 is scaled by 1.25 to 1.0.
        if(delta > 1.4d){
            delta = 1.1d;
            max = 1 / delta;
            System.out.println(delta);
        }
        for (int i = 0; i < audioSample.length; i++) {
                audioSample[i] = audioSample[i] / max;
        }


        return delta;
    }
    public void Reset(){
        this.max = -1;

    }
}
