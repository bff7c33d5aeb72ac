/*
 * Finds an image's orientation or type by trying each ImageHeaderParser in turn over one of three
 * sources: a file descriptor reached through a ParcelFileDescriptorRewinder, an InputStream, or a
 * ByteBuffer. Each public method wraps its source in a small reader callback that hands the source
 * to one parser and then restores it. The callback goes to a shared loop that stops at the first
 * answer other than -1 for orientation or ImageType.UNKNOWN for type. That sentinel is returned
 * when the list is empty or no parser knows. Restoring the source after each attempt matters
 * because every parser must read from the first header byte.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/**
 * Each public method asks the parsers in list order and returns the first definite answer; the
 * loops in getOrientationInternal and getTypeInternal do the walking.
 */
public final class ImageHeaderParserUtils {
  /**
   * Runs one parser against the source and leaves the source back at its start, so the next parser
   * in the list sees the same bytes.
   */
  private interface OrientationReader {

    int getOrientationAndRewind(ImageHeaderParser imageParser) throws IOException;
  }

  /**
   * Same contract as OrientationReader, but yields the image type.
   */
  private interface TypeReader {

    ImageType getTypeAndRewind(ImageHeaderParser imageParser) throws IOException;
  }

  public static int getOrientation(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
    // Each parser gets a new buffered stream over the descriptor, opened after rewindAndGet has
    // moved the descriptor to its start.
    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser imageParser) throws IOException {
            InputStream is = null;
            try {
              is = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return imageParser.getOrientation(is, byteArrayPool);
            } finally {
              // The stream is null when opening it threw, so there is nothing to close. A close
              // failure is swallowed so it cannot replace the parser's result or exception.
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                }
              }
              // Rewinding after the read leaves the descriptor at its start for the next parser or
              // for the caller.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  public static int getOrientation(List<ImageHeaderParser> parsers,
      InputStream is, final ArrayPool byteArrayPool) throws IOException {
    // A null stream gives the unknown orientation without asking any parser.
    if (is == null) {
      return -1;
    }

    // Replaying the header for each parser needs mark/reset, so a stream without it is wrapped in
    // a buffered stream that supports it.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    final InputStream markableStream = is;
    // The read limit is 5 * 1024 * 1024 = 5,242,880 bytes. Under the InputStream contract, reset
    // is not guaranteed to work after a parser reads past it.
    markableStream.mark(5 * 1024 * 1024);
    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser imageParser) throws IOException {
            try {
              return imageParser.getOrientation(markableStream, byteArrayPool);
            } finally {
              // Reset runs in finally, so the stream returns to the mark even when the parser
              // throws.
              markableStream.reset();
            }
          }
        });
  }

  public static int getOrientation(List<ImageHeaderParser> parsers,
      final ByteBuffer byteBuffer, final ArrayPool byteArrayPool) throws IOException {
    if (byteBuffer == null) {
      return -1;
    }
    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser imageParser) throws IOException {
            return imageParser.getOrientation(byteBuffer, byteArrayPool);
          }
        });
  }

  private static int getOrientationInternal(List<ImageHeaderParser> parsers,
      OrientationReader parser) throws IOException {
    // Example: with parsers [A, B], where A returns -1 and B returns 90, the result is 90 and no
    // parser after B runs.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser imageParser = parsers.get(i);
      int result = parser.getOrientationAndRewind(imageParser);
      if (result != -1) {
        return result;
      }
    }
    // Reached when the list is empty or every parser answered -1.
    return -1;
  }

  public static ImageType getType(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser imageParser) throws IOException {
            InputStream is = null;
            try {
              is = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              // Type detection takes only the stream, so here the pool serves only the buffering
              // wrapper.
              return imageParser.getType(is);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                }
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  public static ImageType getType(List<ImageHeaderParser> parsers,
      InputStream is, final ArrayPool byteArrayPool) throws IOException {
    // A null stream is UNKNOWN without asking any parser.
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    final InputStream markableStream = is;
    markableStream.mark(5 * 1024 * 1024);
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser imageParser) throws IOException {
            try {
              return imageParser.getType(markableStream);
            } finally {
              markableStream.reset();
            }
          }
        });
  }

  public static ImageType getType(List<ImageHeaderParser> parsers,
      final ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageType.UNKNOWN;
    }
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser imageParser) throws IOException {
            return imageParser.getType(byteBuffer);
          }
        });
  }

  private static ImageType getTypeInternal(List<ImageHeaderParser> parsers,
      TypeReader parser) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser imageParser = parsers.get(i);
      // Here UNKNOWN plays the role that -1 plays for orientation: it means try the next parser.
      ImageType result = parser.getTypeAndRewind(imageParser);
      if (result != ImageType.UNKNOWN) {
        return result;
      }
    }
    return ImageType.UNKNOWN;
  }
}
