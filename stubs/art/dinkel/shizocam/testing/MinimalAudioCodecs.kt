/*
 * Registers one AAC encoder and one AAC decoder with Robolectric's codec shadows, and reset clears
 * them and Media3's cached codec lookups. Unlike real AAC codecs, the decoder drops its input and
 * writes silence, and the encoder copies its input through unchanged.
 */
package art.dinkel.shizocam.testing

import android.media.AudioFormat
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import androidx.media3.common.MimeTypes.AUDIO_AAC
import androidx.media3.common.MimeTypes.AUDIO_RAW
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.transformer.EncoderUtil
import java.nio.ByteBuffer
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Stand-in for the device's AAC codecs, registered in Robolectric's ShadowMediaCodec for Media3: the
 * "decoder" emits 1024 frames of 16-bit silence per access unit, the "encoder" copies its input.
 * Audio only: video transcoding needs the GPU, which no stand-in here can give.
 */
object MinimalAudioCodecs {
    private class Codec(private val dec: Boolean) : CodecConfig.Codec {
        private var ch = 1
        override fun process(i: ByteBuffer, o: ByteBuffer) {
            if (!dec) { o.put(i); return }
            if (!i.hasRemaining()) return
            i.position(i.limit())
            o.put(ByteArray(2048 * ch))
        }
        override fun onConfigured(f: MediaFormat, s: Surface?, c: MediaCrypto?, flags: Int) {
            if (dec) {
                ch = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                f.setString(MediaFormat.KEY_MIME, AUDIO_RAW)
                f.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
            } else { // AudioSpecificConfig for the muxer's esds box: AAC LC
                val idx = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
                    .indexOf(f.getInteger(MediaFormat.KEY_SAMPLE_RATE))
                val asc = (2 shl 11) or (idx shl 7) or (f.getInteger(MediaFormat.KEY_CHANNEL_COUNT) shl 3)
                f.setByteBuffer("csd-0", ByteBuffer.wrap(byteArrayOf((asc shr 8).toByte(), asc.toByte())))
            }
        }
    }

    fun install() = listOf(false, true).forEach { enc ->
        val name = if (enc) "m.aac.enc" else "m.aac.dec"
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, AUDIO_AAC) })
            .setIsEncoder(enc).build()
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(enc).setCapabilities(caps).build())
        val cfg = CodecConfig(20_000, 20_000, Codec(dec = !enc))
        if (enc) ShadowMediaCodec.addEncoder(name, cfg) else ShadowMediaCodec.addDecoder(name, cfg)
    }

    fun reset() {
        MediaCodecUtil.clearDecoderInfoCache()
        EncoderUtil.clearCachedEncoders()
        ShadowMediaCodecList.reset()
        ShadowMediaCodec.clearCodecs()
    }
}
