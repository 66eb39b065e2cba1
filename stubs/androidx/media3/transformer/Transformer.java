// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.MediaItem;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports a composition on the looper of the thread that built it. No codec runs: the output is
 * the source's first bytes, as many as the requested bitrates give over the clipped duration (the
 * whole source when no bitrate is requested), written in {@link #STEPS} steps {@link #STEP_MS}
 * apart.
 */
public final class Transformer {
    public static final int PROGRESS_STATE_NOT_STARTED = 0;
    public static final int PROGRESS_STATE_AVAILABLE = 2;
    static final int STEPS = 10;
    static final long STEP_MS = 100;

    public interface Listener {
        void onCompleted(Composition composition, ExportResult exportResult);

        void onError(Composition composition, ExportResult exportResult, ExportException exportException);
    }

    private final Handler handler;
    private final String videoMimeType;
    private final String audioMimeType;
    private final DefaultEncoderFactory encoderFactory;
    private final Muxer.Factory muxerFactory;
    private final List<Listener> listeners;
    private Composition composition;
    private ExportResult result;
    private InputStream input;
    private OutputStream output;
    private long outputBytes;
    private long written;
    /** Percent done while an export runs, else -1. */
    private int progress = -1;
    private volatile boolean cancelled;

    private Transformer(Builder builder) {
        handler = new Handler(builder.looper);
        videoMimeType = builder.videoMimeType;
        audioMimeType = builder.audioMimeType;
        encoderFactory = builder.encoderFactory;
        muxerFactory = builder.muxerFactory;
        listeners = new ArrayList<>(builder.listeners);
    }

    /**
     * The library throws IllegalStateException when an export is already running or the call comes
     * from a thread other than the builder's looper; this stub checks neither and just replaces
     * the composition.
     */
    public void start(Composition composition, String path) {
        this.composition = composition;
        handler.postDelayed(() -> begin(path), this, 0);
    }

    /** Stops the export; no listener is called. */
    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(this);
        close();
    }

    /**
     * Only NOT_STARTED or AVAILABLE come back from this stub; the library can also report that
     * progress is waiting for availability or unavailable.
     */
    public int getProgress(ProgressHolder progressHolder) {
        if (progress < 0) {
            return PROGRESS_STATE_NOT_STARTED;
        }
        progressHolder.progress = progress;
        return PROGRESS_STATE_AVAILABLE;
    }

    private void begin(String path) {
        EditedMediaItem item = composition.sequence.item;
        MediaItem mediaItem = item.mediaItem;
        String source = mediaItem.uri.getPath();
        File sourceFile = new File(source);
        if (!sourceFile.exists()) {
            end(new ExportException("Input not found: " + source, null, ExportException.ERROR_CODE_IO_FILE_NOT_FOUND));
            return;
        }
        MediaFormat video = null;
        MediaFormat audio = null;
        long durationUs = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(source);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (video == null && mime != null && mime.startsWith("video/")) {
                    video = format;
                } else if (audio == null && mime != null && mime.startsWith("audio/")) {
                    audio = format;
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getNumber(MediaFormat.KEY_DURATION).longValue());
                }
            }
            input = new FileInputStream(sourceFile);
            output = muxerFactory.create(path);
        } catch (IOException e) {
            end(new ExportException("Export failed", e, ExportException.ERROR_CODE_IO_UNSPECIFIED));
            return;
        } finally {
            extractor.release();
        }
        if (item.removeAudio) {
            audio = null;
        }
        VideoEncoderSettings videoSettings = encoderFactory.requestedVideoEncoderSettings;
        AudioEncoderSettings audioSettings = encoderFactory.requestedAudioEncoderSettings;
        int hdrMode = composition.hdrMode;
        int videoProcess = process(video, videoMimeType,
                !item.effects.videoEffects.isEmpty() || videoSettings != null || hdrMode != 0);
        int audioProcess = process(audio, audioMimeType,
                !item.effects.audioProcessors.isEmpty() || audioSettings != null);
        ColorInfo colorInfo = null;
        if (hdrMode == 0 && video != null && video.containsKey(MediaFormat.KEY_COLOR_TRANSFER)) {
            colorInfo = new ColorInfo.Builder()
                    .setColorTransfer(video.getInteger(MediaFormat.KEY_COLOR_TRANSFER))
                    .build();
        }
        result = new ExportResult(videoProcess, audioProcess, colorInfo);

        long bitrate = (video != null && videoSettings != null ? videoSettings.bitrate : 0)
                + (audio != null && audioSettings != null ? audioSettings.bitrate : 0);
        long durationMs = durationUs / 1000;
        long startMs = 0;
        long endMs = durationMs;
        MediaItem.ClippingConfiguration clipping = mediaItem.clippingConfiguration;
        if (clipping != null) {
            startMs = clipping.startPositionMs;
            endMs = Math.min(clipping.endPositionMs, durationMs);
        }
        long clippedMs = Math.max(endMs - startMs, 0);
        outputBytes = bitrate == 0 ? sourceFile.length() : Math.min(sourceFile.length(), bitrate * clippedMs / 8000);
        progress = 0;
        step(1);
    }

    /** 0 for an absent stream, 1 when something changes it or its MIME type, else 2. */
    private static int process(MediaFormat format, String requestedMime, boolean changed) {
        if (format == null) {
            return ExportResult.CONVERSION_PROCESS_NA;
        }
        boolean otherMime = requestedMime != null && !requestedMime.equals(format.getString(MediaFormat.KEY_MIME));
        return changed || otherMime
                ? ExportResult.CONVERSION_PROCESS_TRANSCODED
                : ExportResult.CONVERSION_PROCESS_TRANSMUXED;
    }

    private void step(int step) {
        try {
            long target = outputBytes * step / STEPS;
            byte[] buffer = new byte[8192];
            while (written < target) {
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, target - written));
                if (read < 0) {
                    break;
                }
                output.write(buffer, 0, read);
                written += read;
            }
        } catch (IOException e) {
            end(new ExportException("Export failed", e, ExportException.ERROR_CODE_IO_UNSPECIFIED));
            return;
        }
        if (step < STEPS) {
            progress = 100 * step / STEPS;
            handler.postDelayed(() -> step(step + 1), this, STEP_MS);
        } else {
            end(null);
        }
    }

    /** Closes the files and tells the listeners, unless cancelled; a null error means success. */
    private void end(ExportException error) {
        close();
        progress = -1;
        if (cancelled) {
            return;
        }
        for (Listener listener : listeners) {
            if (error == null) {
                listener.onCompleted(composition, result);
            } else {
                listener.onError(composition, result != null ? result : new ExportResult(0, 0, null), error);
            }
        }
    }

    private void close() {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            // Nothing is left to write.
        }
    }

    public static final class Builder {
        private final Looper looper;
        private final List<Listener> listeners = new ArrayList<>();
        private String videoMimeType;
        private String audioMimeType;
        private DefaultEncoderFactory encoderFactory;
        private Muxer.Factory muxerFactory = FileOutputStream::new;

        public Builder(Context context) {
            Looper looper = Looper.myLooper();
            this.looper = looper != null ? looper : Looper.getMainLooper();
            encoderFactory = new DefaultEncoderFactory.Builder(context).build();
        }

        public Builder setVideoMimeType(String videoMimeType) {
            this.videoMimeType = videoMimeType;
            return this;
        }

        public Builder setAudioMimeType(String audioMimeType) {
            this.audioMimeType = audioMimeType;
            return this;
        }

        public Builder setEncoderFactory(DefaultEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        public Builder setMuxerFactory(Muxer.Factory muxerFactory) {
            this.muxerFactory = muxerFactory;
            return this;
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            return new Transformer(this);
        }
    }
}
