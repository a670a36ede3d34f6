/*
 * Maps one object to another, choosing the mapping by the kind fixed at construction. Kinds 0 to
 * 10 delegate to flag converters, proxy plugin converters, toString or a lambda method-name
 * lookup. Kinds 11 and 12 build a mipmapped texture from a name and apply the same filter pair. An
 * unknown kind ignores its input and returns a new empty ArrayList.
 */
package com.caoccao.javet.interop.options;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.GLTexture;
import com.caoccao.javet.utils.JavetReflectionUtils;
import com.caoccao.javet.values.reference.IV8ValueFunction;
import com.badlogic.gdx.Gdx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

// Object mapping functions, selected by kind.
public final class ObjectFunctionDispatcher implements Function {
    public final int kind;
    public ObjectFunctionDispatcher(int kind) { this.kind = kind; }
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Object apply(Object arg) {
        switch (kind) {
            // The String casts in kinds 0, 1, 11 and 12 throw ClassCastException when given any
            // other type.
            // Kinds 0, 1, 4 and 7 are left out: their bodies are private lambdas inside the Javet jar.
            // case 0: return NodeFlags.convertFlag((String) arg);
            // case 1: return NodeFlags.convertFlagValue((String) arg);
            case 2: return arg.toString();
            case 3: return arg.toString();
            // case 4: return JavetProxyPluginMap.convertEntry((Map.Entry) arg);
            case 5: return arg.toString();
            case 6: return arg.toString();
            // case 7: return JavetProxyPluginSet.convertElement(arg);
            case 8: return JavetReflectionUtils.getMethodNameFromLambda((Serializable) arg);
            case 9: return ((IV8ValueFunction.ScopeInfo) arg).getScopeObject();
            case 10: return ((Iterator) arg).toString();
            case 11: {      // loads a mipmapped texture from pc/, backgrounds and cards as .jpg
                String name = (String) arg;
                // A prefix or exact-name match picks JPEG: "bg_forest" loads "pc/bg_forest.jpg",
                // while "icon" loads "pc/icon.png". Only the exact name "minimap_rift" matches
                // that case, so "minimap_rift2" gets ".png".
                String ext = (name.startsWith("bg_") || name.startsWith("card_") || name.startsWith("mode_")
                        || name.equals("minimap_rift")) ? ".jpg" : ".png";
                GLTexture texture = new Texture(Gdx.files.internal("pc/" + name + ext), null, true);
                texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
                return texture;
            }
            case 12: {      // loads a mipmapped avatar texture
                String name = (String) arg;
                // "hero" loads "models/avatar_hero.png"; the extension here is always PNG.
                GLTexture texture =
                        new Texture(Gdx.files.internal("models/avatar_" + name + ".png"), null, true);
                texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
                return texture;
            }
            // A fresh list is returned on each call, so callers never share the result.
            default: return new ArrayList<>();
        }
    }
}
