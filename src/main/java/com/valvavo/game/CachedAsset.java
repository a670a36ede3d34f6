/*
 * Holds a textured, indexed mesh with an optional set of byte-quantized animation frames and draws
 * it in one of two ways: it blends two frames on the CPU into one vertex array that is
 * re-uploaded, or it builds two-frame meshes that the vertex shader blends. One constructor takes
 * ready vertex, index and normal arrays; the other reads a binary record from a ByteBuffer and
 * chooses the mode. Instances that share a root share one texture, which prepareTexture creates on
 * the root the first time it is needed. render calls prepareTexture before every draw, then either
 * builds or reuses a pair mesh or calls blendFrames, whose cached frame pair and step skip
 * redundant uploads.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;

import java.nio.Buffer;
import java.nio.ByteBuffer;

// CachedAsset
public final class CachedAsset implements Disposable {
    /**
     * Internal file path of the texture; only the root's value is read, in prepareTexture.
     */
    public final String name;
    public final boolean mipmapAllowed, lowPrecision, morphing;
    /**
     * Instance that owns the shared texture: itself for the array constructor and for a binary
     * record whose parent index is negative, otherwise the allLods entry at that index.
     */
    public final CachedAsset root;
    public final com.badlogic.gdx.math.collision.BoundingBox bounds;
    /**
     * Per-coordinate offset and step used to decode frame bytes: a coordinate is basePos +
     * unsignedByte * posScale, so 1.0 + 200 * 0.01 = 3.0.
     */
    public final float[] basePos, posScale;
    /**
     * One array per animation frame, with one byte per coordinate, vc * 3 bytes each.
     */
    public final byte[][] frameData;
    /**
     * CPU-mode vertex array with eight floats per vertex: three position floats that blendFrames
     * rewrites, three normal floats and two texture coordinate floats; null in morph mode.
     */
    public final float[] interleaved;
    public final com.badlogic.gdx.graphics.Mesh mesh;
    public final int vertexCount;
    public com.badlogic.gdx.graphics.Texture texture;
    /**
     * cachedFrameA, cachedFrameB and cachedBlend hold the last pair and quantized step that
     * blendFrames wrote; starting them at -1 makes the first call always write.
     */
    public int lod, cachedFrameA = -1, cachedFrameB = -1, cachedBlend = -1;
    // morph mode only: data for building the wide per-frame-pair meshes lazily.
    private final float[] normals, uvs;
    public final short[] indices;
    /**
     * Morph mode only: one lazily built mesh per first frame of a pair, indexed by that frame, so
     * each pair is built at most once until dispose.
     */
    public final com.badlogic.gdx.graphics.Mesh[] morphMeshes;

    /**
     * Takes five floats per vertex (three go to slots 0 to 2 and two to slots 6 and 7) and three
     * normal floats per vertex (slots 3 to 5); 10 vertices turn 50 input floats into 80. frameData
     * stays null, so render draws this mesh without any blending.
     */
    public CachedAsset(String name, boolean mipmapAllowed, float[] vertices, short[] indices,
                float[] indexedNormals, boolean lowPrecision) {
        this.name = name; this.mipmapAllowed = mipmapAllowed;
        this.lowPrecision = lowPrecision; this.morphing = false; root = this;
        vertexCount = vertices.length / 5;
        float[] interleaved = new float[vertexCount * 8];
        for (int i = 0; i < vertexCount; i++) {
            int vi = i * 5, ii = i * 8, ni = i * 3;
            interleaved[ii  ] = vertices[vi  ]; interleaved[ii+1] = vertices[vi+1]; interleaved[ii+2] = vertices[vi+2];
            interleaved[ii+3] = indexedNormals[ni]; interleaved[ii+4] = indexedNormals[ni+1]; interleaved[ii+5] = indexedNormals[ni+2];
            interleaved[ii+6] = vertices[vi+3]; interleaved[ii+7] = vertices[vi+4];
        }
        mesh = new com.badlogic.gdx.graphics.Mesh(true, vertexCount, indices.length,
                com.badlogic.gdx.graphics.VertexAttribute.Position(), com.badlogic.gdx.graphics.VertexAttribute.Normal(), com.badlogic.gdx.graphics.VertexAttribute.TexCoords(0));
        mesh.setIndices(indices, 0, indices.length);
        mesh.setVertices(interleaved, 0, interleaved.length);
        bounds = mesh.calculateBoundingBox();
        this.indices = null;
        this.interleaved = null; this.uvs = null;
        normals = null; basePos = null; posScale = null; frameData = null; morphMeshes = null;
    }

    // binary deserialization. GL texture loading is deferred to prepareTexture.
    public CachedAsset(String name, ByteBuffer buf, int lod, boolean lowPrecision, CachedAsset[] allLods) {
        this.name = name; this.mipmapAllowed = true; this.lowPrecision = false;
        // Header order: vertex count, index count, then the parent index into allLods that decides
        // root.
        int vc = buf.getInt(); int ic = buf.getInt();
        vertexCount = vc; int parentIdx = buf.getInt(); root = parentIdx < 0 ? this : allLods[parentIdx];
        // asShortBuffer reads through a view whose position is separate from buf's, so the next
        // line moves buf past the ic * 2 index bytes by hand.
        short[] indices = new short[ic]; buf.asShortBuffer().get(indices);
        ((Buffer) buf).position(buf.position() + ic * 2);
        bounds = null;
        float[] v2 = new float[vc * 2];
        // Two floats per vertex, read with getFloat, which advances buf itself; they become the
        // texture coordinates.
        for (int i = 0, vi = i * 2; i < vc; i++, vi = i * 2) { v2[vi  ] = buf.getFloat(); v2[vi+1] = buf.getFloat(); }
        basePos = new float[vc * 3];
        posScale = new float[vc * 3];
        // Both arrays are read through one float view, vc * 3 floats each, so the next line
        // advances buf by vc * 3 * 8 bytes.
        buf.asFloatBuffer().get(basePos).get(posScale);
        ((Buffer) buf).position(buf.position() + vc * 3 * 8);
        // Here the lod argument is the frame count: one vc * 3 byte array per frame, read in order
        // straight after the float block.
        frameData = new byte[lod][vc * 3];
        for (byte[] fd : frameData) buf.get(fd);
        float[] pos0 = new float[vc * 3];
        // Requires at least one frame. Frame 0 is decoded only to compute normals, which every
        // frame then shares; & 0xFF reads each byte as 0 to 255, so a stored -56 counts as 200.
        byte[] f0 = frameData[0];
        for (int j = 0; j < f0.length; j++)
            pos0[j] = basePos[j] + (f0[j] & 0xFF) * posScale[j];
        float[] normals = BattleConfig.computeNormals(pos0, 3, vc, indices, false);
        // several frames: blend in the vertex shader with meshes built per frame pair
        // otherwise: one mesh whose positions are blended on the CPU
        if (!lowPrecision && lod > 1) {
            // Morph mode keeps the indices, texture coordinates and normals so that render can
            // build pair meshes later; no mesh is built here.
            morphing = true;
            mesh = null; interleaved = null;
            this.indices = indices; uvs = v2; this.normals = normals;
            morphMeshes = new com.badlogic.gdx.graphics.Mesh[lod];
        } else {
            morphing = false;
            this.indices = null; uvs = null; this.normals = null;
            morphMeshes = null;
            // Position slots 0 to 2 stay zero until blendFrames writes them.
            interleaved = new float[vc * 8];
            for (int i = 0, vi = i * 8, ni = i * 3, ti = i * 2; i < vc; i++, vi = i * 8, ni = i * 3, ti = i * 2) {
                interleaved[vi+3] = normals[ni]; interleaved[vi+4] = normals[ni+1]; interleaved[vi+5] = normals[ni+2];
                interleaved[vi+6] = v2[ti]; interleaved[vi+7] = v2[ti+1];
            }
            mesh = new com.badlogic.gdx.graphics.Mesh(lod == 1, vc, ic,
                    com.badlogic.gdx.graphics.VertexAttribute.Position(), com.badlogic.gdx.graphics.VertexAttribute.Normal(), com.badlogic.gdx.graphics.VertexAttribute.TexCoords(0));
            mesh.setIndices(indices, 0, ic);
            // A single-frame asset has its positions written once, here; with several frames,
            // render writes them on the first draw because the cached state starts at -1.
            if (lod == 1) blendFrames(0, 0, 0.0F, 24);
        }
    }

    // lazy load of the texture; the root field makes calls on any LOD instance share one texture.
    public void prepareTexture(int lod, boolean hasSkeletal) {
        if (root.texture != null) return;
        // RGB565 is requested only when the root allows mipmaps and hasSkeletal is set; otherwise
        // null is passed as the format.
        Pixmap.Format fmt = root.mipmapAllowed && hasSkeletal ? Pixmap.Format.RGB565 : null;
        root.texture = new com.badlogic.gdx.graphics.Texture(Gdx.files.internal(root.name), fmt, true);
        // The first filter is MipMapLinearNearest for skeletal draws at lod 0 or 1 and
        // MipMapLinearLinear otherwise; the second is always Linear.
        root.texture.setFilter(
                hasSkeletal && lod < 2 ? com.badlogic.gdx.graphics.Texture.TextureFilter.MipMapLinearNearest : com.badlogic.gdx.graphics.Texture.TextureFilter.MipMapLinearLinear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
        // The wrap value comes from this instance's lowPrecision, not the root's; because the
        // texture is built only once, the first caller decides it.
        int wrap = lowPrecision ? 2 : 3;
        root.texture.setWrap(com.badlogic.gdx.graphics.Texture.TextureWrap.values()[wrap - 1], com.badlogic.gdx.graphics.Texture.TextureWrap.values()[wrap - 1]);
        // Anisotropy is set only for non-skeletal draws with lod above 0, and only when the
        // extension is reported: lod 1 gets 4, lod 2 and higher get 8. A RuntimeException here is
        // swallowed and leaves the texture without anisotropy.
        if (!hasSkeletal && lod > 0) { try { if (Gdx.graphics.supportsExtension("GL_EXT_texture_filter_anisotropic")) {
            com.badlogic.gdx.graphics.GLTexture tex = root.texture;
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
            Gdx.gl.glBindTexture(tex.glTarget, tex.getTextureObjectHandle());
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT,
                    lod >= 2 ? 8.0F : 4.0F);
        } } catch (RuntimeException ignored) {} }
    }

    @Override public void dispose() {
        // Only this instance's texture field is released; prepareTexture stores the texture on the
        // root, so a shared texture goes away only when the root is disposed.
        if (texture != null) { texture.dispose(); texture = null; }
        if (mesh != null) mesh.dispose();
        // Each pair mesh slot is set to null after disposal, so it reads as unbuilt.
        if (morphMeshes != null)
            for (int i = 0; i < morphMeshes.length; i++)
                if (morphMeshes[i] != null) { morphMeshes[i].dispose(); morphMeshes[i] = null; }
    }

    // interpolate mesh positions between two frames and upload them.
    // t is quantized to blendQ steps; nothing is uploaded if the quantized state is unchanged.
    public void blendFrames(int fromFrame, int toFrame, float t, int blendQ) {
        // With blendQ 24 and t 0.3, posQ = round(7.2) = 7 and t becomes 7/24, about 0.292; any t
        // from about 0.271 up to 0.3125 gives the same step and no upload.
        float steps = blendQ;
        int posQ = Math.round(t * steps);
        boolean dirty = fromFrame != cachedFrameA || toFrame != cachedFrameB || posQ != cachedBlend;
        if (!dirty) return;
        cachedFrameA = fromFrame; cachedFrameB = toFrame; cachedBlend = posQ; t = posQ / steps;
        // Needs frameData and interleaved, so it works only on instances built by the binary
        // constructor in CPU mode.
        byte[] aB = frameData[fromFrame], bB = frameData[toFrame];
        float inv = 1.0F - t;
        // vi steps three bytes per vertex and ni steps eight floats per vertex, so only the three
        // position slots are rewritten.
        for (int vi = 0, ni = 0; vi < aB.length; vi += 3, ni += 8) {
            interleaved[ni] = basePos[vi] + posScale[vi] * ((aB[vi] & 0xFF) * inv + (bB[vi] & 0xFF) * t);
            interleaved[ni+1] = basePos[vi+1] + posScale[vi+1] * ((aB[vi+1] & 0xFF) * inv + (bB[vi+1] & 0xFF) * t);
            interleaved[ni+2] = basePos[vi+2] + posScale[vi+2] * ((aB[vi+2] & 0xFF) * inv + (bB[vi+2] & 0xFF) * t);
        }
        mesh.setVertices(interleaved, 0, interleaved.length);
    }

    // morph mode: the two frames are blended in the vertex shader through u_morph.
    // toFrame selects a group of 4 frames; t picks the pair inside that group.
    public void render(com.badlogic.gdx.graphics.glutils.ShaderProgram cur, com.badlogic.gdx.graphics.glutils.ShaderProgram next, int fromFrame, int toFrame, float t, boolean hasSkeletal, int texLod, int blendQ) {
        // The texture is bound to unit 0 on every call; after the first call, prepareTexture
        // returns at once.
        prepareTexture(texLod, hasSkeletal);
        lod = fromFrame;
        com.badlogic.gdx.graphics.GLTexture tex = root.texture;
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        Gdx.gl.glBindTexture(tex.glTarget, tex.getTextureObjectHandle());
        if (morphing) {
            // MathUtils.clamp turns toFrame, with bounds 0 and frames/4 - 1, into a group index; t * 4
            // picks a step, and the pair wraps inside the group of four (or of all frames when
            // fewer). With baseIdx 1 and t 0.8:
            // total is 3.2, base is 3, the pair is frames 7 and 4, and u_morph is about 0.2.
            int baseIdx = com.badlogic.gdx.math.MathUtils.clamp(toFrame, 0, Math.max(0, frameData.length / 4 - 1));
            float total = Math.max(0f, t) * 4f;
            int base = (int) total, groupSize = Math.min(4, frameData.length), gpu0 = baseIdx * 4 + base % groupSize, gpu1 = baseIdx * 4 + (base % groupSize + 1) % groupSize;
            // Only the fraction goes to the next shader as u_morph; the pair itself is fixed
            // by which mesh is drawn.
            next.setUniformf("u_morph", total - base);
            // gpu1 always follows from gpu0, so gpu0 alone is the cache key.
            com.badlogic.gdx.graphics.Mesh slot = morphMeshes[gpu0];
            if (slot == null) {
                // Eleven floats per vertex: the decoded position from frame gpu0, the decoded
                // position from frame gpu1, the normal, and the texture coordinates; 100 vertices
                // give 1100 floats.
                int wFloats = vertexCount * 11;
                float[] wide = new float[wFloats];
                byte[] a = frameData[gpu0], b = frameData[gpu1];
                for (int i = 0, vi3 = i * 3, wi = i * 11, ni = i * 3, ti = i * 2;
                     i < vertexCount; i++, vi3 = i * 3, wi = i * 11, ni = i * 3, ti = i * 2) {
                    wide[wi  ] = basePos[vi3] + posScale[vi3] * (a[vi3] & 0xFF);
                    wide[wi+1] = basePos[vi3+1] + posScale[vi3+1] * (a[vi3+1] & 0xFF);
                    wide[wi+2] = basePos[vi3+2] + posScale[vi3+2] * (a[vi3+2] & 0xFF);
                    wide[wi+3] = basePos[vi3] + posScale[vi3] * (b[vi3] & 0xFF);
                    wide[wi+4] = basePos[vi3+1] + posScale[vi3+1] * (b[vi3+1] & 0xFF);
                    wide[wi+5] = basePos[vi3+2] + posScale[vi3+2] * (b[vi3+2] & 0xFF);
                    wide[wi+6] = normals[ni]; wide[wi+7] = normals[ni+1]; wide[wi+8] = normals[ni+2];
                    wide[wi+9] = uvs[ti]; wide[wi+10] = uvs[ti+1];
                }
                slot = new com.badlogic.gdx.graphics.Mesh(true, vertexCount, indices.length,
                        com.badlogic.gdx.graphics.VertexAttribute.Position(),
                        new com.badlogic.gdx.graphics.VertexAttribute(VertexAttributes.Usage.Generic, 3,
                                "a_positionB", 0),
                        com.badlogic.gdx.graphics.VertexAttribute.Normal(),
                        com.badlogic.gdx.graphics.VertexAttribute.TexCoords(0));
                slot.setIndices(indices, 0, indices.length);
                slot.setVertices(wide, 0, wFloats);
                morphMeshes[gpu0] = slot;
            }
            // Morph meshes are drawn with next, and the method returns before reaching the CPU
            // path.
            slot.render(next, GL20.GL_TRIANGLES);
            return;
        }
        // Uses the same pair choice as the morph path but blends on the CPU; single-frame
        // instances and array-built instances skip this and draw the positions already in the
        // mesh.
        if (frameData != null && frameData.length > 1) {
            int baseIdx = com.badlogic.gdx.math.MathUtils.clamp(toFrame, 0, Math.max(0, frameData.length / 4 - 1));
            float total = Math.max(0f, t) * 4f;
            int base = (int) total, groupSize = Math.min(4, frameData.length), f0 = baseIdx * 4 + base % groupSize, f1 = baseIdx * 4 + (base % groupSize + 1) % groupSize;
            blendFrames(f0, f1, total - base, blendQ);
        }
        // The CPU-mode draw uses cur.
        mesh.render(cur, GL20.GL_TRIANGLES);
    }
}
