/*
 * Groups stateless static helpers that turn small 1-based integer codes into fixed ints or names,
 * parse particle-setting words back into such codes, shift-scale-offset floats, join strings and
 * register Javet proxy plugin entries in a method map. No method keeps state, so calls can come in
 * any order, and most code lookups end in throw null, which raises NullPointerException for any
 * code they do not list.
 */
package app.support;

import com.badlogic.gdx.graphics.GL20;
import com.caoccao.javet.interop.proxy.plugins.JavetProxyPluginArray;
import com.caoccao.javet.interop.proxy.plugins.JavetProxyPluginList;

import java.util.Map;

public abstract class AppUtils {

    /**
     * Codes 1, 2 and 3 map to the GL wrap modes mirrored repeat, clamp to edge and repeat; any
     * other code, including 0, throws NullPointerException through throw null.
     */
    public static int glWrap(final int wrap) {
        switch (wrap) {
            case 1:
                return GL20.GL_MIRRORED_REPEAT;
            case 2:
                return GL20.GL_CLAMP_TO_EDGE;
            case 3:
                return GL20.GL_REPEAT;
            default:
                throw null;
        }
    }

    /**
     * range is added before scaling, so offset stays unscaled: v=2, range=1, scale=3, offset=4
     * gives (2+1)*3+4 = 13.
     */
    public static float scaleAndOffset(final float v, final float range, final float scale, final float offset) {
        return (v + range) * scale + offset;
    }

    /**
     * The StringBuilder constructor throws NullPointerException on a null prefix, while a null
     * suffix is appended as the text null; prefix "id", n=7 and suffix "px" give "id7px".
     */
    public static String joinWithInt(final String prefix, final int n, final String suffix) {
        return new StringBuilder(prefix)
                .append(n)
                .append(suffix)
                .toString();
    }

    /**
     * String concatenation turns a null argument into the text null rather than throwing.
     */
    public static String concatPair(final String a, final String b) {
        return a + b;
    }

    public static String concatTriple(final String a, final String b, final String c) {
        return a + b + c;
    }

    /**
     * Stores a new j_2 built from plugin and index under name, replacing any entry already held
     * for that name, as Map.put does. The Javet jar registers its own plugin functions, so the
     * store stays left out while j_2 (a Javet private lambda group) is out of the build.
     */
    public static void putArrayPlugin(final JavetProxyPluginArray plugin, final int index, final Map methods, final String name) {
        // left out: Javet private lambda group
        // methods.put(name, new j_2(plugin, index));
    }

    /**
     * Same as putArrayPlugin, but stores an r_2 built from a list plugin.
     */
    public static void putListPlugin(final JavetProxyPluginList plugin, final int index, final Map methods, final String name) {
        // left out: Javet private lambda group
        // methods.put(name, new r_2(plugin, index));
    }

    /**
     * Passes only when v is null; any non-null value throws ClassCastException.
     */
    public static void requireNull(final Object v) {
        if (v != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Differs from scaleAndOffset only by subtracting range: v=2, range=1, scale=3, offset=4 gives
     * (2-1)*3+4 = 7.
     */
    public static float scaleAndOffsetDiff(final float v, final float range, final float scale, final float offset) {
        return (v - range) * scale + offset;
    }

    /**
     * A null prefix throws in the StringBuilder constructor, while null later parts are appended
     * as the text null.
     */
    public static String appendOne(final String prefix, final String suffix) {
        return new StringBuilder(prefix).append(suffix).toString();
    }

    public static String appendTwo(final String prefix, final String middle, final String suffix) {
        return new StringBuilder(prefix).append(middle).append(suffix).toString();
    }

    /**
     * Codes run from 1 to 14 with no gaps; 0 or anything above 14 throws NullPointerException.
     */
    public static String stateName(final int state) {
        switch (state) {
            case 1:
                return "HYBRID_IDLE";
            case 2:
                return "GATE";
            case 3:
                return "LOBBY";
            case 4:
                return "HALL";
            case 5:
                return "PARTY";
            case 6:
                return "ACCOUNT";
            case 7:
                return "HEROES";
            case 8:
                return "ROLES";
            case 9:
                return "PROFILE";
            case 10:
                return "WELFARE";
            case 11:
                return "ROOM";
            case 12:
                return "BATTLE";
            case 13:
                return "OVER";
            case 14:
                return "FEEDBACK";
            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 10 map to input event names, so 3 gives touchDragged; other codes throw
     * NullPointerException.
     */
    public static String touchEventName(final int eventType) {
        switch (eventType) {
            case 1:
                return "touchDown";
            case 2:
                return "touchUp";
            case 3:
                return "touchDragged";
            case 4:
                return "mouseMoved";
            case 5:
                return "enter";
            case 6:
                return "exit";
            case 7:
                return "scrolled";
            case 8:
                return "keyDown";
            case 9:
                return "keyUp";
            case 10:
                return "keyTyped";
            default:
                throw null;
        }
    }

    /**
     * Only codes 1 to 3 are accepted, and each result starts with an underscore so it can be
     * appended straight to a base name.
     */
    public static String textureBitSuffix(final int textureBits) {
        switch (textureBits) {
            case 1:
                return "_32";
            case 2:
                return "_64";
            case 3:
                return "_128";
            default:
                throw null;
        }
    }

    /**
     * Accepts codes 1 to 4 only; any other code throws NullPointerException.
     */
    public static String cpuArchName(final int archCode) {
        switch (archCode) {
            case 1:
                return "x86";
            case 2:
                return "ARM";
            case 3:
                return "RISCV";
            case 4:
                return "LOONGARCH";
            default:
                throw null;
        }
    }

    /**
     * Unlike the other lookups, an unknown code does not throw: it returns the four-letter string
     * null, which differs both from code 7's nullValue and from a Java null.
     */
    public static String jsonTypeName(final int nodeType) {
        switch (nodeType) {
            case 1:
                return "object";
            case 2:
                return "array";
            case 3:
                return "stringValue";
            case 4:
                return "doubleValue";
            case 5:
                return "longValue";
            case 6:
                return "booleanValue";
            case 7:
                return "nullValue";
            default:
                return "null";
        }
    }

    /**
     * Reverses a 1-based name table with exact, case-sensitive matching, so "top" gives 2 but
     * "Top" throws IllegalArgumentException, and null throws NullPointerException before any
     * comparison.
     */
    public static int parseSpawnSide(final String value) {
        if (value == null) {
            throw new NullPointerException("Name is null");
        }
        if (value.equals("both")) {
            return 1;
        }
        if (value.equals("top")) {
            return 2;
        }
        if (value.equals("bottom")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant com.badlogic.gdx.graphics.g2d.ParticleEmitter.SpawnEllipseSide." + value);
    }

    /**
     * Follows the same rules as parseSpawnSide with four names, so "ellipse" gives 4.
     */
    public static int parseSpawnShape(final String value) {
        if (value == null) {
            throw new NullPointerException("Name is null");
        }
        if (value.equals("point")) {
            return 1;
        }
        if (value.equals("line")) {
            return 2;
        }
        if (value.equals("square")) {
            return 3;
        }
        if (value.equals("ellipse")) {
            return 4;
        }
        throw new IllegalArgumentException("No enum constant com.badlogic.gdx.graphics.g2d.ParticleEmitter.SpawnShape." + value);
    }

    public static int parseSpriteMode(final String value) {
        if (value == null) {
            throw new NullPointerException("Name is null");
        }
        if (value.equals("single")) {
            return 1;
        }
        if (value.equals("random")) {
            return 2;
        }
        if (value.equals("animated")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant com.badlogic.gdx.graphics.g2d.ParticleEmitter.SpriteMode." + value);
    }
}
