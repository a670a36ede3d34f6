/*
 * Plays background music and sound effects, and keeps the on/off switch and volumes in local
 * preferences. Effects are loaded once into the sounds map. After that, onBattleState compares
 * each battle snapshot with hero values saved from the previous call and plays an effect for each
 * change it finds. playMusic holds the single music instance and is the only place that replaces
 * it.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;

public final class AudioManager2 implements Disposable {
    public final Preferences prefs = Gdx.app.getPreferences("valvavo-audio");
    public final HashMap sounds = new HashMap();
    public com.badlogic.gdx.audio.Music music; public String currentMusicPath = ""; public boolean resultShown;
    public boolean enabled;
    public float masterVolume; public float bgmVolume; public float sfxVolume;
    /**
     * Values remembered from the previous snapshot. A heroId of -1 means no hero has been seen
     * yet, so the next snapshot only records a baseline.
     */
    public int heroId = -1; public int lastKills; public int lastLevel; public int lastGold; public int lastAttackType; public float lastHp; public float recallTime; public float lastHitTime;
    public final float[] cooldowns = new float[6];

    /** 读取本地音频设置并从本地资源加载全部音效；缺失的音效只记录日志。 */
    public AudioManager2() {
        this.enabled = prefs.getBoolean("enabled", true);
        this.masterVolume = prefs.getFloat("master", 1f);
        this.bgmVolume = prefs.getFloat("bgm", 0.75f);
        this.sfxVolume = prefs.getFloat("sfx", 0.85f);
        String[] ids = { "ui_click", "attack_melee", "attack_ranged", "skill_cast", "skill_ult", "skill_hit", "recall_start", "buy_item", "level_up", "kill", "victory", "defeat" };
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            // A failed load leaves the id out of the map, and playSound then quietly skips it.
            try { sounds.put(id, Gdx.audio.newSound(Gdx.files.internal("models/audio/" + id + ".ogg"))); }
            catch (RuntimeException ignored) { Gdx.app.log("GameAudio", "音效不可用 " + id); }
        }
    }

    /** 根据战斗快照切换背景音乐，并在击杀、升级、购买、回城、受击、攻击和施法时播放音效；null 表示回到大厅。 */
    public final void onBattleState(com.badlogic.gdx.utils.JsonValue state) {
        if (state == null) { heroId = -1; resultShown = false; playMusic(enabled ? "lobby" : ""); return; }
        // resultShown makes the result effect play once per battle even while ended snapshots keep
        // arriving. An empty winner or the invalid flag means no result effect plays at all.
        if (state.getBoolean("ended", false)) { playMusic(""); String winner = state.getString("winner", ""); if (!resultShown && !winner.isEmpty() && !state.getBoolean("invalid", false)) { playSound(winner.equals(state.getString("team")) ? "victory" : "defeat", 0.72f); } resultShown = true; return; }
        playMusic(enabled ? "battle_normal" : ""); com.badlogic.gdx.utils.JsonValue hero = state.get("hero"); if (hero == null || hero.isNull()) return;
        // Takes the first unit with more than nine values whose first value equals the hero id,
        // and uses its tenth value as the attack type. The type stays 0 when no unit matches.
        int id = state.getInt("id", 0); int attack = 0; com.badlogic.gdx.utils.JsonValue units = state.get("units"); if (units != null) for (com.badlogic.gdx.utils.JsonValue u = units.child; u != null; u = u.next) if (u.size > 9 && u.getInt(0) == id) { attack = u.getInt(9); break; }
        float now = state.getFloat("time", 0); boolean same = heroId == id;
        // Effects play only when the hero id matches the previous call's; a first or switched hero
        // only records a baseline.
        if (same) {
            if (hero.getInt("k", lastKills) > lastKills) playSound("kill", .58f);
            if (hero.getInt("level", lastLevel) > lastLevel) playSound("level_up", .46f);
            if (hero.getInt("gold", lastGold) < lastGold) playSound("buy_item", .5f);
            if (hero.getFloat("recall", 0) > 0 && recallTime <= 0) playSound("recall_start", .46f);
            // The 0.25 gap throttles the hit effect: hits at times 10.0 and 10.1 play it once.
            if (hero.getFloat("hp", lastHp) < lastHp && now - lastHitTime > .25f) { lastHitTime = now; playSound("skill_hit", .33f); }
            if (lastAttackType != attack && (attack == 2 || attack == 3)) playSound(hero.getBoolean("ranged", false) ? "attack_ranged" : "attack_melee", .43f);
        } else lastHitTime = -1;
        // A cooldown rising more than 0.25 above its stored value counts as a cast, and slot 3
        // uses the ultimate effect. Values are stored even on a baseline call so the next
        // comparison has a base.
        com.badlogic.gdx.utils.JsonValue cd = hero.get("cd"); if (cd != null && !cd.isNull()) for (int i = 0, n = Math.min(cooldowns.length, cd.size); i < n; i++) { float next = cd.getFloat(i); if (same && next > cooldowns[i] + .25f) playSound(i == 3 ? "skill_ult" : "skill_cast", .54f); cooldowns[i] = next; }
        lastAttackType = attack; heroId = id; lastKills = hero.getInt("k", 0); lastLevel = hero.getInt("level", 1); lastGold = hero.getInt("gold", 0); recallTime = hero.getFloat("recall", 0); lastHp = hero.getFloat("hp", 0);
    }

    /** 播放短暂交互音效；禁用、空 key 或资源缺失时静默跳过。 */
    public final void playSound(String key, float volume) {
        // Example: volume 0.5 with master 1 and sfx 0.85 gives 0.425. Results at or below 0.005
        // are skipped, and results above 1 are clamped.
        com.badlogic.gdx.audio.Sound sound = (com.badlogic.gdx.audio.Sound)sounds.get(key); float output = volume * masterVolume * sfxVolume;
        if (!enabled || sound == null || output <= 0.005f) return;
        sound.play(Math.min(1f, output));
    }

    /** 切换音频开关并立即写入本地偏好；关闭时停止所有音效和背景音乐。 */
    public final void toggleEnabled() { enabled = !enabled; prefs.putBoolean("enabled", enabled).flush(); if (!enabled) { for (com.badlogic.gdx.audio.Sound sound : (java.util.Collection<com.badlogic.gdx.audio.Sound>)sounds.values()) sound.stop(); playMusic(""); } }

    /** 切换循环背景音乐；与当前相同时不重复加载，空 key 表示停止。 */
    public final void playMusic(String key) {
        if (key.equals(currentMusicPath)) return;
        if (music != null) { try { music.dispose(); } catch (RuntimeException ignored) {} music = null; }
        // The key is recorded before loading, so a missing track is not retried on every snapshot.
        currentMusicPath = key;
        if (key.isEmpty()) return;
        try { music = Gdx.audio.newMusic(Gdx.files.internal("models/audio/" + key + ".ogg")); music.setLooping(true); applyMusicVolume(); music.play(); }
        catch (RuntimeException ignored) { Gdx.app.log("GameAudio", "背景音乐不可用 " + key); }
    }

    /** 暂停与恢复当前音乐和所有音效；音频关闭时不恢复。 */
    public final void pause() { if (music != null && music.isPlaying()) music.pause(); for (com.badlogic.gdx.audio.Sound sound : (java.util.Collection<com.badlogic.gdx.audio.Sound>)sounds.values()) sound.pause(); }
    public final void resume() { if (enabled && music != null && !music.isPlaying()) music.play(); if (enabled) for (com.badlogic.gdx.audio.Sound sound : (java.util.Collection<com.badlogic.gdx.audio.Sound>)sounds.values()) sound.resume(); }
    /**
     * With default volumes this is 1 × 0.28 × 0.75 = 0.21.
     */
    public final void applyMusicVolume() { if (music != null) music.setVolume(masterVolume * .28f * bgmVolume); }

    /** 释放音乐和音效。 */
    @Override public final void dispose() { playMusic(""); for (com.badlogic.gdx.audio.Sound sound : (java.util.Collection<com.badlogic.gdx.audio.Sound>)sounds.values()) sound.dispose(); sounds.clear(); }
}
