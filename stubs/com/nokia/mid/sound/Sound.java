package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI sound class, which no registry serves. It is a plain device stand-in
 * with the members the game calls: it takes the tune and makes no audio.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
