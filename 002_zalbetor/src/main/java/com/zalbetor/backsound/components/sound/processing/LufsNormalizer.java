/*
 * Scales 16-bit little-endian stereo blocks in place toward the target level in the room panel's
 * DSP1.lufsLimiter, using a gain that drops at once and rises slowly. Each call measures the
 * block, updates mainGain, applies it with clamping to the 16-bit range and writes the samples
 * back. It then pushes mainGain and the scaled samples to the panel's three meters. mainGain and
 * counter persist across calls until Reset.
 */
package com.zalbetor.backsound.components.sound.processing;

import com.zalbetor.backsound.components.objects.RoomClass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LufsNormalizer {
    private double mainGain = 0.6;
    private int counter;
    private RoomClass rc;
    public LufsNormalizer(RoomClass roomClass){
        this.rc = roomClass;

    }

    /**
     * Level in dB relative to full scale, from the RMS of all samples in the block with both
     * channels together: a half-scale RMS gives about -6, and silence gives negative infinity.
     */
    private static double calculateLufsLevel(short[] audioSamples) {
        double sumSquared = 0.0;
        for (short sample : audioSamples) {
            sumSquared += Math.pow(sample, 2);
        }

        double rms = Math.sqrt(sumSquared / audioSamples.length);
        double lufs = 20.0 * Math.log10(rms / Short.MAX_VALUE);
        return lufs;
    }

    public void normalizeAudioInLUFS(byte[] audioData) {
        short[] audioSamples = new short[audioData.length / 2];
        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioSamples);

        double lufsLevel = calculateLufsLevel(audioSamples);
        // Gain that would bring the block to the target: target -19 and level -13 give 10^(-6/20),
        // about 0.501. A silent block makes this gain infinite.
        double gain = Math.pow(10.0, (rc.getCompressorLimiterPanel().DSP1.lufsLimiter - lufsLevel) / 20.0);
        // Lower gains apply immediately. A higher gain only increments counter until it reaches
        // limiterAttack; then mainGain rises by at most 0.1 and the count restarts, giving one
        // step every limiterAttack + 1 blocks. Silent blocks therefore raise the gain in 0.1
        // steps.
        if(gain < mainGain){
            mainGain = gain;
        } else if(counter < rc.getCompressorLimiterPanel().DSP1.limiterAttack){
            counter++;
        } else {
            double diff = gain - mainGain;
            mainGain += diff > 0.1 ? 0.1 : diff;
            counter = 0;
        }
        double[] leftVU = new double[audioSamples.length / 2];
        double[] rightVU = new double[audioSamples.length / 2];
        int itt = 0;
        for (int i = 0; i < audioSamples.length; i++) {
            // Truncated toward zero and then clamped, so loud input saturates at the 16-bit limits
            // instead of wrapping.
            int normalizedSample = (int) (audioSamples[i] * mainGain);
            audioSamples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, normalizedSample));
            // Even indices are left and odd are right; itt advances after each right sample, so
            // each frame gives one meter entry per channel.
            if(i % 2 == 0) {
                leftVU[itt] = audioSamples[i] / (double) Short.MAX_VALUE;
            } else {
                rightVU[itt] = audioSamples[i] / (double) Short.MAX_VALUE;
                itt++;
            }

        }
        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audioSamples);

        if(rc.getCompressorLimiterPanel().LimiterLevelMeter1.ready == 1) {
            rc.getCompressorLimiterPanel().LimiterLevelMeter1.gainReduction = mainGain;
            rc.getCompressorLimiterPanel().LimiterLevelMeter1.run();
        }
        if(rc.getCompressorLimiterPanel().CompressorLevelMeter1.ready == 1) {
            double vlll = 1;
            // The compressor meter shows 1 - mainGain while the gain is below 1, else 1; for
            // example, mainGain 0.6 shows 0.4.
            if(mainGain < 1){
                vlll = 1 - mainGain;
            }
            rc.getCompressorLimiterPanel().CompressorLevelMeter1.gainReduction = vlll;
            rc.getCompressorLimiterPanel().CompressorLevelMeter1.run();
        }
        if (rc.getCompressorLimiterPanel().LevelMeter1.ready == 1) {

            rc.getCompressorLimiterPanel().LevelMeter1.lMeter = leftVU;
            rc.getCompressorLimiterPanel().LevelMeter1.rMeter = rightVU;
            rc.getCompressorLimiterPanel().LevelMeter1.run();
        }
    }
    public void Reset(){
        // 0.6 is also the starting gain, so audio starts attenuated and only rises after
        // limiterAttack blocks.
        this.mainGain = 0.6;
        this.counter = 0;
    }
}
