/*
 * Stand-in for the phone's microphone behind android.media.AudioRecord. Robolectric's recorder
 * answers each read at once, so a recording loop spins and stamps thousands of buffers with the
 * same time. The phone's microphone hands its samples on as they come, at the sample rate: a read
 * waits until the samples it asks for have been recorded since the start. The room is silent.
 */
package stubs.robolectric.media;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;

@Implements(AudioRecord.class)
public class ShadowStandInAudioRecord {

    @RealObject
    private AudioRecord realRecord;
    private long mStartNs;
    private long mFramesRead;

    /** Bytes of a quarter second of 16-bit PCM; other encodings are not recorded. */
    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        return audioFormat == AudioFormat.ENCODING_PCM_16BIT ? channelCount * 2 * (sampleRateInHz / 4) : AudioRecord.ERROR_BAD_VALUE;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        mStartNs = System.nanoTime();
        mFramesRead = 0;
        return 0;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        int frameSize = realRecord.getChannelCount() * 2;
        int frames = sizeInBytes / frameSize;
        mFramesRead += frames;
        long dueNs = mStartNs + mFramesRead * 1000000000L / realRecord.getSampleRate();
        long waitNs = dueNs - System.nanoTime();
        if (waitNs > 0) {
            try {
                Thread.sleep(waitNs / 1000000, (int) (waitNs % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + frames * frameSize, (byte) 0);
        return frames * frameSize;
    }
}
