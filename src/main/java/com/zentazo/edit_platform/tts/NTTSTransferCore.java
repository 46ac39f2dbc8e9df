package com.zentazo.edit_platform.tts;

import com.zentazo.edit_platform.YOneTransferCore;

/**
 * A speech job handed to the TTS processor through the door's scene map: the transfer core
 * whose texts are spoken.
 */
public class NTTSTransferCore {

    private final YOneTransferCore transferCore;

    public NTTSTransferCore(YOneTransferCore transferCore) {
        this.transferCore = transferCore;
    }

    public YOneTransferCore getTransferCore() {
        return transferCore;
    }
}
