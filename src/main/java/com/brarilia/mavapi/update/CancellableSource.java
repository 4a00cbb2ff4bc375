/*
 * Wraps an Okio Source so that every read is bracketed by optional callbacks. beforeRead sees the
 * requested byte count and afterRead sees the count actually read. Either callback can throw
 * IOException to abort the transfer in the middle of the stream.
 */
package com.brarilia.mavapi.update;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class CancellableSource extends ForwardingSource {

    interface Callbacks {
        void beforeRead(long byteCount) throws IOException;
        void afterRead(long bytesRead) throws IOException;
    }

    public Callbacks callbacks;

    public CancellableSource(Source delegate, Callbacks callbacks) {
        super(delegate);
        this.callbacks = callbacks;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (this.callbacks != null) {
            this.callbacks.beforeRead(byteCount);
        }
        // Okio returns -1 at end of stream, and that value is passed to afterRead unchanged.
        long bytesRead = super.read(sink, byteCount);
        if (this.callbacks != null){
            this.callbacks.afterRead(bytesRead);
        }
        return bytesRead;
    }
}
