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

/**
 * Reads embedded lyrics and a short file summary for a song. Malformed or truncated tags give an
 * empty string, and only stream errors propagate from readLyricsTag.
 */
public class LyricsLoader {
  // String terminators indexed by ID3 text encoding byte
  public static final byte[][] TERMINATORS = {{0}, {0, 0}, {0, 0}, {0}};

  public static String getLyrics(Song song) {
    String str = "";
    // From API 29 the file is opened through the content resolver by id. Older releases open
    // the file path (song.album) directly with jaudiotagger.
    if (Build.VERSION.SDK_INT >= 29) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
      // A lyric the user saved for this song (under its key) takes priority over the tag.
      str = prefs.getString("user_saved_lyric_" + song.key, str);
      if (str.isEmpty()) {
        InputStream inputStream = null;
        try {
          Uri withAppendedId = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key);
          inputStream = MyApp.instance.getContentResolver().openInputStream(withAppendedId);
          str = readLyricsTag(inputStream);
          inputStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e2) {
              e2.printStackTrace();
            }
          }
        }
      }
    } else {
      try {
        AudioFile read = AudioFileIO.read(new File(song.album));
        if (read != null) {
          str = TagEditTask.toId3v23(read.getTagOrCreateAndSetDefault(), read).getFirst(FieldKey.LYRICS);
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Only this branch turns a failure into the load-error text. A failure on the newer branch
        // leaves str empty, so it ends as the no-lyric text.
        str = MyApp.getResourceString(R.string.alert_cannot_load_lyric);
      }
    }
    // Null or whitespace-only results are replaced by the no-lyric text.
    return (str == null || str.trim().isEmpty()) ? MyApp.getResourceString(R.string.alert_no_lyric_part1) : str;
  }

  /**
   * Builds e.g. "3:25 8.2MB 44.1kHz 320kbps " plus a final uppercased part. An exception stops
   * building, and whatever was appended so far is returned.
   */
  public static String getFileInfo(Song song) {
    StringBuilder sb = new StringBuilder();
    MediaMetadataRetriever mediaMetadataRetriever = null;
    ParcelFileDescriptor openFileDescriptor = null;
    try {
      sb.append(AppUtils.formatDuration(song.trackNumber));
      sb.append(" ");
      Uri withAppendedId = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key);
      InputStream openInputStream = MyApp.instance.getContentResolver().openInputStream(withAppendedId);
      if (openInputStream != null) {
        // Bytes to MB with one decimal: 8,598,323 / 1024 / 1024 gives 8.2.
        sb.append(String.format(Locale.getDefault(), "%.01f", Float.valueOf(((((float) openInputStream.available()) / 1024.0f) / 1024.0f))));
        sb.append("MB ");
        openInputStream.close();
      }
      mediaMetadataRetriever = new MediaMetadataRetriever();
      openFileDescriptor = MyApp.instance.getContentResolver().openFileDescriptor(withAppendedId, "r");
      if (openFileDescriptor != null) {
        mediaMetadataRetriever.setDataSource(openFileDescriptor.getFileDescriptor());
        String extractMetadata = mediaMetadataRetriever.extractMetadata(38);
        if (extractMetadata != null) {
          // Keeps digits only, then converts Hz to kHz: "44100" gives 44.1kHz.
          sb.append((Float.parseFloat(extractMetadata.replaceAll("[^0-9]", "")) / 1000.0f) + "kHz ");
        }
        String extractMetadata2 = mediaMetadataRetriever.extractMetadata(20);
        if (extractMetadata2 != null) {
          sb.append(formatBitrate(extractMetadata2));
        }
        String extractMetadata3 = mediaMetadataRetriever.extractMetadata(12);
        if (extractMetadata3 != null) {
          sb.append(extractMetadata3.toUpperCase());
        }
      }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
      if (mediaMetadataRetriever != null) {
        try {
          mediaMetadataRetriever.release();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (openFileDescriptor != null) {
        try {
          openFileDescriptor.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return sb.toString();
  }

  /**
   * Looks only at the start of the stream, for an ID3v2 USLT frame or a FLAC "LYRICS=" comment.
   * Anything else returns "", as does a short header or a frame that cannot be skipped.
   */
  public static String readLyricsTag(InputStream inputStream) throws IOException {
    byte[] bArr2 = new byte[10];

    if (inputStream.read(bArr2, 0, 4) != 4) {
      return "";
    }

    // ID3v2 tag: walk the frames until the USLT frame is found
    if (bArr2[0] == 'I' && bArr2[1] == 'D' && bArr2[2] == '3') {
      if (inputStream.read(bArr2, 4, 6) != 6) {
        return "";
      }
      // The tag size comes from header bytes 6..9. The loop stops once the running offset reaches
      // it.
      int readSyncSafeInt = readSyncSafeInt(Arrays.copyOfRange(bArr2, 6, 10));
      // Major version, which decides how frame sizes are encoded below.
      byte b2 = bArr2[3];
      byte b4 = bArr2[5];
      byte[] bArr = new byte[2048];
      int i10 = 10;
      while (i10 < readSyncSafeInt) {
        // Each frame starts with a 10-byte header: a 4-byte id, a 4-byte size and 2 flag bytes.
        int read = inputStream.read(bArr2);
        if (read <= 0 || read != 10) {
          return "";
        }

        byte[] copyOfRange = Arrays.copyOfRange(bArr2, 4, 8);

        // ID3v2.4 frame sizes are sync-safe, earlier versions are plain big-endian
        int bytesToLong = b2 == 4 ? readSyncSafeInt(copyOfRange) : readBigEndian(copyOfRange);

        if (bArr2[0] == 85 && bArr2[1] == 83 && bArr2[2] == 76 && bArr2[3] == 84) {
          // A size larger than the whole tag means a corrupt header, so stop before allocating it.
          if (bytesToLong <= 0 || bytesToLong > readSyncSafeInt) {
            return "";
          }
          byte[] dataB = readFully(inputStream, bytesToLong);
          if (dataB.length == 0) {
            return "";
          }
          byte encoding = dataB[0];
          byte b6 = dataB[0];
          // Out-of-range encodings use the two-byte terminator for the descriptor scan. The
          // charset below still uses the raw byte.
          if (b6 < 0 || b6 > 3) {
            b6 = 1;
          }
          byte[] bArr3 = TERMINATORS[b6];
          // skip encoding, language and the terminated content descriptor
          int textStart = 0;
          // Index 4 skips the encoding byte and the 3-byte language. If no terminator is found,
          // textStart stays 0 and the whole body is decoded.
          for (int i2 = 4; i2 < dataB.length; i2++) {
            if (b6 == 0 || b6 == 3) {
              if (dataB[i2] == bArr3[0]) {
                textStart = i2 + 1;
                break;
              }
            } else if ((i2 - 4) % 2 == 0 && i2 + 1 < dataB.length && dataB[i2] == bArr3[0] && dataB[i2 + 1] == bArr3[1]) {
              // UTF-16 terminators sit on code-unit boundaries, so only even offsets from 4 count.
              textStart = i2 + 2;
              break;
            }
          }
          byte[] copyOfRange2 = Arrays.copyOfRange(dataB, textStart, dataB.length);
          // length of a leading byte order mark
          int i3;
          boolean bigEndianBom = copyOfRange2.length >= 2 && copyOfRange2[0] == -2 && copyOfRange2[1] == -1;
          if (copyOfRange2.length >= 2 && ((copyOfRange2[0] == -2 && copyOfRange2[1] == -1) || (copyOfRange2[0] == -1 && copyOfRange2[1] == -2))) {
            i3 = 2;
          } else if (copyOfRange2.length >= 3 && copyOfRange2[0] == -17 && copyOfRange2[1] == -69 && copyOfRange2[2] == -65) {
            i3 = 3;
          } else {
            i3 = 0;
          }
          byte[] bArr4 = TERMINATORS[b6];
          boolean z2 = false;
          // A trailing terminator is dropped only if the text really ends with one and it doesn't
          // overlap the BOM.
          if (copyOfRange2.length - i3 >= bArr4.length) {
            z2 = true;
            for (int i13 = 0; i13 < bArr4.length; i13++) {
              if (copyOfRange2[(copyOfRange2.length - bArr4.length) + i13] != bArr4[i13]) {
                z2 = false;
                break;
              }
            }
          }
          if ((z2 ? bArr4.length : 0) + i3 > 0) {
            copyOfRange2 = Arrays.copyOfRange(copyOfRange2, i3, copyOfRange2.length - (z2 ? bArr4.length : 0));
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
          return new String(copyOfRange2, charset);
        }

        // skip the body of any other frame
        long j = (long) bytesToLong;
        boolean z = false;
        // A zero size ends the search. This also stops at zero-filled padding after the last
        // frame.
        if (j > 0) {
          int min = (int) Math.min(2048L, j);
          long j2 = j;
          while (true) {
            if (j2 <= 0) {
              break;
            }
            // The body is skipped by reading in chunks of up to 2048 bytes. End of stream before
            // the body is consumed returns "".
            int read2 = inputStream.read(bArr, 0, (int) Math.min((long) min, j2));
            if (read2 < 0) {
              break;
            }
            j2 -= (long) read2;
          }
          z = j2 == 0;
        }
        if (!z) {
          return "";
        }
        // The offset advances by the 10-byte header plus the body.
        i10 = i10 + read + bytesToLong;
      }
      return "";
    } else if (bArr2[0] == 102 && bArr2[1] == 76 && bArr2[2] == 97 && bArr2[3] == 67) {
        // FLAC stream: look for a "LYRICS=" entry in the Vorbis comment block
        byte[] bArr5 = new byte[4];
        boolean z4 = false;
        while (!z4) {
            int read3 = inputStream.read(bArr5);
            if (read3 != 4) {
                break;
            }
            // Block header: the top bit marks the last block, the low 7 bits give the type, and
            // the next 3 bytes give the big-endian length.
            z4 = (bArr5[0] & 128) == 128;
            int i14 = bArr5[0] & Byte.MAX_VALUE;
            long readBigEndian = readBigEndian(Arrays.copyOfRange(bArr5, 1, 4));
            // Type 4 is the Vorbis comment block, whose lengths are little-endian. The vendor
            // string is skipped, then the comment count is read.
            if (i14 == 4) {
                if (inputStream.read(bArr5) != 4) return "";
                long readLittleEndian = (long) readLittleEndian(bArr5);
                if (inputStream.skip(readLittleEndian) != readLittleEndian || inputStream.read(bArr5) != 4) return "";
                int readLittleEndian2 = readLittleEndian(bArr5);
                byte[] bArr6 = new byte[7];
                int i15 = 0;
                while (i15 < readLittleEndian2 && inputStream.read(bArr5) == 4) {
                    int readLittleEndian3 = readLittleEndian(bArr5);
                    // Entries shorter than "LYRICS=" cannot match and are skipped whole.
                    if (readLittleEndian3 < 7) {
                        long j3 = (long) readLittleEndian3;
                        if (inputStream.skip(j3) != j3) return "";
                    } else {
                        int read4 = inputStream.read(bArr6);
                        // The prefix match is case-sensitive. The value after the prefix is
                        // returned as UTF-8.
                        if (bArr6[0] != 76 || bArr6[1] != 89 || bArr6[2] != 82 || bArr6[3] != 73 || bArr6[4] != 67 || bArr6[5] != 83 || bArr6[6] != 61) {
                            long j4 = (long) (readLittleEndian3 - read4);
                            if (inputStream.skip(j4) != j4) return "";
                        } else {
                            return new String(readFully(inputStream, readLittleEndian3 - read4), StandardCharsets.UTF_8);
                        }
                    }
                    i15++;
                }
                return "";
            }
            long j5 = (long) ((int) readBigEndian);
            // Any short skip ends the search with "".
            if (inputStream.skip(j5) != j5) {
                return "";
            }
        }
        return "";
    }
    Log.d("TagDebug", "No ID3 or FLAC tag found.");
    return "";
  }

  /**
   * Strips non-digits and converts bits/s to kbps by integer division: "320000" gives "320kbps ",
   * and "1411200" gives "1.41Mbps ". Unparseable input gives "0kbps ".
   */
  public static String formatBitrate(String str) {
    String str2 = "";
    int i2 = 0;
    String replaceAll = str.replaceAll("[^0-9]", str2);
    try {
      i2 = Integer.parseInt(replaceAll) / 1000;
    } catch(NumberFormatException nfe) {
        nfe.printStackTrace();
    }
    StringBuilder sb2 = new StringBuilder();
    if (i2 >= 1000) {
      sb2.append(String.format(Locale.getDefault(), "%.02f", new Object[]{Float.valueOf(((float) i2) / 1000.0f)}));
      sb2.append("Mbps ");
    } else {
      sb2.append(i2);
      sb2.append("kbps ");
    }
    return sb2.toString();
  }

  /**
   * Unsigned bytes, most significant first: {0x01,0x02} gives 258. Values over 31 bits wrap
   * negative on the int cast.
   */
  public static int readBigEndian(byte[] bArr) {
    long j = 0;
    for (int i2 = 0; i2 < bArr.length; i2++) {
      j += ((long) (bArr[(bArr.length - 1) - i2] & 255)) << (i2 * 8);
    }
    return (int) j;
  }

  /**
   * Least significant byte first: {1,0,0,0} gives 1.
   */
  public static int readLittleEndian(byte[] bArr) {
    long j = 0;
    for (int i2 = 0; i2 < bArr.length; i2++) {
      j += (long) ((bArr[i2] & 255) << (i2 * 8));
    }
    return (int) j;
  }

  public static int readSyncSafeInt(byte[] bArr) {
    // Seven bits per byte: {0,0,2,1} gives 2*128+1 = 257.
    return ((bArr[0] & 255) << 21) + ((bArr[1] & 255) << 14) + ((bArr[2] & 255) << 7) + (bArr[3] & 255);
  }


  /**
   * Returns up to i2 bytes, fewer if the stream ends early, and an empty array for i2 <= 0. The
   * buffer is capped at 8192 so a large size is not allocated up front.
   */
  public static byte[] readFully(InputStream inputStream, int i2) throws IOException {
    if (i2 <= 0) {
      return new byte[0];
    }
    int chunk = Math.min(i2, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
    byte[] bArr = new byte[chunk];
    int remaining = i2;
    while (remaining > 0) {
      int i3 = inputStream.read(bArr, 0, Math.min(bArr.length, remaining));
      if (i3 < 0) {
        break;
      }
      out.write(bArr, 0, i3);
      remaining -= i3;
    }
    return out.toByteArray();
  }
}
