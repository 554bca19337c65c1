/*
 * Reads embedded lyrics and summarizes a Song's file details. On API 29 and later, getLyrics
 * prefers a lyric saved in default shared preferences, then parses the raw media stream with
 * readLyricsTag. That parser walks ID3v2 frames looking for USLT, or FLAC metadata blocks looking
 * for a LYRICS= Vorbis comment. Older releases read the tag with jaudiotagger instead. getFileInfo
 * joins duration, size, sample rate, bitrate and MIME type into one line, and the byte helpers at
 * the end decode the big-endian, little-endian and sync-safe integers the parsers depend on.
 */
package app.artwork;

import androidx.preference.PreferenceManager;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import app.audio.library.Song;
import app.library.TagEditTask;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

public class LyricsLoader {
  // String terminators indexed by ID3 text encoding byte
  public static final byte[][] TERMINATORS = {{0}, {0, 0}, {0, 0}, {0}};

  public static String getLyrics(Song song) {
    String lyrics = "";
    // From API 29 the file is opened through the content resolver by id. Older releases open
    // the file path (song.album) directly with jaudiotagger.
    if (Build.VERSION.SDK_INT >= 29) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
      // A lyric the user saved for this song (under its key) takes priority over the tag.
      lyrics = prefs.getString("user_saved_lyric_" + song.key, lyrics);
      if (lyrics.isEmpty()) {
        InputStream inputStream = null;
        try {
          // song.key serves as the MediaStore row id for the audio content URI.
          Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key);
          inputStream = MyApp.instance.getContentResolver().openInputStream(songUri);
          // readLyricsTag returns an empty string when it finds no lyric, and that falls through
          // to the no-lyric text below.
          lyrics = readLyricsTag(inputStream);
          inputStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    } else {
      try {
        AudioFile audioFile = AudioFileIO.read(new File(song.album));
        if (audioFile != null) {
          // The tag, created with defaults if absent, is converted by TagEditTask.toId3v23 before
          // its first LYRICS field is read.
          lyrics = TagEditTask.toId3v23(audioFile.getTagOrCreateAndSetDefault(), audioFile).getFirst(FieldKey.LYRICS);
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Only this branch turns a failure into the load-error text. A failure on the newer branch
        // leaves lyrics empty, so it ends as the no-lyric text.
        lyrics = MyApp.getResourceString(R.string.alert_cannot_load_lyric);
      }
    }
    // Whitespace-only text counts as no lyric, and so does a null.
    return (lyrics == null || lyrics.trim().isEmpty()) ? MyApp.getResourceString(R.string.alert_no_lyric_part1) : lyrics;
  }

  /**
   * Builds a space-separated line such as "3:45 8.6MB 44.1kHz 320kbps AUDIO/MPEG". An exception
   * stops further parts, but whatever was already appended is still returned.
   */
  public static String getFileInfo(Song song) {
    StringBuilder sb = new StringBuilder();
    MediaMetadataRetriever mediaMetadataRetriever = null;
    ParcelFileDescriptor fileDescriptor = null;
    try {
      // song.trackNumber is formatted as a duration in milliseconds.
      sb.append(AppUtils.formatDuration(song.trackNumber));
      sb.append(" ");
      Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key);
      InputStream inputStream = MyApp.instance.getContentResolver().openInputStream(songUri);
      if (inputStream != null) {
        // The size is the stream's available() count divided by 1024 twice, so 9,017,753 shows as
        // 8.6, with the default locale's decimal mark.
        sb.append(String.format(Locale.getDefault(), "%.01f", Float.valueOf(((((float) inputStream.available()) / 1024.0f) / 1024.0f))));
        sb.append("MB ");
        inputStream.close();
      }
      mediaMetadataRetriever = new MediaMetadataRetriever();
      // A second handle is opened because the retriever is given a file descriptor here rather
      // than the stream used for the size.
      fileDescriptor = MyApp.instance.getContentResolver().openFileDescriptor(songUri, "r");
      if (fileDescriptor != null) {
        mediaMetadataRetriever.setDataSource(fileDescriptor.getFileDescriptor());
        String sampleRate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE);
        if (sampleRate != null) {
          // Non-digits are stripped before parsing, so "44100" gives 44.1kHz; a value with no
          // digits throws, which ends the line at this point.
          sb.append((Float.parseFloat(sampleRate.replaceAll("[^0-9]", "")) / 1000.0f) + "kHz ");
        }
        String bitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (bitrate != null) {
          sb.append(formatBitrate(bitrate));
        }
        String mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        if (mimeType != null) {
          sb.append(mimeType.toUpperCase());
        }
      }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
      // Cleanup runs on success and on failure, and each close is guarded so that one failing does
      // not skip the other.
      if (mediaMetadataRetriever != null) {
        try {
          mediaMetadataRetriever.release();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (fileDescriptor != null) {
        try {
          fileDescriptor.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return sb.toString();
  }

  /**
   * Detects the container from the first four bytes and returns the decoded lyric. It returns an
   * empty string for any other format, for truncated data and for a tag without a lyric. The
   * 10-byte header buffer is reused for every ID3 frame header.
   */
  public static String readLyricsTag(InputStream inputStream) throws IOException {
    byte[] header = new byte[10];

    if (inputStream.read(header, 0, 4) != 4) {
      return "";
    }

    // ID3v2 tag: walk the frames until the USLT frame is found
    if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
      if (inputStream.read(header, 4, 6) != 6) {
        return "";
      }
      // Bytes 6 to 9 of the ID3 header hold the tag size as a sync-safe integer, and offset starts
      // at 10 to count the header already read.
      int tagSize = readSyncSafeInt(Arrays.copyOfRange(header, 6, 10));
      byte majorVersion = header[3];
      byte[] skipBuffer = new byte[2048];
      int offset = 10;
      while (offset < tagSize) {
        int headerRead = inputStream.read(header);
        // Any short frame header, including end of stream, ends the search.
        if (headerRead <= 0 || headerRead != 10) {
          return "";
        }

        byte[] sizeBytes = Arrays.copyOfRange(header, 4, 8);

        // ID3v2.4 frame sizes are sync-safe, earlier versions are plain big-endian
        int frameSize = majorVersion == 4 ? readSyncSafeInt(sizeBytes) : readBigEndian(sizeBytes);

        if (header[0] == 'U' && header[1] == 'S' && header[2] == 'L' && header[3] == 'T') {
          // A USLT size outside 1 to tagSize is treated as corrupt.
          if (frameSize <= 0 || frameSize > tagSize) {
            return "";
          }
          byte[] dataB = readFully(inputStream, frameSize);
          if (dataB.length == 0) {
            return "";
          }
          // encoding is kept raw for the charset choice. scanEncoding is clamped into 0 to 3 so
          // TERMINATORS can be indexed, and any out-of-range byte is scanned as two-byte UTF-16.
          byte encoding = dataB[0];
          byte scanEncoding = dataB[0];
          if (scanEncoding < 0 || scanEncoding > 3) {
            scanEncoding = 1;
          }
          byte[] terminator = TERMINATORS[scanEncoding];
          // skip encoding, language and the terminated content descriptor
          int textStart = 0;
          // Scanning starts at index 4, past the encoding byte and the three-byte language code,
          // to find where the content descriptor ends. Encodings 0 and 3 end it at one zero byte,
          // and the others need an aligned zero pair.
          for (int i = 4; i < dataB.length; i++) {
            if (scanEncoding == 0 || scanEncoding == 3) {
              if (dataB[i] == terminator[0]) {
                textStart = i + 1;
                break;
              }
            } else if ((i - 4) % 2 == 0 && i + 1 < dataB.length && dataB[i] == terminator[0] && dataB[i + 1] == terminator[1]) {
              // UTF-16 terminators sit on code-unit boundaries, so only even offsets from 4 count.
              textStart = i + 2;
              break;
            }
          }
          byte[] text = Arrays.copyOfRange(dataB, textStart, dataB.length);
          // length of a leading byte order mark
          int bomLength;
          // -2,-1 is the FE FF big-endian mark. FF FE (little-endian) and EF BB BF (UTF-8) are
          // stripped too, but only FE FF changes the charset.
          boolean bigEndianBom = text.length >= 2 && text[0] == -2 && text[1] == -1;
          if (text.length >= 2 && ((text[0] == -2 && text[1] == -1) || (text[0] == -1 && text[1] == -2))) {
            bomLength = 2;
          } else if (text.length >= 3 && text[0] == -17 && text[1] == -69 && text[2] == -65) {
            bomLength = 3;
          } else {
            bomLength = 0;
          }
          boolean endsWithTerminator = false;
          // A trailing terminator is removed only when enough bytes remain after the mark. For
          // example, with encoding 1 the text FF FE 41 00 00 00 has bomLength 2 and ends in 00 00,
          // so 41 00 is kept and decodes as UTF-16LE "A".
          if (text.length - bomLength >= terminator.length) {
            endsWithTerminator = true;
            for (int i = 0; i < terminator.length; i++) {
              if (text[(text.length - terminator.length) + i] != terminator[i]) {
                endsWithTerminator = false;
                break;
              }
            }
          }
          if ((endsWithTerminator ? terminator.length : 0) + bomLength > 0) {
            text = Arrays.copyOfRange(text, bomLength, text.length - (endsWithTerminator ? terminator.length : 0));
          }
          Charset charset = StandardCharsets.UTF_16LE;
          // Encoding 1 without a big-endian byte order mark and unknown values decode as UTF-16LE.
          if (encoding == 0) {
            charset = StandardCharsets.ISO_8859_1;
          } else if (encoding == 2 || (encoding == 1 && bigEndianBom)) {
            charset = StandardCharsets.UTF_16BE;
          } else if (encoding == 3) {
            charset = StandardCharsets.UTF_8;
          }
          return new String(text, charset);
        }

        // skip the body of any other frame
        boolean skipped = false;
        // Other frames are consumed in reads of at most 2048 bytes, and skipped is true only when
        // exactly frameSize bytes were read. A zero size, as in padding, or an early end leaves it
        // false and returns an empty string.
        if (frameSize > 0) {
          int chunk = (int) Math.min(2048L, frameSize);
          long remaining = frameSize;
          while (true) {
            if (remaining <= 0) {
              break;
            }
            int bytesRead = inputStream.read(skipBuffer, 0, (int) Math.min(chunk, remaining));
            if (bytesRead < 0) {
              break;
            }
            remaining -= bytesRead;
          }
          skipped = remaining == 0;
        }
        if (!skipped) {
          return "";
        }
        // offset tracks the position inside the tag: the 10 header bytes plus the frame body,
        // checked against tagSize by the loop.
        offset = offset + headerRead + frameSize;
      }
      return "";
    } else if (header[0] == 'f' && header[1] == 'L' && header[2] == 'a' && header[3] == 'C') {
        // FLAC stream: look for a "LYRICS=" entry in the Vorbis comment block
        byte[] fourBytes = new byte[4];
        boolean lastBlock = false;
        while (!lastBlock) {
            int bytesRead = inputStream.read(fourBytes);
            if (bytesRead != 4) {
                break;
            }
            // Each FLAC metadata block header packs a last-block flag in the top bit, the block
            // type in the low seven bits and a three-byte big-endian length.
            lastBlock = (fourBytes[0] & 128) == 128;
            int blockType = fourBytes[0] & Byte.MAX_VALUE;
            long blockLength = readBigEndian(Arrays.copyOfRange(fourBytes, 1, 4));
            // Type 4 is the Vorbis comment block: a little-endian vendor length and vendor string,
            // a comment count, then length-prefixed NAME=value entries.
            if (blockType == 4) {
                if (inputStream.read(fourBytes) != 4) return "";
                long vendorLength = readLittleEndian(fourBytes);
                if (inputStream.skip(vendorLength) != vendorLength || inputStream.read(fourBytes) != 4) return "";
                int commentCount = readLittleEndian(fourBytes);
                byte[] prefix = new byte[7];
                int i = 0;
                while (i < commentCount && inputStream.read(fourBytes) == 4) {
                    int entryLength = readLittleEndian(fourBytes);
                    // Entries shorter than the 7-byte prefix cannot be LYRICS= and are skipped
                    // whole. Longer ones are skipped after the prefix unless it matches exactly,
                    // with case counted.
                    if (entryLength < 7) {
                        if (inputStream.skip(entryLength) != entryLength) return "";
                    } else {
                        int prefixRead = inputStream.read(prefix);
                        if (prefix[0] != 'L' || prefix[1] != 'Y' || prefix[2] != 'R' || prefix[3] != 'I' || prefix[4] != 'C' || prefix[5] != 'S' || prefix[6] != '=') {
                            long rest = entryLength - prefixRead;
                            if (inputStream.skip(rest) != rest) return "";
                        } else {
                            // The value after LYRICS= is returned as UTF-8.
                            return new String(readFully(inputStream, entryLength - prefixRead), StandardCharsets.UTF_8);
                        }
                    }
                    i++;
                }
                // Only the first Vorbis comment block is examined; finding no lyric entry there
                // ends the search.
                return "";
            }
            // Other blocks are skipped by their length, and a short skip ends the search.
            if (inputStream.skip(blockLength) != blockLength) {
                return "";
            }
        }
        return "";
    }
    Log.d("TagDebug", "No ID3 or FLAC tag found.");
    return "";
  }

  /**
   * Strips non-digits and divides by 1000 to get kbps, so "320000" gives "320kbps " and "1411200"
   * gives 1411, shown as "1.41Mbps ". A value that fails to parse, such as one with no digits,
   * prints as 0kbps. The trailing space separates the bitrate from the MIME type in getFileInfo.
   */
  public static String formatBitrate(String bitrate) {
    int kbps = 0;
    String digits = bitrate.replaceAll("[^0-9]", "");
    try {
      kbps = Integer.parseInt(digits) / 1000;
    } catch(NumberFormatException nfe) {
        nfe.printStackTrace();
    }
    StringBuilder sb = new StringBuilder();
    if (kbps >= 1000) {
      sb.append(String.format(Locale.getDefault(), "%.02f", new Object[]{Float.valueOf(((float) kbps) / 1000.0f)}));
      sb.append("Mbps ");
    } else {
      sb.append(kbps);
      sb.append("kbps ");
    }
    return sb.toString();
  }

  /**
   * Most significant byte first, so {0x00, 0x01, 0x00} gives 256; with four bytes and the top bit
   * set, the cast yields a negative int.
   */
  public static int readBigEndian(byte[] bytes) {
    long value = 0;
    for (int i = 0; i < bytes.length; i++) {
      value += ((long) (bytes[(bytes.length - 1) - i] & 255)) << (i * 8);
    }
    return (int) value;
  }

  /**
   * Least significant byte first, so {0x10, 0x00, 0x00, 0x00} gives 16; this is the byte order of
   * the Vorbis comment lengths.
   */
  public static int readLittleEndian(byte[] bytes) {
    long value = 0;
    for (int i = 0; i < bytes.length; i++) {
      value += (bytes[i] & 255) << (i * 8);
    }
    return (int) value;
  }

  /**
   * Each byte contributes seven bits, so {0, 0, 0x02, 0x01} gives 2 * 128 + 1 = 257.
   */
  public static int readSyncSafeInt(byte[] bytes) {
    return ((bytes[0] & 255) << 21) + ((bytes[1] & 255) << 14) + ((bytes[2] & 255) << 7) + (bytes[3] & 255);
  }


  /**
   * Returns up to length bytes, fewer if the stream ends early, and an empty array for length <= 0.
   * The buffer is capped at 8192 so a large size is not allocated up front.
   */
  public static byte[] readFully(InputStream inputStream, int length) throws IOException {
    if (length <= 0) {
      return new byte[0];
    }
    int chunk = Math.min(length, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
    byte[] buffer = new byte[chunk];
    int remaining = length;
    // Each read is bounded by both the buffer and the bytes remaining, so no more than length
    // bytes are taken from the stream.
    while (remaining > 0) {
      int bytesRead = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
      if (bytesRead < 0) {
        break;
      }
      out.write(buffer, 0, bytesRead);
      remaining -= bytesRead;
    }
    return out.toByteArray();
  }
}
