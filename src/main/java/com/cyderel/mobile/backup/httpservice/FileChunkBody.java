/*
 * Supplies a byte array as one binary part of a multipart request, writing only its first
 * chunkLength bytes. MakePostRequest passes the whole buffer with its full length, so the declared
 * content length and the bytes written match.
 */
package com.cyderel.mobile.backup.httpservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;

public class FileChunkBody extends AbstractContentBody {

	public final String fileName;
	public final byte[] chunkData;
	public final int chunkLength;	
	
    public FileChunkBody(final byte[] fileData,  final String mimeType, final int chunkSize, final String fileName) {
        super(mimeType);
        if (fileData == null) {
            throw new IllegalArgumentException("File chunk should not be null");
        }
        this.chunkData = fileData;
        // Not checked against fileData.length. Example: a 10-byte array with size 4 writes and
        // declares 4 bytes, while a size over 10 makes writeTo throw IndexOutOfBoundsException.
        this.chunkLength = chunkSize;
        this.fileName = fileName;        
    }

    public FileChunkBody(final byte[] fileData,  final int chunkSize, final String fileName) {
        this(fileData, "application/octet-stream", chunkSize, fileName);
    }

    /**
     * Returns the whole array and ignores chunkLength, unlike writeTo.
     */
    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(this.chunkData);
    }

    @Override
    @Deprecated
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        out.write(this.chunkData, 0, this.chunkLength);        
    }

    @Override
    public String getTransferEncoding() {
        // Binary transfer encoding with no charset, so the bytes are sent unchanged.
        return MIME.ENC_BINARY;
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public long getContentLength() {
        // Equals the number of bytes writeTo writes, so the multipart length is exact.
        return this.chunkLength;
    }

    public byte[] getFileChunk() {
		return chunkData;
	}

    @Override
    public String getFilename() {
        return this.fileName;
    }

}
