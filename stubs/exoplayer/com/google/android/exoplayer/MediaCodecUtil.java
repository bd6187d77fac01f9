// Stand-in for ExoPlayer 1.x's MediaCodecUtil, which no registry serves: only the member that the
// app calls, asking android.media.MediaCodecList for real.
package com.google.android.exoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super("Failed to query the media codecs", cause);
        }
    }

    /**
     * Returns the name of the first decoder of mimeType, a secure one when asked for, or null
     * when there is none.
     */
    public static String getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                for (String type : info.isEncoder() ? new String[0] : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType) && (!secure || info.getCapabilitiesForType(type)
                            .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))) {
                        return info.getName();
                    }
                }
            }
            return null;
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
    }
}
