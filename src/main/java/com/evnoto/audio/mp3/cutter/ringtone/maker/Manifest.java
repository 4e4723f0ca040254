package com.evnoto.audio.mp3.cutter.ringtone.maker;

/**
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.evnoto.audio.mp3.cutter.ringtone.maker.ringtonemaker.permission.C2D_MESSAGE";
    }
}
