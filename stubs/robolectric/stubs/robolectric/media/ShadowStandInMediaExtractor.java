/*
 * Stand-in for the phone's media extractor (the native MPEG-4 reader behind
 * android.media.MediaExtractor; Robolectric's reads only the samples a test registered for a
 * source). A file's MP4 tracks are read with mp4parser, as the phone's reader gives them: an
 * H.264 track as video/avc with its size, frame rate, duration and SPS/PPS (csd-0, csd-1), its
 * samples as an Annex-B byte stream (start codes before the NAL units); an AAC track as
 * audio/mp4a-latm with its sample rate, channel count, duration and AudioSpecificConfig (csd-0).
 * The selected tracks' samples come in time order; a seek goes to the sync sample at or before
 * the time (or after it, or the closest one, as the mode asks). A file that does not begin with
 * a file-type box of a size it holds (a picture, a transfer cut off) is refused with an
 * IOException before it is parsed, as the phone's reader refuses a file it cannot read. Only the
 * file's top-level boxes are parsed, as far as they are whole: a box whose size is below 8 or that
 * runs past the file's end ends the MP4 part, and what follows (the gallery's extra data at a
 * file's end) is left alone, as the phone's reader leaves it.
 */
package stubs.robolectric.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(MediaExtractor.class)
public class ShadowStandInMediaExtractor {

    private static final byte[] START_CODE = {0, 0, 0, 1};

    private final List<TrackReader> mTracks = new ArrayList<>();
    private Movie mMovie;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        if (!new File(path).isFile() || !fileTypeBoxFirst(path)) {
            throw new IOException("Failed to instantiate extractor: " + path);
        }
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            mMovie = MovieCreator.build(mp4Part(in), new FileRandomAccessSourceImpl(new RandomAccessFile(path, "r")), path);
        } catch (IOException | RuntimeException e) {
            throw new IOException("Failed to instantiate extractor: " + path + ": " + e);
        }
        for (Track track : mMovie.getTracks()) {
            MediaFormat format = format(track);
            if (format != null) {
                mTracks.add(new TrackReader(track, format));
            }
        }
    }

    @Implementation
    protected int getTrackCount() {
        return mTracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(mTracks.get(index).mFormat);
    }

    @Implementation
    protected void selectTrack(int index) {
        mTracks.get(index).mSelected = true;
    }

    @Implementation
    protected void unselectTrack(int index) {
        mTracks.get(index).mSelected = false;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (TrackReader track : mTracks) {
            if (track.mSelected) {
                track.seek(timeUs, mode);
            }
        }
    }

    @Implementation
    protected boolean advance() {
        TrackReader track = current();
        if (track == null) {
            return false;
        }
        track.mNext++;
        return current() != null;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        TrackReader track = current();
        if (track == null) {
            return -1;
        }
        byte[] data = track.sample();
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.limit(offset + data.length);
        buffer.position(offset);
        return data.length;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return mTracks.indexOf(current());
    }

    @Implementation
    protected long getSampleTime() {
        TrackReader track = current();
        return track == null ? -1 : track.mTimesUs[track.mNext];
    }

    @Implementation
    protected int getSampleFlags() {
        TrackReader track = current();
        return track == null ? -1 : track.isSync(track.mNext) ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected void release() {
        mTracks.clear();
        if (mMovie != null) {
            for (Track track : mMovie.getTracks()) {
                try {
                    track.close();
                } catch (IOException e) {
                    // closed all the same
                }
            }
            mMovie = null;
        }
    }

    /**
     * The selected track whose next sample comes first in time.
     */
    private TrackReader current() {
        TrackReader first = null;
        for (TrackReader track : mTracks) {
            if (track.mSelected && track.mNext < track.mTimesUs.length
                    && (first == null || track.mTimesUs[track.mNext] < first.mTimesUs[first.mNext])) {
                first = track;
            }
        }
        return first;
    }

    private static boolean fileTypeBoxFirst(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            return new String(type, StandardCharsets.US_ASCII).equals("ftyp") && size >= 8 && size <= new File(path).length();
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * The file's channel read only as far as its top-level boxes are whole.
     */
    private static ReadableByteChannel mp4Part(RandomAccessFile boxes) throws IOException {
        long end = 0;
        while (end + 8 <= boxes.length()) {
            boxes.seek(end);
            long size = boxes.readInt() & 0xffffffffL;
            if (size < 8 || end + size > boxes.length()) {
                break;
            }
            end += size;
        }
        boxes.seek(0);
        FileChannel file = boxes.getChannel();
        long mp4End = end;
        return new ReadableByteChannel() {
            @Override
            public int read(ByteBuffer dst) throws IOException {
                long left = mp4End - file.position();
                if (left <= 0) {
                    return -1;
                }
                ByteBuffer part = dst.slice();
                part.limit((int) Math.min(part.limit(), left));
                int read = file.read(part);
                dst.position(dst.position() + Math.max(read, 0));
                return read;
            }

            @Override
            public boolean isOpen() {
                return file.isOpen();
            }

            @Override
            public void close() throws IOException {
                file.close();
            }
        };
    }

    private static MediaFormat format(Track track) {
        SampleEntry entry = track.getSampleEntries().get(0);
        long durationUs = track.getDuration() * 1000000L / track.getTrackMetaData().getTimescale();
        MediaFormat format;
        if (entry instanceof VisualSampleEntry && entry.getType().equals("avc1")) {
            VisualSampleEntry visual = (VisualSampleEntry) entry;
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, visual.getWidth(), visual.getHeight());
            AvcConfigurationBox avcC = visual.getBoxes(AvcConfigurationBox.class).get(0);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(annexB(avcC.getSequenceParameterSets())));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(annexB(avcC.getPictureParameterSets())));
            if (durationUs > 0) {
                format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) Math.round(track.getSamples().size() * 1000000.0 / durationUs));
            }
        } else if (entry instanceof AudioSampleEntry && entry.getType().equals("mp4a")) {
            AudioSampleEntry audio = (AudioSampleEntry) entry;
            format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, (int) audio.getSampleRate(), audio.getChannelCount());
            AudioSpecificConfig config = audio.getBoxes(ESDescriptorBox.class).get(0).getEsDescriptor()
                    .getDecoderConfigDescriptor().getAudioSpecificInfo();
            format.setByteBuffer("csd-0", ByteBuffer.wrap(config.getConfigBytes()));
        } else {
            // a track the phone's reader does not know is left out
            return null;
        }
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        int maxSize = 0;
        for (Sample sample : track.getSamples()) {
            maxSize = (int) Math.max(maxSize, sample.getSize());
        }
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize + 64);
        return format;
    }

    private static byte[] annexB(List<ByteBuffer> units) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ByteBuffer unit : units) {
            ByteBuffer nal = unit.duplicate();
            nal.rewind();
            byte[] data = new byte[nal.remaining()];
            nal.get(data);
            out.write(START_CODE, 0, START_CODE.length);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private static final class TrackReader {
        private final Track mTrack;
        private final MediaFormat mFormat;
        private final boolean mAvc;
        private final long[] mTimesUs;
        private final long[] mSyncSamples;
        private boolean mSelected;
        private int mNext;

        TrackReader(Track track, MediaFormat format) {
            mTrack = track;
            mFormat = format;
            mAvc = format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_VIDEO_AVC);
            long[] durations = track.getSampleDurations();
            long timescale = track.getTrackMetaData().getTimescale();
            mTimesUs = new long[durations.length];
            long time = 0;
            for (int i = 0; i < durations.length; i++) {
                mTimesUs[i] = time * 1000000L / timescale;
                time += durations[i];
            }
            mSyncSamples = track.getSyncSamples();
        }

        /** Samples are numbered from 1 in the sync sample table; none: all are sync samples. */
        boolean isSync(int index) {
            return mSyncSamples == null || Arrays.binarySearch(mSyncSamples, index + 1L) >= 0;
        }

        void seek(long timeUs, int mode) {
            int before = 0;
            int after = -1;
            for (int i = 0; i < mTimesUs.length; i++) {
                if (isSync(i)) {
                    if (mTimesUs[i] <= timeUs) {
                        before = i;
                    } else {
                        after = i;
                        break;
                    }
                }
            }
            if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC && after >= 0) {
                mNext = after;
            } else if (mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC && after >= 0 && mTimesUs[after] - timeUs < timeUs - mTimesUs[before]) {
                mNext = after;
            } else {
                mNext = before;
            }
        }

        /**
         * The sample's data; an H.264 sample's length-prefixed NAL units each get a start code.
         */
        byte[] sample() {
            ByteBuffer source = mTrack.getSamples().get(mNext).asByteBuffer().duplicate();
            source.rewind();
            byte[] data = new byte[source.remaining()];
            source.get(data);
            if (!mAvc) {
                return data;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
            int i = 0;
            while (i + 4 <= data.length) {
                int length = ((data[i] & 0xff) << 24) | ((data[i + 1] & 0xff) << 16) | ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
                length = Math.min(length, data.length - i - 4);
                out.write(START_CODE, 0, START_CODE.length);
                out.write(data, i + 4, length);
                i += 4 + length;
            }
            return out.toByteArray();
        }
    }
}
