/*
 * Checks ContentTransformEntity through a subclass whose transformStream inflates deflate data. A
 * single-use InputStreamEntity must be transformed once and the same stream returned on every
 * getContent, while a repeatable ByteArrayEntity must get a new, fully readable stream each call.
 * writeTo must copy the transformed bytes and refuse a null stream.
 */
package com.arcsoft.hpay100.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ContentTransformEntityTest {

    /** Inflates deflate-encoded content, as a caller's subclass does. */
    static class InflatingEntity extends ContentTransformEntity {
        InflatingEntity(HttpEntity entity) {
            super(entity);
        }

        /**
         * Called by the wrapper on the inner entity's raw stream; the returned stream is what
         * callers read.
         */
        @Override
        InputStream transformStream(InputStream in) {
            return new InflaterInputStream(in);
        }
    }

    // several copy buffers long
    private static final byte[] TEXT = new String(new char[900]).replace("\0", "order=42;").getBytes();

    /**
     * Closing the DeflaterOutputStream writes the final deflate block; without it the inflated
     * result would come up short.
     */
    private static byte[] deflated() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(out);
        deflater.write(TEXT);
        deflater.close();
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        // Reads a stream to its end by wrapping it in an InputStreamEntity for EntityUtils.
        return EntityUtils.toByteArray(new InputStreamEntity(in));
    }

    @Test
    public void streamingContentIsTransformedOnceAndKept() throws IOException {
        // InputStreamEntity is not repeatable, so a second getContent must hand back the already
        // transformed stream, which still reads to the whole TEXT.
        InflatingEntity entity = new InflatingEntity(new InputStreamEntity(new ByteArrayInputStream(deflated())));
        InputStream content = entity.getContent();
        assertSame(content, entity.getContent());
        assertArrayEquals(TEXT, read(content));
    }

    @Test
    public void repeatableContentIsTransformedAfreshEachTime() throws IOException {
        // ByteArrayEntity is repeatable, so two getContent calls must yield separate streams that
        // each inflate the full TEXT.
        InflatingEntity entity = new InflatingEntity(new ByteArrayEntity(deflated()));
        InputStream first = entity.getContent();
        InputStream second = entity.getContent();
        assertNotSame(first, second);
        assertArrayEquals(TEXT, read(first));
        assertArrayEquals(TEXT, read(second));
    }

    @Test
    public void writeToCopiesTransformedContentAndRefusesNullStream() throws IOException {
        InflatingEntity entity = new InflatingEntity(new ByteArrayEntity(deflated()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        assertArrayEquals(TEXT, out.toByteArray());
        try {
            // IllegalArgumentException is the expected refusal.
            entity.writeTo(null);
            fail("a null stream was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
