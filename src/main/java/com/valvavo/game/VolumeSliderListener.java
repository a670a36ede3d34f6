/*
 * Receives slider values, clamps each to 0..1, stores it in the AudioManager2 field and the
 * preference chosen by key, and flushes at once.
 */
package com.valvavo.game;

import java.util.function.Consumer;

public final class VolumeSliderListener implements Consumer {
    public final int key;
    public final AudioManager2 audioSettings;

    public VolumeSliderListener(AudioManager2 audioSettings2, int type) {
        key = type;
        audioSettings = audioSettings2;
    }

    @Override
    public void accept(Object obj) {
        int i = key;
        AudioManager2 audioSettings2 = audioSettings;
        // 0：主音量，1：背景音乐，其余：音效
        switch (i) {
            case 0: {
                // The value must be a Float: null fails on unboxing and any other type fails on
                // the cast. A slider value of 1.3 is stored as 1.0.
                float value = (Float) obj;
                float volume = audioSettings2.masterVolume = Math.max(0.0f, Math.min(1.0f, value));
                audioSettings2.prefs.putFloat("master", volume).flush();
                // Master and music changes refresh the music volume right away, while the
                // sound-effect branch only stores its value.
                audioSettings2.applyMusicVolume();
                return;
            }
            case 1: {
                float value = (Float) obj;
                float volume = audioSettings2.bgmVolume = Math.max(0.0f, Math.min(1.0f, value));
                audioSettings2.prefs.putFloat("bgm", volume).flush();
                audioSettings2.applyMusicVolume();
                return;
            }
            default: {
                float value = (Float) obj;
                float volume = audioSettings2.sfxVolume = Math.max(0.0f, Math.min(1.0f, value));
                audioSettings2.prefs.putFloat("sfx", volume).flush();
                return;
            }
        }
    }
}
