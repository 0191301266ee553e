/*
 * Multipart upload entity that reports progress. writeTo wraps the caller's stream in
 * ProgressOutputStream, which counts the bytes passing through and calls the listener after every
 * write. The listener may be null, in which case the bytes are only counted.
 */
package cn.ralvitor.ecalendar.manager;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;
    private long totalLength = 0;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public ProgressMultipartEntity(final HttpMultipartMode mode,final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public ProgressMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Computes the content length once and caches it. A negative "unknown length" value is
        // passed to the listener as-is. Each writeTo creates a new stream, so a retried write
        // restarts the count at 0.
        if (totalLength == 0)
            totalLength = this.getContentLength();
        super.writeTo(new ProgressOutputStream(outstream, totalLength, listener));
    }

    /**
     * FilterOutputStream's default array write loops through write(int). Overriding it forwards
     * whole chunks and reports progress once per chunk rather than once per byte.
     */
    public static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;
        private long total;

        public ProgressOutputStream(OutputStream out, long total, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.total = total;
            transferred = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            // For example, with total 1000, writes of 400 and then 600 bytes report (400, 1000)
            // and then (1000, 1000).
            transferred += length;
            if (listener != null)
                listener.onProgress(transferred, this.total);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            transferred++;
            if (listener != null)
                listener.onProgress(transferred, this.total);
        }
    }

    /**
     * Called synchronously on whichever thread is writing the entity.
     */
    public interface ProgressListener {
        void onProgress(long uploadedBytes, long totalBytes);
    }
}
