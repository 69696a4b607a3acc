/*
 * Wraps an HttpEntity so that its content is read through a stream transformation that subclasses
 * supply in transformStream. For a streaming source, the transformed stream is built once and
 * cached, so repeated getContent calls and writeTo share one single-use stream. For repeatable
 * content, each call wraps a fresh source stream.
 */
package com.arcsoft.hpay100.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class ContentTransformEntity extends HttpEntityWrapper {

    public ContentTransformEntity(final HttpEntity entity) {
        super(entity);
    }

    /* Abstract function definition */
    abstract InputStream transformStream(InputStream in);

    @Override
    public InputStream getContent() throws IOException {
        if (super.wrappedEntity.isStreaming()) {
            if (cachedContent == null) {
                cachedContent = transformStream(super.wrappedEntity.getContent());
            }
            return cachedContent;
        }
        return transformStream(super.wrappedEntity.getContent());
    }


    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream instream = getContent();
        try {
            // Copies in 2048-byte chunks until read returns -1, then closes the input in finally;
            // a failure on close is printed, not rethrown.
            byte[] buffer = new byte[BUFFER_SIZE];
            int l;
            while ((l = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, l);
            }
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    private static final int BUFFER_SIZE = 2048;
    private InputStream cachedContent;

}
