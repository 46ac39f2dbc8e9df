/*
 * Wraps an OkHttp request body to report upload progress. writeTo places a counting sink between
 * the delegate and OkHttp's sink, and each chunk that passes through adds to a running total. That
 * total goes to the listener on whichever thread writes the request.
 */
package com.dranero.yyjj.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Request body wrapper that reports how many bytes have been written.
 */
public class ProgressMultipartBody extends RequestBody {

    public interface UploadProgressListener {
        void onProgress(long currentBytes, long totalBytes);
    }

    private final RequestBody delegate;
    private final UploadProgressListener listener;

    public ProgressMultipartBody(RequestBody delegate, UploadProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // contentLength is -1 when the delegate does not know its length, and the listener then
        // gets -1 as the total.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    listener.onProgress(written, total);
                }
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        delegate.writeTo(buffered);
        // The flush pushes the last buffered bytes through the counting sink, so the final report
        // reaches the full length.
        buffered.flush();
    }
}
