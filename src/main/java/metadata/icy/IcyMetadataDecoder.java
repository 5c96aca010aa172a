/*
 * Turns a raw ICY metadata block into an ExoPlayer Metadata holding one IcyInfo. decodeText tries
 * utf8Decoder first and falls back to latin1Decoder, rewinding the buffer each time. b keeps the
 * raw bytes and picks the stream title and url out of key='value'; pairs.
 */
package metadata.icy;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import e5.IcyStrings;
import e5.d_2;

import h3.f_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends f_2 {

  /**
   * Both groups are non-greedy and DOTALL lets values span lines. For example,
   * "StreamTitle='A';StreamUrl='b';" gives two matches, A and then b.
   */
  private static final Pattern streamInfoPattern = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

  private final CharsetDecoder utf8Decoder;
  private final CharsetDecoder latin1Decoder;

  public IcyMetadataDecoder() {
    utf8Decoder = d_2.c.newDecoder();
    latin1Decoder = d_2.b.newDecoder();
  }

  /**
   * Returns null only when both decoders fail. Every path resets the decoder it used and rewinds
   * the buffer, so the caller can read the same bytes again from position 0.
   */
  private String decodeText(ByteBuffer buffer) {
    try {
      String from = utf8Decoder.decode(buffer).toString();
      utf8Decoder.reset();
      buffer.rewind();
      return from;
    } catch (CharacterCodingException e) {
      utf8Decoder.reset();
      buffer.rewind();
      try {
        return latin1Decoder.decode(buffer).toString();
      } catch (CharacterCodingException e2) {
        return null;
      } finally {
        latin1Decoder.reset();
        buffer.rewind();
      }
    } catch (Throwable th) {
      utf8Decoder.reset();
      buffer.rewind();
      throw th;
    }
  }

  @Override
  protected Metadata b(h3.d_2 inputBuffer, ByteBuffer buffer) {
    String rawMetadata = decodeText(buffer);
    byte[] metadataBytes = new byte[buffer.limit()];
    buffer.get(metadataBytes);
    // Text that neither decoder can read still yields an IcyInfo holding the raw bytes, with no
    // title and no url.
    if (rawMetadata == null) {
      return new Metadata(new IcyInfo(metadataBytes, null, null));
    }
    String title = null;
    String url = null;
    Matcher matcher = streamInfoPattern.matcher(rawMetadata);
    int index = 0;
    while (matcher.find(index)) {
      String key = matcher.group(1);
      String value = matcher.group(2);
      // Keys are compared after IcyStrings.toLowerCase, so StreamTitle and streamtitle match
      // alike. Later pairs overwrite earlier ones, and any other key is ignored.
      if (key != null) {
        String obj = IcyStrings.toLowerCase(key);
        obj.hashCode();
        if (obj.equals("streamurl")) {
          url = value;
        } else if (obj.equals("streamtitle")) {
          title = value;
        }
      }
      index = matcher.end();
    }
    return new Metadata(new IcyInfo(metadataBytes, title, url));
  }
}
