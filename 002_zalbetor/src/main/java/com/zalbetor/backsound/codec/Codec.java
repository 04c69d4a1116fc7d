/*
 * Turns key-shifted files back into playable data and produces such files. Decoding streams a file
 * through Encoder.decode in 16000-byte chunks, either into a temporary file or, in the
 * constructor, into an in-memory array that the InputStream overrides serve using a movable
 * position and mark. Encoding can first pad the source with leading and trailing silence as a WAV
 * file, then shifts it with Encoder.encode into the caller's path. Two resampling paths change a
 * file's sample rate by a percentage of 44100 Hz and fall back to the unpitched file on any
 * failure. I/O errors are reported through Tools.sendError or printed rather than thrown, so the
 * decode and encode methods still return their output file after an error.
 */
package com.zalbetor.backsound.codec;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Serves the decoded contents of one file from memory; the static methods are separate helpers
 * that work file to file.
 */
public class Codec extends InputStream {

    /**
     * Chunk size for every file loop here; since Encoder works byte by byte, chunk boundaries do
     * not change the output.
     */
    private static final int EXTERNAL_BUFFER_SIZE = 16000;
    /**
     * Whole decoded file, filled once by the constructor and dropped by close().
     */
    private byte bytes[];
    /**
     * Index of the next byte that read() and read(byte[], int, int) return.
     */
    private long position = 0;
    private int rlimit = 0;
    /**
     * Position that reset() returns to; it stays 0 until mark() is called, so reset() without a
     * mark rewinds to the start.
     */
    private long markpos = 0;

    /**
     * Decodes the whole file up front; the array is sized from file.length() cast to int, so the
     * file must fit in one int-indexed array.
     */
    public Codec(File file) {


        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            bytes = new byte[(int) file.length()];
            byte buff[] = new byte[EXTERNAL_BUFFER_SIZE];
            int btread = 0;
            int pozz = 0;
            while ((btread = fis.read(buff)) != -1) {
                // Decoding the whole buffer and then copying only btread bytes works because
                // decode maps each byte on its own; e.g. a last read of 500 bytes copies decoded
                // bytes 0..499 to offset pozz, and stale bytes left from an earlier read are
                // ignored.
                System.arraycopy(Encoder.decode(buff), 0, bytes, pozz, btread);
                pozz += btread;

            }



        } catch (IOException ex) {
            // A failure after allocation leaves the unread tail of bytes as zeros; a failure to
            // open the file leaves bytes null.
            Tools.sendError(ex, 0);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

            } catch (IOException ex) {
                Tools.sendError(ex, 0);
            }
        }

    }

    /**
     * Decodes a file into the fixed file swappic under Main.TEMPORARY_FOLDER, overwriting whatever
     * the previous call left there, and returns it even if decoding stopped on an error.
     */
    public static File DecodePicture(File file) {

        File rezz = new File(Main.TEMPORARY_FOLDER + "\\swappic");
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(rezz);

            byte buff[] = new byte[EXTERNAL_BUFFER_SIZE];
            int btread = 0;

            while ((btread = fis.read(buff)) != -1) {

                if (btread == EXTERNAL_BUFFER_SIZE) {

                    fos.write(Encoder.decode(buff));
                } else {
                    // A short read is copied into an exact-size array so that decode returns, and
                    // fos writes, just btread bytes rather than stale buffer contents.
                    byte rest[] = new byte[btread];
                    System.arraycopy(buff, 0, rest, 0, btread);
                    fos.write(Encoder.decode(rest));

                }

            }



        } catch (IOException ex) {
            Tools.sendError(ex, 0);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Tools.sendError(ex, 0);
            }
        }

        return rezz;

    }

    
    /**
     * True only for signed or unsigned linear PCM; the resampling code uses it to decide whether
     * the new frame rate can simply equal the new sample rate.
     */
    public static boolean isPcm(AudioFormat.Encoding encoding)
	{
		return ((encoding.equals(AudioFormat.Encoding.PCM_SIGNED))
			||
			(encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)));
	}

	
    /**
     * Resamples fl to a rate pitch percent away from 44100 Hz, keeping the encoding, sample size,
     * channels, frame size and byte order, and writes it in the source's container type. For pitch
     * 10 the target is 1.10 × 44100 = 48510 Hz; for -20 it is 35280 Hz, whatever the source rate
     * is. On success fl is deleted and the new file is returned; non-PCM input, a failed
     * conversion or a write of no bytes returns fl unchanged.
     */
    public static File generatePitchedBufferFile(File fl,int pitch) {
		double p=1+((double)pitch/(double)100);
		float	fTargetSampleRate =(float)(p*44100); 

    	File rez=Tools.generateStableBuffedFile();
    	try {
			AudioFileFormat sourceFileFormat = AudioSystem.getAudioFileFormat(fl);
			AudioFileFormat.Type	targetFileType = sourceFileFormat.getType();

			AudioInputStream	sourceStream = null;
			AudioFormat	targetFormat =null;
				sourceStream = AudioSystem.getAudioInputStream(fl);
				if (sourceStream != null)
				{
					AudioFormat	sourceFormat = sourceStream.getFormat();
					AudioFormat.Encoding encoding = sourceFormat.getEncoding();
					if (isPcm(encoding))
					{
						float	fTargetFrameRate = fTargetSampleRate;
						targetFormat =
							new AudioFormat(sourceFormat.getEncoding(),
									fTargetSampleRate,
									sourceFormat.getSampleSizeInBits(),
									sourceFormat.getChannels(),
									sourceFormat.getFrameSize(),
									fTargetFrameRate,
									sourceFormat.isBigEndian());
						// Throws when AudioSystem has no converter for this pair of formats; the
						// catch below then falls back to fl.
						AudioInputStream	targetStream = AudioSystem.getAudioInputStream(targetFormat, sourceStream);
						int	nWrittenBytes = 0;
						nWrittenBytes = AudioSystem.write(targetStream, targetFileType, rez);
						// Zero bytes written counts as failure, so an empty output file is not
						// returned in place of fl.
						if(nWrittenBytes<1)
							rez=null;
					}
					else
					{
						rez=null;
					}
				}
				else
				{
						rez=null;
				}
		}
		catch (Exception e)
		{
				rez=null;
		}
		if(rez==null){
			rez=fl;
		}else
		{
			// The input is deleted only after a successful write, so on every failure path fl
			// stays on disk.
			fl.delete();
		}
		return rez;
	}
    /**
     * Decodes file into a fresh buffered file, then, if pitch is nonzero, resamples it to 44100 ×
     * (1 + pitch/100) Hz. It returns the resampled file and deletes the decoded one on success, or
     * returns the decoded file otherwise.
     */
    public static File DecodeBuffed(File file, boolean tonormalize, int side,int pitch) {

        File rezz = Tools.generateStableBuffedFile();
        // Target for the resampled output; it is written to only when pitch is nonzero.
        File trg = Tools.generateStableBuffedFile();
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(rezz);

            byte buff[] = new byte[EXTERNAL_BUFFER_SIZE];
            int btread = 0;

            while ((btread = fis.read(buff)) != -1) {

                if (btread == EXTERNAL_BUFFER_SIZE) {

                    fos.write(Encoder.decode(buff));
                } else {
                    byte rest[] = new byte[btread];
                    System.arraycopy(buff, 0, rest, 0, btread);
                    fos.write(Encoder.decode(rest));

                }

            }




        } catch (IOException ex) {
            Tools.sendError(ex, 0);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Tools.sendError(ex, 0);
            }
        }
		
		 // A pitch of 0 skips resampling and returns the decoded file directly.
		 if (pitch!=0) {
		double p=1+((double)pitch/(double)100);
		float	fTargetSampleRate =(float)(p*44100); 

    	
			try {
				AudioFileFormat sourceFileFormat = AudioSystem.getAudioFileFormat(rezz);
				AudioFileFormat.Type	targetFileType = sourceFileFormat.getType();
				AudioInputStream	sourceStream = null;
				AudioFormat	targetFormat =null;
				sourceStream = AudioSystem.getAudioInputStream(rezz);
				if (sourceStream != null)
				{
					AudioFormat	sourceFormat = sourceStream.getFormat();
						// Unlike generatePitchedBufferFile, non-PCM input is still attempted: it
						// keeps the source frame rate and relies on AudioSystem finding a
						// converter, falling back to rezz if none exists.
						float	fTargetFrameRate = isPcm(sourceFormat.getEncoding()) ? fTargetSampleRate : sourceFormat.getFrameRate();
						targetFormat =new AudioFormat(sourceFormat.getEncoding(),fTargetSampleRate,sourceFormat.getSampleSizeInBits(),sourceFormat.getChannels(),sourceFormat.getFrameSize(),fTargetFrameRate,sourceFormat.isBigEndian());
						AudioInputStream	targetStream = AudioSystem.getAudioInputStream(targetFormat, sourceStream);
						int	nWrittenBytes = 0;
						nWrittenBytes = AudioSystem.write(targetStream, targetFileType, trg);
						if(nWrittenBytes<1)
							trg=null;
				}
				else
				{
						trg=null;
				}
			}
			catch (Exception e)
			{
					trg=null;
			}
			if(trg==null){
				trg=rezz;
			}
			else
			{
				rezz.delete();
			}
             return trg;
		}
		else
		{
			return rezz;
		}
    }

    /**
     * Decodes file into a fresh buffered file; a null file returns null before any file is
     * generated, and after an error the possibly partial file is still returned.
     */
    public static File DecodeBuffed(File file) {
        if (file == null) {
            return null;
        }
        File rezz = Tools.generateStableBuffedFile();

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(rezz);

            byte buff[] = new byte[EXTERNAL_BUFFER_SIZE];
            int btread = 0;

            while ((btread = fis.read(buff)) != -1) {

                if (btread == EXTERNAL_BUFFER_SIZE) {

                    fos.write(Encoder.decode(buff));
                } else {
                    byte rest[] = new byte[btread];
                    System.arraycopy(buff, 0, rest, 0, btread);
                    fos.write(Encoder.decode(rest));

                }
            }

        } catch (IOException ex) {
            Tools.sendError(ex, 0);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Tools.sendError(ex, 0);
            }
        }
        return rezz;
    }
	
	 /**
	  * Gives the same decoded output as the four-argument form with a pitch of 0.
	  */
	 public static File DecodeBuffed(File file, boolean tonormalize, int side) {

        File rezz = Tools.generateStableBuffedFile();
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(rezz);

            byte buff[] = new byte[EXTERNAL_BUFFER_SIZE];
            int btread = 0;

            while ((btread = fis.read(buff)) != -1) {

                if (btread == EXTERNAL_BUFFER_SIZE) {

                    fos.write(Encoder.decode(buff));
                } else {
                    byte rest[] = new byte[btread];
                    System.arraycopy(buff, 0, rest, 0, btread);
                    fos.write(Encoder.decode(rest));

                }

            }




        } catch (IOException ex) {
            Tools.sendError(ex, 0);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Tools.sendError(ex, 0);
            }
        }
             return rezz;
    }
    public static File EncodeBuffed(File file, String fullpath) {
        // Encodes with no added silence.
        return EncodeBuffed(file, fullpath, 0);
    }

    public static File EncodeBuffed(File file, String fullpath, int silenceSeconds) {
        // Pads the same number of seconds on both sides.
        return EncodeBuffed(file, fullpath, silenceSeconds, silenceSeconds);
    }

    /**
     * Encode an audio file with silence before and after the announcement.
     *
     * @param file The source audio file
     * @param fullpath Target path for the encoded file
     * @param silenceBefore Number of seconds of silence BEFORE the
     * announcement
     * @param silenceAfter Number of seconds of silence AFTER the announcement
     * @return The encoded file, or null if fullpath is invalid
     */
    public static File EncodeBuffed(File file, String fullpath, int silenceBefore, int silenceAfter) {
        // Rejects a missing target path before any file is touched.
        if (fullpath == null || fullpath.equals("")) {
            return null;
        }

        File rezz = new File(fullpath);
        rezz.setWritable(true);
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            File sourceFile = file;

            // Add silence to the beginning/end if requested
            if (silenceBefore > 0 || silenceAfter > 0) {
                // addSilenceToMP3 returns a temporary WAV, or the original file if decoding
                // failed; in that case the output has no padding but is still encoded.
                sourceFile = addSilenceToMP3(file, silenceBefore, silenceAfter);
            }

            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(rezz);

            byte buff[] = new byte[EXTERNAL_BUFFER_SIZE];
            int btread = 0;

            while ((btread = fis.read(buff)) != -1) {
                if (btread == EXTERNAL_BUFFER_SIZE) {
                    // Each byte is shifted by Encoder.encode; the decode methods above apply
                    // Encoder.decode in the same chunking to undo it.
                    fos.write(Encoder.encode(buff));
                } else {
                    byte rest[] = new byte[btread];
                    System.arraycopy(buff, 0, rest, 0, btread);
                    fos.write(Encoder.encode(rest));
                }
            }

        } catch (Exception ex) {
            // Failures are printed and rezz is still returned, possibly empty or partial.
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return rezz;
    }

    /**
     * Add silence to both beginning and end of an audio file.
     */
    private static File addSilenceToMP3(File mp3File, int secondsBefore, int secondsAfter) {
        File tempFile = null;

        try {
            AudioInputStream mp3Stream = AudioSystem.getAudioInputStream(mp3File);
            AudioFormat baseFormat = mp3Stream.getFormat();

            // AudioSystem.NOT_SPECIFIED is negative, so the > 0 checks replace an unknown rate
            // with 44100 Hz and an unknown channel count with 2 channels, giving a 4-byte frame.
            AudioFormat decodedFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    baseFormat.getSampleRate() > 0 ? baseFormat.getSampleRate() : 44100,
                    16,
                    baseFormat.getChannels() > 0 ? baseFormat.getChannels() : 2,
                    baseFormat.getChannels() > 0 ? baseFormat.getChannels() * 2 : 4,
                    baseFormat.getSampleRate() > 0 ? baseFormat.getSampleRate() : 44100,
                    false
            );

            AudioInputStream pcmStream = AudioSystem.getAudioInputStream(decodedFormat, mp3Stream);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[EXTERNAL_BUFFER_SIZE];
            int read;
            // The whole decoded stream is buffered, so memory use grows with the length of the
            // clip.
            while ((read = pcmStream.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            byte[] pcmData = baos.toByteArray();

            pcmStream.close();
            mp3Stream.close();

            // For 44100 Hz stereo this is 44100 × 2 × 2 = 176400 bytes per second, so 3 seconds of
            // padding is 529200 bytes; zero bytes are silence in signed PCM.
            int bytesPerSecond = (int) decodedFormat.getSampleRate() * decodedFormat.getChannels() * 2;
            byte[] silenceBefore = new byte[bytesPerSecond * secondsBefore];
            byte[] silenceAfter = new byte[bytesPerSecond * secondsAfter];

            byte[] combined = new byte[silenceBefore.length + pcmData.length + silenceAfter.length];
            System.arraycopy(silenceBefore, 0, combined, 0, silenceBefore.length);
            System.arraycopy(pcmData, 0, combined, silenceBefore.length, pcmData.length);
            System.arraycopy(silenceAfter, 0, combined, silenceBefore.length + pcmData.length, silenceAfter.length);

            tempFile = File.createTempFile("ann_silence_", ".wav");
            tempFile.deleteOnExit();

            ByteArrayInputStream bais = new ByteArrayInputStream(combined);
            // The frame length is the byte count over the frame size, e.g. 176400 / 4 = 44100
            // frames for one stereo second.
            AudioInputStream combinedStream = new AudioInputStream(bais, decodedFormat, combined.length / decodedFormat.getFrameSize());

            AudioSystem.write(combinedStream, AudioFileFormat.Type.WAVE, tempFile);

            combinedStream.close();

            System.out.println("Added " + secondsBefore + "s before + " + secondsAfter + "s after silence. Total size: " + combined.length + " bytes");
            return tempFile;

        } catch (Exception e) {
            e.printStackTrace();
            return mp3File;
        }

    }


    /**
     * Delegates to InputStream's default, which reports 0 however many bytes remain.
     */
    public int available() throws IOException {
        return super.available();
    }

    /**
     * Drops the decoded array; the stream cannot be read after this.
     */
    public void close() throws IOException {
        super.close();
        bytes = null;

    }

    /**
     * Remembers the current position for reset().
     */
    public void mark(int readlimit) {
        rlimit = readlimit;
        markpos = position;
    }

    public boolean markSupported() {
        return true;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Copies up to len bytes starting at position. It returns the count copied, 0 when len is 0,
     * and -1 only when len > 0 and no bytes remain; e.g. with 10 bytes left and len 16, 10 are
     * copied and the last 6 passes copy nothing.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int br = 0;
        for (int i = 0; i < len; i++) {
            if (position < bytes.length) {

                b[off + i] = bytes[(int) position];
                position++;
                br++;
            }
        }
        if (br == 0 && len > 0) {
            return -1;
        }
        return br;

    }

    /**
     * Moves back to the last mark, or to 0 if mark() was never called.
     */
    public void reset() throws IOException {
        position = markpos;
    }

    /**
     * Advances only when the new position stays inside the array; otherwise position is unchanged
     * and -1 is returned.
     */
    public long skip(long n) throws IOException {


        if (position + n < bytes.length) {
            position += n;
            return n;
        } else {
            return -1;
        }

    }

    /**
     * Returns the next byte as 0 to 255, or -1 at the end; the & 0xFF turns a stored byte of -1
     * into 255 so it is not taken for end of stream.
     */
    public int read() throws IOException {

        position += 1;

        if (position - 1 < bytes.length) {
            return bytes[(int) (position - 1)] & 0xFF;
        }
        return -1;
    }
}
