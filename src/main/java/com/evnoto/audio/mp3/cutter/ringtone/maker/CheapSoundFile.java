package com.evnoto.audio.mp3.cutter.ringtone.maker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The app's MP3 reader. create finds the MPEG Layer III frames of a file (MPEG-1, 2 and 2.5),
 * so the duration and the start of every frame are known; writeFile copies a run of frames,
 * unchanged, to a new file.
 */
public class CheapSoundFile {
    private static final String[] EXTENSIONS = new String[]{"mp3"};
    /**
     * Indexed by the header's 4-bit bitrate field, in kbps. V1 serves MPEG-1 and V2 serves MPEG-2
     * and 2.5; indexes 0 and 15 are rejected in create.
     */
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * Indexed by the 2-bit rate field; index 3 is rejected. MPEG-2 halves these rates and MPEG-2.5
     * quarters them.
     */
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000, 0};

    private File mInputFile;
    private int mNumFrames;
    /**
     * Grown by doubling in create; only the first mNumFrames entries hold frames.
     */
    private int[] mFrameOffsets = new int[256];
    private int[] mFrameLens = new int[256];
    private int mSampleRate;
    private int mSamplesPerFrame;

    private CheapSoundFile() {
    }

    public static boolean isFilenameSupported(String filename) {
        for (String ext : EXTENSIONS) {
            if (filename.toLowerCase().endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getSupportedExtensions() {
        return EXTENSIONS;
    }

    /**
     * Reads the whole file and walks its frames. An ID3v2 tag at the start and an ID3v1 tag at
     * the end are skipped; a byte that does not start a valid frame is passed over one at a time.
     * The sample rate and frame size of the first frame stand for the file.
     */
    public static CheapSoundFile create(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }

        CheapSoundFile sound = new CheapSoundFile();
        sound.mInputFile = file;

        int pos = 0;
        int end = data.length;
        if (end >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Synchsafe size: four 7-bit bytes, not counting the 10-byte header or the footer.
            int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14)
                    | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            // Example: size bytes 00 00 02 01 give (2 << 7) | 1 = 257, so audio starts at 267, or
            // at 277 when the footer flag 0x10 is set.
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        // The bound keeps the ID3v1 search after the ID3v2 tag and keeps its index from going
        // negative on short data.
        if (end - 128 >= pos && data[end - 128] == 'T' && data[end - 127] == 'A' && data[end - 126] == 'G') {
            end -= 128;
        }

        while (pos + 4 <= end) {
            int b1 = data[pos + 1] & 0xff;
            int b2 = data[pos + 2] & 0xff;
            int version = (b1 >> 3) & 3; // 0 MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1
            int layer = (b1 >> 1) & 3; // 1 Layer III
            int bitrateIndex = b2 >> 4;
            int rateIndex = (b2 >> 2) & 3;
            // The sync word is eleven set bits: the whole first byte and the top three bits of the
            // second.
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            int padding = (b2 >> 1) & 1;
            int sampleRate = SAMPLE_RATES_V1[rateIndex];
            if (version == 2) {
                sampleRate /= 2;
            } else if (version == 0) {
                sampleRate /= 4;
            }
            int frameLen;
            int samplesPerFrame;
            if (version == 3) {
                // Example: 128 kbps at 44100 Hz gives 144000 * 128 / 44100 = 417 bytes, or 418
                // with padding.
                frameLen = 144000 * BITRATES_V1[bitrateIndex] / sampleRate + padding;
                samplesPerFrame = 1152;
            } else {
                // Example: 64 kbps at 22050 Hz gives 72000 * 64 / 22050 = 208 bytes.
                frameLen = 72000 * BITRATES_V2[bitrateIndex] / sampleRate + padding;
                samplesPerFrame = 576;
            }
            // A frame cut short by the end of the data, or by an ID3v1 tag, is not counted.
            if (pos + frameLen > end) {
                pos++;
                continue;
            }
            // Later frames are not checked against this rate, so the first frame alone sets the
            // duration.
            if (sound.mNumFrames == 0) {
                sound.mSampleRate = sampleRate;
                sound.mSamplesPerFrame = samplesPerFrame;
                if (isXingFrame(data, pos, version)) {
                    // The first frame holds the encoder's Xing/Info header, not audio: a copied
                    // range must not carry the whole file's frame count.
                    pos += frameLen;
                    continue;
                }
            }
            if (sound.mNumFrames == sound.mFrameOffsets.length) {
                sound.mFrameOffsets = Arrays.copyOf(sound.mFrameOffsets, sound.mNumFrames * 2);
                sound.mFrameLens = Arrays.copyOf(sound.mFrameLens, sound.mNumFrames * 2);
            }
            sound.mFrameOffsets[sound.mNumFrames] = pos;
            sound.mFrameLens[sound.mNumFrames] = frameLen;
            sound.mNumFrames++;
            pos += frameLen;
        }

        if (sound.mNumFrames == 0) {
            throw new IOException("No MP3 frame in " + file.getPath());
        }
        return sound;
    }

    /**
     * The tag follows the side information, whose size depends on the version and on mono. Every
     * Layer III frame is long enough (48 bytes or more) to hold it.
     */
    private static boolean isXingFrame(byte[] data, int pos, int version) {
        boolean mono = ((data[pos + 3] & 0xff) >> 6) == 3;
        // Side information is 17 (mono) or 32 bytes for MPEG-1, and 9 or 17 bytes for MPEG-2 and
        // 2.5.
        int at = pos + 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        String tag = new String(data, at, 4);
        return tag.equals("Xing") || tag.equals("Info");
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    /**
     * Length in seconds.
     */
    public double getDuration() {
        return framesToSeconds(mNumFrames);
    }

    public double framesToSeconds(int frames) {
        // Example: 1000 frames of 1152 samples at 44100 Hz give 26.12 seconds.
        return (double) frames * mSamplesPerFrame / mSampleRate;
    }

    /**
     * The frame that starts nearest to the given time.
     */
    public int secondsToFrames(double seconds) {
        // Rounds half up and is not limited to the frame count; 10 s at 44100 Hz is 382.8, so
        // frame 383.
        return (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    /**
     * Copies numFrames frames from startFrame on, byte for byte, to outputFile.
     */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            // A Layer III frame is at most 1441 bytes (320 kbps at 32 kHz).
            byte[] buffer = new byte[1441];
            // startFrame + numFrames must not exceed getNumFrames(). An existing outputFile is
            // overwritten.
            for (int i = startFrame; i < startFrame + numFrames; i++) {
                in.seek(mFrameOffsets[i]);
                in.readFully(buffer, 0, mFrameLens[i]);
                out.write(buffer, 0, mFrameLens[i]);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
