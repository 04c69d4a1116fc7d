/*
 * Applies per-room dynamics processing to raw audio byte blocks in place. processBytes hands each
 * block to a LufsNormalizer built for the room. processBytesOriginal instead decodes 16-bit stereo
 * frames into lTransfer/rTransfer, runs Compressor then Limiter (or copies straight through when
 * bypass is nonzero), and re-encodes the result into the same array. All paths do nothing unless
 * flag is 1. The compressor and limiter keep their envelopes in fields across blocks, and each
 * reports its last attenuation to a meter on the room's compressor/limiter panel.
 */
package com.zalbetor.backsound.components.sound.processing;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.RoomClass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DSPProcessor {
    /**
     * Processing gate: all three processBytes methods leave the data untouched unless this is 1.
     */
    public  int flag = 0;
    /**
     * Nonzero skips Compressor and Limiter in processBytesOriginal and only copies the input to
     * the meter buffers.
     */
    public int bypass = 0;
    
    /**
     * Compressor settings: a ratio of 1 disables the gain computation; threshold and gains are in
     * dB; attack and release are in seconds.
     */
    public  double compressorRatio = 2.0;
    public  double compressorThreshold = 0.0;
    public  double compressorAttack = 0.01;
    public  double compressorRelease = 0.6;
    
    /**
     * Compressor envelope: a peak follower in linear amplitude, held between 0 and 1 and carried
     * across blocks.
     */
    public  double wave = 1.0;
    /**
     * Limiter envelope: it jumps up to the input peak at once and decays over limiterRelease
     * seconds.
     */
    public  double waveLimiter = 0.0;
    
    public  double compressorGain = 0.0;
    public  double compressorInputGain = 0.0;
    
    public  double tc = 0.0;
    
    public  double limiterInputGain = 0.0;
    public  double limiterThreshold = -0.1;
    public  double limiterRelease = 0.1;
    
    public  double attenuationCompressor = 1.0;
    public  double attenuationLimiter = 1.0;

    /**
     * Target level in dB, read by LufsNormalizer through the panel's DSP1; the constructor
     * overwrites it from the room's config.
     */
    public  double lufsLimiter = -19.0;
    /**
     * Number of blocks LufsNormalizer waits between upward gain steps.
     */
    public  int limiterAttack = 10;
    
    
    /**
     * Per-block working buffers with one entry per stereo frame. processBytesOriginal reallocates
     * them whenever the frame count changes, and Compressor and Limiter loop over their length.
     */
    double lTransfer[] = new double[256];
    double rTransfer[] = new double[256];
    
    /**
     * Limiter output (or the bypass copy), handed to LevelMeter1 for display.
     */
    double lout[] = new double[256];
    double rout[] = new double[256];
    
    
    private  int lastSize;
    private  double frequency = 44100.0;

    private final RoomClass roomClass;
    private  final LufsNormalizer lufsNormalizer;

    /**
     * Room settings are looked up by the room's ID, so the config must already hold an entry for
     * this room.
     */
    public DSPProcessor(RoomClass rc) {
        this.roomClass = rc;
        lastSize = 0;
        lufsLimiter = Main.appConfig.getRooms().get(rc.getID()).getLufsLimit();
        limiterAttack = Main.appConfig.getRooms().get(rc.getID()).getNormalizerAttack();
        this.lufsNormalizer = new LufsNormalizer(roomClass);
    }

    /**
     * Sample rate used to turn attack and release times into sample counts; it defaults to 44100.
     */
    public void setFrequency(double freq)
    {
        frequency = freq;
    }

    /**
     * Feed-forward compressor working on lTransfer/rTransfer in place. It is driven by the louder
     * channel, so both channels always get the same gain.
     */
    private void Compressor()
    {
        double deltaWave;
        double at;
        double bt;

        double CurrentAttenuation = 1.0;
        double waveActual;

        // At 44100 Hz the defaults give 441 attack samples and 26460 release samples; a zero count
        // is raised to 1 below so the divisions stay finite.
        double attackSamples = compressorAttack * frequency;
        double releaseSamples = compressorRelease * frequency;

        // Converts dB to linear: 0 dB gives 1.0, and -6 dB gives about 0.501.
        double threshold = Math.pow(10,(compressorThreshold/20));
        double gain = Math.pow(10,(compressorGain/20));
        double inputGain = Math.pow(10,(compressorInputGain/20));

        if(attackSamples == 0.0)
            attackSamples = 1.0;

        if(releaseSamples == 0.0)
            releaseSamples = 1.0;
        for(int i = 0; i < lTransfer.length; ++i)
        {
            lTransfer[i] = lTransfer[i] * inputGain;
            rTransfer[i] = rTransfer[i] * inputGain;
            // With ratio 1 the envelope is not updated and CurrentAttenuation stays 1.0, so only
            // the two gains apply.
            if(compressorRatio != 1)
            {
                waveActual = Math.abs(lTransfer[i]);
                if(waveActual < Math.abs(rTransfer[i]))
                    waveActual = Math.abs(rTransfer[i]);

                // Each sample, the envelope closes 1/releaseSamples of the gap when falling and
                // 1/attackSamples of it when rising.
                deltaWave = wave - waveActual;
                if(deltaWave > 0.0)
                {
                    double deltaReleaseWave = Math.abs(deltaWave / releaseSamples);
                    wave -= deltaReleaseWave;
                    if(wave < 0.0)
                        wave = 0.0;
                }
                else if(deltaWave < 0.0)
                {
                    double deltaAttackWave = Math.abs(deltaWave / attackSamples);
                    wave += deltaAttackWave;
                    if(wave > 1.0)
                        wave = 1.0;
                }
                else
                {
                    wave = waveActual;
                }

                // at is the envelope's excess over the threshold and bt the part below it, so
                // above the threshold the envelope equals threshold plus excess.
                at = wave - threshold;
                if(at < 0)
                    at = 0.0;

                bt = wave - at;

                // Only the excess is divided by the ratio: threshold 0.5, envelope 0.8 and ratio 2
                // give (0.5 + 0.15)/0.8 = 0.8125. at > 0 implies wave > threshold > 0, so the
                // division is never by zero.
                if(at > 0)
                    CurrentAttenuation = (bt + at/compressorRatio) / wave;
                else if(at == 0.0)
                    CurrentAttenuation = 1.0;
            }
            lTransfer[i] = lTransfer[i] * gain * CurrentAttenuation;
            rTransfer[i] = rTransfer[i] * gain * CurrentAttenuation;
        }

        // Only the last sample's attenuation reaches the meter, and only when the meter's ready
        // flag is 1.
        if(roomClass.getCompressorLimiterPanel().CompressorLevelMeter1.ready == 1)
        {
            roomClass.getCompressorLimiterPanel().CompressorLevelMeter1.gainReduction= CurrentAttenuation;
            roomClass.getCompressorLimiterPanel().CompressorLevelMeter1.run();
        }
    }

    /**
     * Peak limiter with instant attack: the envelope jumps to any higher input and releases over
     * limiterRelease seconds, and the gain pulls the envelope down to the threshold.
     */
    private void Limiter()
    {
        double deltaWave;
        double at;
        double bt;

        double CurrentAttenuation = 0.0;
        double waveActual;

        double releaseSamples = limiterRelease * frequency;

        double inputGain = Math.pow(10,(limiterInputGain/20));
        // The default -0.1 dB gives about 0.9886; a 0 dB setting is nudged just under 1.0.
        double threshold = Math.pow(10,(limiterThreshold/20));

        if(threshold == 1.000)
            threshold = 0.9999999;

        if(releaseSamples == 0.0)
            releaseSamples = 1.0;

        for(int i = 0; i < lTransfer.length; ++i)
        {
            lTransfer[i] = lTransfer[i] * inputGain;
            rTransfer[i] = rTransfer[i] * inputGain;
            waveActual = Math.abs(lTransfer[i]);
            if(waveActual < Math.abs(rTransfer[i]))
                waveActual = Math.abs(rTransfer[i]);


            deltaWave = waveLimiter - waveActual;
            if(deltaWave > 0.0)
            {
                double deltaReleaseWave = Math.abs(deltaWave / releaseSamples);
                waveLimiter -= deltaReleaseWave;
                if(waveLimiter < 0.0)
                    waveLimiter = 0.0;
            }
            else if(deltaWave < 0.0)
            {
                // Instant attack; the equal case below also just takes the input value.
                waveLimiter = waveActual;
            }
            else
            {
                waveLimiter = waveActual;
            }

            at = waveLimiter - threshold;
            if(at < 0)
                at = 0.0;

            bt = waveLimiter - at;

            // Gain is threshold/envelope, so the peak sample lands exactly on the threshold:
            // envelope 1.2 with threshold 0.9886 gives 0.824, and 1.2 * 0.824 = 0.9886. Every
            // iteration assigns CurrentAttenuation, because at was clamped to be non-negative.
            if(at > 0)
                CurrentAttenuation = bt / waveLimiter;
            else if(at == 0.0)
                CurrentAttenuation = 1.0;

            lTransfer[i] = lTransfer[i] * (CurrentAttenuation);
            rTransfer[i] = rTransfer[i] * (CurrentAttenuation);

            // Copied for the level meter; the re-encode in processBytesOriginal reads lTransfer,
            // which holds the same values.
            lout[i] = lTransfer[i];
            rout[i] = rTransfer[i];
        }

        // An empty block leaves CurrentAttenuation at its starting 0.0, and that is the value the
        // meter receives.
        if( roomClass.getCompressorLimiterPanel().LimiterLevelMeter1.ready == 1)
        {
            roomClass.getCompressorLimiterPanel().LimiterLevelMeter1.gainReduction= CurrentAttenuation;
            roomClass.getCompressorLimiterPanel().LimiterLevelMeter1.run();
        }
    }


    public void processBytesTest(byte[] abData)
    {
        if(flag == 1)
        {
            if (abData != null)
            {

                int initialLength = abData.length;
                float [] floats = new float[initialLength/4];
                ByteBuffer.wrap(abData).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(floats);


                ByteBuffer.wrap(abData).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(floats);
            }
        }
    }

    /**
     * Root mean square of the raw 16-bit values, not scaled to full scale; an empty array gives
     * NaN from 0.0/0.
     */
    public static double calculateRmsLevel(short[] audioSamples) {
        double sumSquared = 0.0;
        for (short sample : audioSamples) {
            sumSquared += Math.pow(sample, 2);
        }
        return Math.sqrt(sumSquared / audioSamples.length);
    }

    /**
     * Normalizes the block in place as 16-bit little-endian samples and updates the panel meters.
     */
    public void processBytes(byte[] audioData) {
        if (flag == 1 && audioData != null) {
            lufsNormalizer.normalizeAudioInLUFS(audioData);
        }
    }
    /**
     * Expects 16-bit little-endian interleaved stereo; trailing bytes that do not fill a 4-byte
     * frame are neither read nor written.
     */
    public void processBytesOriginal(byte[] abData)
    {
        if(flag == 1)
        {
            if (abData != null)
            {

                int lc = 0;
                int rc = 0;

                int n = 0;
                // The arrays are reused while the block size stays the same; Compressor and
                // Limiter rely on them having exactly one slot per frame.
                if(lastSize <= 0 || lastSize != abData.length/4)
                {
                    lastSize = abData.length/4;
                    lTransfer = new double[lastSize];
                    rTransfer = new double[lastSize];

                    lout = new double[lastSize];
                    rout = new double[lastSize];
                }
                int initialLength = abData.length;
                // 16-bit little-endian stereo frames: 4 bytes per frame
                for(int i = 0; i + 3 < initialLength; i += 4)
                {
                    // The high byte is sign-extended and the low byte masked, giving a signed
                    // 16-bit value. Dividing by 32768 maps -32768 to -1.0 and 32767 to just under
                    // 1.0.
                    lc = (int)abData[i+1];
                    lc = lc << 8 | ((int)abData[i])&0xFF;

                    rc = (int)abData[i+3];
                    rc = rc << 8 | ((int)abData[i+2])&0xFF;
                    lTransfer[n] = (double)lc / 32768.0;

                    rTransfer[n] = (double)rc / 32768.0;
                    n++;
                }
                if(bypass == 0)
                {
                    Compressor();
                    Limiter();
                }
                else
                {
                    for(int i = 0; i < lTransfer.length; ++i)
                    {
                        lout[i] = lTransfer[i];
                        rout[i] = rTransfer[i];
                    }
                }
                // The meter is given references to lout/rout themselves, not copies, and reads
                // them on its next paint.
                if(roomClass.getCompressorLimiterPanel().LevelMeter1.ready == 1)
                {
                    roomClass.getCompressorLimiterPanel().LevelMeter1.lMeter = lout;
                    roomClass.getCompressorLimiterPanel().LevelMeter1.rMeter = rout;
                    roomClass.getCompressorLimiterPanel().LevelMeter1.run();
                }

                n = 0;
                for(int i = 0; i + 3 < initialLength; i += 4)
                {

                    // Converted back by scaling with 32768 and truncating toward zero, then
                    // written low byte first.
                    lc = (int)(lTransfer[n]*32768.0);
                    rc = (int)(rTransfer[n]*32768.0);
                    abData[i] =   (byte)lc;
                    abData[i+1] =   (byte)(lc >> 8);
                    abData[i+2] =  (byte)rc;
                    abData[i+3] =  (byte)(rc >> 8);
                    n++;
                }
            }
        }
    }

    /**
     * Only the normalizer's gain and counter are restored; wave and waveLimiter keep their values.
     */
    public void Reset()
    {
        lufsNormalizer.Reset();
    }
}
