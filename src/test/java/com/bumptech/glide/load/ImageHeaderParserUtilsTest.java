/*
 * Feeds hand-built PNG and Exif JPEG bytes to ImageHeaderParserUtils with Glide's default parser.
 * It checks that the stream and ByteBuffer entry points agree on image type and Exif orientation,
 * with the stream calls sharing one LruArrayPool.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The header lookups of ImageHeaderParserUtils over the parser list Glide registers. */
@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {

    /**
     * With a single parser in the list, every result below is the DefaultImageHeaderParser's own
     * answer.
     */
    private final List<ImageHeaderParser> parsers =
            Collections.<ImageHeaderParser>singletonList(new DefaultImageHeaderParser());
    /**
     * The stream lookups and the buffer orientation lookup are handed this pool; the buffer type
     * lookup takes none.
     */
    private final LruArrayPool pool = new LruArrayPool();

    /** The PNG signature and an IHDR chunk for a 1x1 RGB image. */
    private static byte[] png() {
        return new byte[] {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A,
                0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0,
                (byte) 0x90, 0x77, 0x53, (byte) 0xDE};
    }

    /** SOI, then an APP1 Exif segment whose one IFD entry is Orientation = given value. */
    private static byte[] jpegWithOrientation(int orientation) {
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        tiff.writeBytes(new byte[] {'M', 'M', 0, 42, 0, 0, 0, 8});      // big-endian header, IFD at 8
        tiff.writeBytes(new byte[] {0, 1});                              // one entry
        // The entry is tag, type 3 (SHORT), count 1, then a 4-byte value field; a SHORT is
        // left-aligned in that field in big-endian order, so the orientation goes in its second
        // byte.
        tiff.writeBytes(new byte[] {0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0});
        tiff.writeBytes(new byte[] {0, 0, 0, 0});                        // no next IFD
        byte[] exif = tiff.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1});
        // The segment length counts its own two bytes, the six-byte Exif marker and the TIFF
        // block: 2 + 6 + 26 = 34 here.
        int length = 2 + 6 + exif.length;
        // The length is written high byte first, as JPEG segment lengths are big-endian.
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.writeBytes(new byte[] {'E', 'x', 'i', 'f', 0, 0});
        out.writeBytes(exif);
        out.writeBytes(new byte[] {(byte) 0xFF, (byte) 0xD9});
        return out.toByteArray();
    }

    @Test
    public void typeAndOrientationThroughStreamAndBuffer() throws Exception {
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, new ByteArrayInputStream(png()), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(png())));
        // A PNG carries no Exif orientation, so the lookup reports -1.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(png()), pool));

        byte[] jpeg = jpegWithOrientation(6);
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, new ByteArrayInputStream(jpeg), pool));
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(jpeg)));
        // Both the stream and the buffer reader must reach the one IFD entry and return its raw
        // value, 6.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(jpeg), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, ByteBuffer.wrap(jpeg), pool));
    }
}
