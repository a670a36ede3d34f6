/*
 * Receives slider values, clamps each to 0..1, stores it in the AudioManager2 field and the
 * preference chosen by key, and flushes at once.
 */
package com.valvavo.game;

import java.util.function.Consumer;

public final class VolumeSliderListener implements Consumer {
    public final int key;
    public final AudioManager2 audioSettings;

    public VolumeSliderListener(AudioManager2 audioSettings, int key) {
        this.key = key;
        this.audioSettings = audioSettings;
    }

    @Override
    public void accept(Object obj) {
        // 0：主音量，1：背景音乐，其余：音效
        switch (key) {
            case 0: {
                // The value must be a Float: null fails on unboxing and any other type fails on
                // the cast. A slider value of 1.3 is stored as 1.0.
                float value = (Float) obj;
                float volume = audioSettings.masterVolume = Math.max(0.0f, Math.min(1.0f, value));
                audioSettings.prefs.putFloat("master", volume).flush();
                // Master and music changes refresh the music volume right away, while the
                // sound-effect branch only stores its value.
                audioSettings.applyMusicVolume();
                return;
            }
            case 1: {
                float value = (Float) obj;
                float volume = audioSettings.bgmVolume = Math.max(0.0f, Math.min(1.0f, value));
                audioSettings.prefs.putFloat("bgm", volume).flush();
                audioSettings.applyMusicVolume();
                return;
            }
            default: {
                float value = (Float) obj;
                float volume = audioSettings.sfxVolume = Math.max(0.0f, Math.min(1.0f, value));
                audioSettings.prefs.putFloat("sfx", volume).flush();
                return;
            }
        }
    }
}
