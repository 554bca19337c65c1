package stubs.audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;

/**
 * Stand-in for the device's audio effects, which the host lacks: Robolectric shadows whose effects
 * record the audio session they are attached to and whose equalizer has bands and presets. The
 * equalizer's tests use them through @Config(shadows = ...).
 */
public final class DeviceAudioEffects {

    private DeviceAudioEffects() {
    }

    /** The device's effects: they record the audio session they are attached to (the host's shadow misses the sdk 35 native_setup). */
    @Implements(AudioEffect.class)
    public static class Effect extends ShadowAudioEffect {
        public int session = -1;

        @Implementation
        protected int native_setup(Object self, String type, String uuid, int priority, int audioSession, int deviceType,
                String deviceAddress, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            session = audioSession;
            return 0;
        }
    }

    /** The device's equalizer: 5 bands of -15..+15 dB and two built-in presets (the host's has a 0..0 range and none). */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends Effect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            ByteBuffer key = param.duplicate().order(ByteOrder.nativeOrder());
            int p = key.getInt(0);
            ByteBuffer v = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            if (p == Equalizer.PARAM_NUM_BANDS) v.putShort((short) 5);
            else if (p == Equalizer.PARAM_LEVEL_RANGE) v.putShort((short) -1500).putShort((short) 1500);
            else if (p == Equalizer.PARAM_GET_NUM_OF_PRESETS) v.putShort((short) 2);
            else if (p == Equalizer.PARAM_GET_PRESET_NAME) v.put((key.getInt(4) == 0 ? "Normal" : "Rock").getBytes());
            else if (p == Equalizer.PARAM_CENTER_FREQ) v.putInt(60000 << key.getInt(4));
            else if (p == Equalizer.PARAM_BAND_LEVEL || p == Equalizer.PARAM_CURRENT_PRESET) v.putShort((short) 0);
            else return Optional.empty();
            return Optional.of(ByteBuffer.wrap(Arrays.copyOf(v.array(), p == Equalizer.PARAM_GET_PRESET_NAME ? 32 : v.position())));
        }
    }
}
