/*
 * Draws a 3D battle view each frame from a JSON state tree. It loads terrain or stage meshes for
 * the current region, aims a camera above and behind a focus point, then draws terrain, stage
 * props, ground rings for units, unit models, additive shot and effect glows, and an optional gate
 * arc. loadModels also fills a height grid, and heightAt samples that grid so rings, units and the
 * gate sit on the ground. Cached model groups carry a frame stamp and are disposed after enough
 * idle frames, while releaseModels tears down everything tied to one region. The streamed flag
 * selects a lighter path throughout: a vertex-lit terrain shader, lower detail, incremental file
 * reading, texture retirement and shorter eviction windows.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.caoccao.javet.interop.options.DispatchComparator;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Owns every shader, mesh and cached model group the view uses, plus the camera and follow state;
 * dispose frees them together.
 */
public final class BattleConfig implements Disposable {
    /**
     * Gate arc vertex data: 49 arc samples times two edge vertices times 5 floats (x, y, z, u, v)
     * gives the 490 entries.
     */
    public final float[] gateVertices;
    public final OrthographicCamera camera;
    /**
     * Scratch matrix shared by drawRing, drawProps, drawHero and the unit loop; each caller
     * overwrites it, so no value survives a call into another of these methods.
     */
    public final Matrix4 tmpMatrix;
    public final Vector3 tmpVecA;
    public final Vector3 tmpVecB;
    public final ShaderProgram terrainShader;
    public final ShaderProgram unitShader;
    public final ShaderProgram morphShader;
    public final ShaderProgram cutoutShader;
    public final ShaderProgram ringShader;
    public final ShaderProgram gateShader;
    public final Mesh quadMesh;
    public final Mesh gateMesh;
    /**
     * Model groups keyed by tag (unit model names, hero tags, preloaded structures); eviction in
     * renderFrame reads only the lod stamp of a group's first asset.
     */
    public final HashMap<String, CachedAsset[]> modelCache;
    /**
     * Terrain slices of the current region; null forces a reload on the next renderFrame.
     */
    public CachedAsset[] activeModels;
    public String sceneRegion;
    /**
     * Parsed prop list for an adventure region; while non-null, renderFrame runs both prop passes
     * and the cutout pass.
     */
    public JsonValue stageData;
    /**
     * Prop model groups keyed "adventure/" plus prop type; cleared and disposed with the region in
     * releaseModels.
     */
    public final HashMap<String, CachedAsset[]> propCache;
    /**
     * Tag of the model last drawn by drawHero; switching to another hero disposes the previous
     * group.
     */
    public String heroKey;
    /**
     * Focus position in world x/y, refreshed every frame from the unit whose id matches the
     * state's id; the camera follows it unless moved by hand.
     */
    public float homeX;
    public float homeY;
    /**
     * Ground point the camera looks at, in world x/y; world y becomes negative GL z everywhere in
     * this class.
     */
    public float cameraX;
    public float cameraY;
    /**
     * Multiplies the viewport height only on the non-streamed path with the world layout (mapScale
     * 0).
     */
    public float zoom;
    /**
     * Row-major gridSize by gridSize heights read from the trailing block of a terrain mesh file.
     */
    public short[] heightGrid;
    public int gridSize;
    /**
     * 0 selects the world layout, whose terrain spans 0 to 14870 on both axes; any other value is
     * the half-width of a map centred on the origin, so x from -mapScale to +mapScale maps to 0..1
     * of the grid.
     */
    public int mapScale;
    /**
     * Incremented once at the start of each renderFrame's drawing and compared with asset lod
     * stamps to measure idle time.
     */
    public int frameCounter;
    /**
     * Cleared by the first pan or move; until then renderFrame keeps snapping the camera to the
     * home position.
     */
    public boolean cameraUntouched;
    /**
     * Set the first time renderFrame snaps to home and cleared by releaseModels, so a new region
     * always starts centred on the focus unit.
     */
    public boolean cameraInitialized;
    /**
     * Used only when streamed: panning sets it and resetCamera clears it, which switches between
     * free camera and follow mode.
     */
    public boolean manualOverride;
    public final boolean streamed;
    /**
     * 1 when streamed, 2 otherwise; level 0 drops rings for non-hero units and cuts shot glow
     * copies to two.
     */
    public int detailLevel;
    /**
     * Reused each frame for the units whose models will be drawn, to avoid allocating a list per
     * frame.
     */
    public final ArrayList<JsonValue> sortedUnits;
    /**
     * Parameters used to build the gate mesh last time; the mesh is rebuilt only when one of them
     * changes.
     */
    public float gateCenterX;
    public float gateCenterY;
    public float gateInnerRadius;
    public float gateArcStart;
    public float gateArcEnd;

    // Quantizes a position to 5-unit steps and packs 20 bits per axis (x high, z low).
    public static long packPosition(float x, float y, float z) {
        // Each axis is divided by 5, rounded and masked to 20 bits, so negative values wrap inside
        // their field: x = 1000 gives 200, x = -5 gives -1, stored as 0xFFFFF. Positions beyond
        // about 2.6 million units alias. The result uses at most 60 bits, so adding 1 never wraps
        // to 0.
        return ((Math.round(x * 0.2f) & 0xFFFFFL) << 40)
                | ((Math.round(y * 0.2f) & 0xFFFFFL) << 20)
                | (Math.round(z * 0.2f) & 0xFFFFFL);
    }

    /**
     * Compiles all six shaders and builds the shared quad and gate meshes; a shader that fails to
     * compile throws IllegalStateException carrying its log.
     */
    public BattleConfig(boolean streamed) {
        this.modelCache = new HashMap<>();
        this.sortedUnits = new ArrayList<>(64);
        this.camera = new OrthographicCamera();
        this.tmpMatrix = new Matrix4();
        this.tmpVecA = new Vector3();
        this.tmpVecB = new Vector3();
        // Per-vertex lighting from fixed sun and fill directions plus a sky-ground tint chosen by
        // normal y. When u_fog is above 0.5 it mixes toward a pale mist both below ground level
        // and outside the 0..14870 square; z is tested as positive because world y maps to
        // negative z. The fragment stage softly compresses channels above 0.76 before applying
        // mist.
        this.terrainShader = new ShaderProgram(
                "attribute vec3 a_position;attribute vec3 a_normal;attribute vec2 a_texCoord0;uniform mat4 u_mvp;uniform float u_fog;varying vec2 uv;varying vec3 v_lit;varying float v_mist;void main(){uv=a_texCoord0;vec3 n=normalize(a_normal+vec3(0.0,0.0001,0.0));const vec3 sun=vec3(0.4204,0.8408,0.3403);const vec3 fill=vec3(-0.3490,0.5784,0.7379);float ndl=max(0.0,dot(n,sun));float nfill=max(0.0,dot(n,fill));vec3 hemi=mix(vec3(0.84,0.89,0.90),vec3(0.96,0.97,0.95),clamp(n.y*0.5+0.5,0.0,1.0));v_lit=hemi*(0.90+0.07*ndl+0.04*nfill);float mist=0.0;if(u_fog>0.5){float cliff=1.0-smoothstep(-480.0,-90.0,a_position.y);float edge=max(max(-a_position.x,a_position.x-14870.0),max(a_position.z,-a_position.z-14870.0));mist=clamp(max(cliff*0.68,smoothstep(240.0,1450.0,edge)*0.82),0.0,0.86);}v_mist=mist;gl_Position=u_mvp*vec4(a_position,1.0);}",
                "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 uv;varying vec3 v_lit;varying float v_mist;uniform sampler2D u_tex;void main(){vec3 c=texture2D(u_tex,uv).rgb*v_lit;c=c/(vec3(1.0)+max(vec3(0.0),c-vec3(0.76))*0.55);gl_FragColor=vec4(mix(c,vec3(0.84,0.93,0.92),v_mist),1.0);}");
        // u_yaw rotates normals about Y to match the model matrix rotation. With u_actor above 0.5
        // the fragment uses wrap lighting, a rim term and a small height boost; otherwise it uses
        // the same lighting, compression and fog as the terrain shader, which lets this program
        // stand in as the terrain shader on the non-streamed path.
        this.unitShader = new ShaderProgram(
                "attribute vec3 a_position;attribute vec3 a_normal;attribute vec2 a_texCoord0;uniform mat4 u_mvp;uniform float u_yaw;varying vec2 uv;varying vec3 v_normal;varying float v_elev;varying vec3 v_pos;void main(){uv=a_texCoord0;v_elev=a_position.y;v_pos=a_position;float c=cos(u_yaw),s=sin(u_yaw);v_normal=vec3(a_normal.x*c+a_normal.z*s,a_normal.y,-a_normal.x*s+a_normal.z*c);gl_Position=u_mvp*vec4(a_position,1.0);}",
                "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 uv;varying vec3 v_normal;varying float v_elev;varying vec3 v_pos;uniform sampler2D u_tex;uniform float u_actor;uniform float u_fog;vec3 shadeKunlun(vec3 rgb){vec3 n=normalize(v_normal+vec3(0.0,0.0001,0.0));const vec3 sun=vec3(0.4204,0.8408,0.3403);const vec3 fill=vec3(-0.3490,0.5784,0.7379);const vec3 view=vec3(0.0,0.7828,0.6223);float ndl=max(0.0,dot(n,sun));float nfill=max(0.0,dot(n,fill));vec3 hemi=mix(vec3(0.84,0.89,0.90),vec3(0.96,0.97,0.95),clamp(n.y*0.5+0.5,0.0,1.0));vec3 outCol;if(u_actor>0.5){float wrap=clamp((dot(n,sun)+0.38)*0.7246,0.0,1.0);float f=1.0-max(0.0,dot(n,view));float rim=f*f;outCol=rgb*(hemi*(0.78+0.26*wrap+0.08*nfill)+vec3(0.95,0.88,0.68)*(rim*0.20))*(0.94+clamp(v_elev,0.0,1.0)*0.12);outCol=outCol/(vec3(1.0)+max(vec3(0.0),outCol-vec3(0.84))*0.55);}else{outCol=rgb*(hemi*(0.90+0.07*ndl+0.04*nfill));outCol=outCol/(vec3(1.0)+max(vec3(0.0),outCol-vec3(0.74))*0.65);if(u_fog>0.5){float cliff=1.0-smoothstep(-480.0,-90.0,v_pos.y);float edge=max(max(-v_pos.x,v_pos.x-14870.0),max(v_pos.z,-v_pos.z-14870.0));float mist=clamp(max(cliff*0.68,smoothstep(240.0,1450.0,edge)*0.82),0.0,0.86);outCol=mix(outCol,vec3(0.84,0.93,0.92),mist);}}return outCol;}void main(){gl_FragColor=vec4(shadeKunlun(texture2D(u_tex,uv).rgb),1.0);}");
        // Same fragment stage as unitShader, but the vertex position is blended from a_position
        // toward a_positionB by u_morph before projection.
        this.morphShader = new ShaderProgram(
                "attribute vec3 a_position;attribute vec3 a_positionB;attribute vec3 a_normal;attribute vec2 a_texCoord0;uniform mat4 u_mvp;uniform float u_morph;uniform float u_yaw;varying vec2 uv;varying vec3 v_normal;varying float v_elev;varying vec3 v_pos;void main(){vec3 pos=mix(a_position,a_positionB,u_morph);uv=a_texCoord0;v_elev=pos.y;v_pos=pos;float c=cos(u_yaw),s=sin(u_yaw);v_normal=vec3(a_normal.x*c+a_normal.z*s,a_normal.y,-a_normal.x*s+a_normal.z*c);gl_Position=u_mvp*vec4(pos,1.0);}",
                "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 uv;varying vec3 v_normal;varying float v_elev;varying vec3 v_pos;uniform sampler2D u_tex;uniform float u_actor;uniform float u_fog;vec3 shadeKunlun(vec3 rgb){vec3 n=normalize(v_normal+vec3(0.0,0.0001,0.0));const vec3 sun=vec3(0.4204,0.8408,0.3403);const vec3 fill=vec3(-0.3490,0.5784,0.7379);const vec3 view=vec3(0.0,0.7828,0.6223);float ndl=max(0.0,dot(n,sun));float nfill=max(0.0,dot(n,fill));vec3 hemi=mix(vec3(0.84,0.89,0.90),vec3(0.96,0.97,0.95),clamp(n.y*0.5+0.5,0.0,1.0));vec3 outCol;if(u_actor>0.5){float wrap=clamp((dot(n,sun)+0.38)*0.7246,0.0,1.0);float f=1.0-max(0.0,dot(n,view));float rim=f*f;outCol=rgb*(hemi*(0.78+0.26*wrap+0.08*nfill)+vec3(0.95,0.88,0.68)*(rim*0.20))*(0.94+clamp(v_elev,0.0,1.0)*0.12);outCol=outCol/(vec3(1.0)+max(vec3(0.0),outCol-vec3(0.84))*0.55);}else{outCol=rgb*(hemi*(0.90+0.07*ndl+0.04*nfill));outCol=outCol/(vec3(1.0)+max(vec3(0.0),outCol-vec3(0.74))*0.65);if(u_fog>0.5){float cliff=1.0-smoothstep(-480.0,-90.0,v_pos.y);float edge=max(max(-v_pos.x,v_pos.x-14870.0),max(v_pos.z,-v_pos.z-14870.0));float mist=clamp(max(cliff*0.68,smoothstep(240.0,1450.0,edge)*0.82),0.0,0.86);outCol=mix(outCol,vec3(0.84,0.93,0.92),mist);}}return outCol;}void main(){gl_FragColor=vec4(shadeKunlun(texture2D(u_tex,uv).rgb),1.0);}");
        // Same lighting as unitShader, but texels whose alpha is below 0.5 are discarded, so leaf
        // or fence style parts get hard edges without blending.
        this.cutoutShader = new ShaderProgram(
                "attribute vec3 a_position;attribute vec3 a_normal;attribute vec2 a_texCoord0;uniform mat4 u_mvp;uniform float u_yaw;varying vec2 uv;varying vec3 v_normal;varying float v_elev;varying vec3 v_pos;void main(){uv=a_texCoord0;v_elev=a_position.y;v_pos=a_position;float c=cos(u_yaw),s=sin(u_yaw);v_normal=vec3(a_normal.x*c+a_normal.z*s,a_normal.y,-a_normal.x*s+a_normal.z*c);gl_Position=u_mvp*vec4(a_position,1.0);}",
                "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 uv;varying vec3 v_normal;varying float v_elev;varying vec3 v_pos;uniform sampler2D u_tex;uniform float u_actor;uniform float u_fog;vec3 shadeKunlun(vec3 rgb){vec3 n=normalize(v_normal+vec3(0.0,0.0001,0.0));const vec3 sun=vec3(0.4204,0.8408,0.3403);const vec3 fill=vec3(-0.3490,0.5784,0.7379);const vec3 view=vec3(0.0,0.7828,0.6223);float ndl=max(0.0,dot(n,sun));float nfill=max(0.0,dot(n,fill));vec3 hemi=mix(vec3(0.84,0.89,0.90),vec3(0.96,0.97,0.95),clamp(n.y*0.5+0.5,0.0,1.0));vec3 outCol;if(u_actor>0.5){float wrap=clamp((dot(n,sun)+0.38)*0.7246,0.0,1.0);float f=1.0-max(0.0,dot(n,view));float rim=f*f;outCol=rgb*(hemi*(0.78+0.26*wrap+0.08*nfill)+vec3(0.95,0.88,0.68)*(rim*0.20))*(0.94+clamp(v_elev,0.0,1.0)*0.12);outCol=outCol/(vec3(1.0)+max(vec3(0.0),outCol-vec3(0.84))*0.55);}else{outCol=rgb*(hemi*(0.90+0.07*ndl+0.04*nfill));outCol=outCol/(vec3(1.0)+max(vec3(0.0),outCol-vec3(0.74))*0.65);if(u_fog>0.5){float cliff=1.0-smoothstep(-480.0,-90.0,v_pos.y);float edge=max(max(-v_pos.x,v_pos.x-14870.0),max(v_pos.z,-v_pos.z-14870.0));float mist=clamp(max(cliff*0.68,smoothstep(240.0,1450.0,edge)*0.82),0.0,0.86);outCol=mix(outCol,vec3(0.84,0.93,0.92),mist);}}return outCol;}void main(){vec4 p=texture2D(u_tex,uv);if(p.a<0.5)discard;gl_FragColor=vec4(shadeKunlun(p.rgb),1.0);}");
        // Draws on the quad, whose xz runs from -1 to 1. u_ring 0 gives a filled disk fading from
        // the centre to the edge; u_ring 1 gives a thin band at distance 0.88, fully opaque there
        // and fading out by 0.97. Output alpha is u_color alpha times that mask.
        this.ringShader = new ShaderProgram(
                "attribute vec3 a_position;uniform mat4 u_mvp;varying vec2 coord;void main(){coord=a_position.xz;gl_Position=u_mvp*vec4(a_position,1.0);}",
                "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 coord;uniform vec4 u_color;uniform float u_ring;void main(){float d=length(coord);float disk=1.0-smoothstep(0.0,1.0,d);float ring=1.0-smoothstep(0.02,0.09,abs(d-0.88));gl_FragColor=vec4(u_color.rgb,u_color.a*mix(disk,ring,u_ring));}");
        this.quadMesh = new Mesh(true, 4, 6, VertexAttribute.Position());
        // Gate arc mesh with position and texture coordinates and no index buffer; its vertices
        // alternate bottom and top edge so they form a strip.
        this.gateMesh = new Mesh(false, 98, 0, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        this.gateVertices = new float[490];
        // NaN differs from every value, including itself, so the first gate seen always counts as
        // changed and builds the mesh.
        this.gateCenterX = Float.NaN;
        // Gate curtain: alpha fades from the bottom edge (v 0) to the top (v 1), with moving
        // glints along u and a bright wavy line near v 0.84; u_fade scales the whole alpha.
        this.gateShader = new ShaderProgram(
                "attribute vec3 a_position;attribute vec2 a_texCoord0;uniform mat4 u_mvp;varying vec2 uv;void main(){uv=a_texCoord0;gl_Position=u_mvp*vec4(a_position,1.0);}",
                "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 uv;uniform float u_time;uniform float u_fade;void main(){float v=uv.y;float line=abs(v-.84-.05*cos(uv.x*32.+u_time*2.));float glint=pow(.5+.5*sin(uv.x*48.-u_time*4.),12.);vec3 col=mix(vec3(.26,.77,.71),vec3(1.,.85,.5),smoothstep(.62,.86,v));float alpha=(1.-v)*(.38+.26*glint)+.58*(1.-smoothstep(.01,.055,line));gl_FragColor=vec4(col,alpha*u_fade);}");
        this.sceneRegion = "";
        this.propCache = new HashMap<>();
        this.homeX = 580.0f;
        this.homeY = 600.0f;
        this.cameraX = 580.0f;
        this.cameraY = 600.0f;
        this.cameraUntouched = true;
        this.zoom = 1.0f;
        this.streamed = streamed;
        this.detailLevel = streamed ? 1 : 2;
        // All programs are created before any is checked, so the first failure in this order
        // reports its log.
        if (!this.terrainShader.isCompiled()) {
            throw new IllegalStateException(this.terrainShader.getLog());
        }
        if (!this.unitShader.isCompiled()) {
            throw new IllegalStateException(this.unitShader.getLog());
        }
        if (!this.morphShader.isCompiled()) {
            throw new IllegalStateException(this.morphShader.getLog());
        }
        if (!this.cutoutShader.isCompiled()) {
            throw new IllegalStateException(this.cutoutShader.getLog());
        }
        if (!this.ringShader.isCompiled()) {
            throw new IllegalStateException(this.ringShader.getLog());
        }
        if (!this.gateShader.isCompiled()) {
            throw new IllegalStateException(this.gateShader.getLog());
        }
        // Unit square in the XZ plane at y = 0, spanning -1..1, so scaling by (radius, 1, radius)
        // gives a ground disk of that radius.
        this.quadMesh.setVertices(new float[]{-1.0f, 0.0f, -1.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f}, 0, 12);
        this.quadMesh.setIndices(new short[]{0, 1, 2, 2, 3, 0}, 0, 6);
    }

    /**
     * Bilinearly samples the height grid at world x and world y (passed as z) and lifts the result
     * 5 units; with no grid, or a grid smaller than 2, it returns 0. Coordinates are clamped to
     * the grid edge. x0 and y0 are capped at gridSize - 2 so the +1 neighbours stay in range. For
     * example, with gridSize 3 and the world layout, x = 14870 gives u = 2 and x0 = 1, so the
     * fraction 1 reads the right column.
     */
    public final float heightAt(float x, float z) {
        if (this.heightGrid == null || this.gridSize < 2) {
            return 0.0f;
        }
        float u = MathUtils.clamp(this.mapScale == 0 ? x / 14870.0f : (x / (this.mapScale * 2)) + 0.5f, 0.0f, 1.0f) * (this.gridSize - 1);
        float v = MathUtils.clamp(this.mapScale == 0 ? z / 14870.0f : 0.5f - (z / (this.mapScale * 2)), 0.0f, 1.0f) * (this.gridSize - 1);
        int x0 = Math.min((int) u, this.gridSize - 2);
        int y0 = Math.min((int) v, this.gridSize - 2);
        int base = x0 + (y0 * this.gridSize);
        float lower = MathUtils.lerp(this.heightGrid[base], this.heightGrid[base + 1], u - x0);
        return MathUtils.lerp(lower, MathUtils.lerp(this.heightGrid[base + this.gridSize], this.heightGrid[base + this.gridSize + 1], u - x0), v - y0) + 5.0f;
    }

    /**
     * Builds smooth per-vertex normals: every triangle adds its unnormalised cross product,
     * weighted by area, to its three corners, then each sum is normalised. Positions are the first
     * three floats of each stride. Indices are read as unsigned 16-bit values, triangles that name
     * a vertex at or past vertexCount are skipped, and leftover indices after the last full
     * triangle are ignored.
     */
    public static float[] computeNormals(float[] vertices, int stride, int vertexCount, short[] indices, boolean upward) {
        float[] normals = new float[vertexCount * 3];
        for (int i = 0; i + 2 < indices.length; i += 3) {
            int ia = indices[i] & 65535;
            int ib = indices[i + 1] & 65535;
            int ic = indices[i + 2] & 65535;
            if (ia < vertexCount && ib < vertexCount && ic < vertexCount) {
                int oa = ia * stride;
                int ob = ib * stride;
                int oc = ic * stride;
                float ux = vertices[ob] - vertices[oa];
                float uy = vertices[ob + 1] - vertices[oa + 1];
                float uz = vertices[ob + 2] - vertices[oa + 2];
                float vx = vertices[oc] - vertices[oa];
                float vy = vertices[oc + 1] - vertices[oa + 1];
                float vz = vertices[oc + 2] - vertices[oa + 2];
                // Cross product of edges AB and AC; its length is twice the triangle area, which
                // gives larger faces more weight.
                float nx = (uy * vz) - (uz * vy);
                float ny = (uz * vx) - (ux * vz);
                float nz = (ux * vy) - (uy * vx);
                // Forces each face to point up when requested, so triangles wound either way do
                // not cancel on terrain.
                if (upward && ny < 0.0f) {
                    nx = -nx;
                    ny = -ny;
                    nz = -nz;
                }
                int a3 = ia * 3;
                int b3 = ib * 3;
                int c3 = ic * 3;
                normals[a3] = normals[a3] + nx;
                normals[a3 + 1] = normals[a3 + 1] + ny;
                normals[a3 + 2] = normals[a3 + 2] + nz;
                normals[b3] = normals[b3] + nx;
                normals[b3 + 1] = normals[b3 + 1] + ny;
                normals[b3 + 2] = normals[b3 + 2] + nz;
                normals[c3] = normals[c3] + nx;
                normals[c3 + 1] = normals[c3 + 1] + ny;
                normals[c3 + 2] = normals[c3 + 2] + nz;
            }
        }
        for (int i2 = 0; i2 < vertexCount; i2++) {
            int index = i2 * 3;
            float nx2 = normals[index];
            float ny2 = normals[index + 1];
            float nz2 = normals[index + 2];
            // A vertex used by no valid triangle, or whose faces cancel out, gets a straight-up
            // normal instead of dividing by zero.
            float length = (float) Math.sqrt((nx2 * nx2) + (ny2 * ny2) + (nz2 * nz2));
            if (length > 1.0E-6f) {
                normals[index] = nx2 / length;
                normals[index + 1] = ny2 / length;
                normals[index + 2] = nz2 / length;
            } else {
                normals[index] = 0.0f;
                normals[index + 1] = 1.0f;
                normals[index + 2] = 0.0f;
            }
        }
        return normals;
    }

    /**
     * Loops because one read may return fewer bytes than asked; a negative read before length
     * bytes arrive throws EOFException. length must not exceed dst.length.
     */
    public static void readFully(BufferedInputStream stream, byte[] dst, int length) throws IOException {
        int offset = 0;
        while (offset < length) {
            int read = stream.read(dst, offset, length - offset);
            if (read < 0) {
                throw new EOFException("Truncated mesh asset");
            }
            offset += read;
        }
    }

    // Returns -1 at end of stream, otherwise the next little-endian int.
    public static int readInt(BufferedInputStream stream, byte[] scratch) throws IOException {
        // The first byte is read alone so that a clean end of stream returns -1, while a stream
        // that ends partway through the four bytes throws.
        int first = stream.read(scratch, 0, 1);
        if (first < 0) {
            return -1;
        }
        int have = first;
        while (have < 4) {
            int read = stream.read(scratch, have, 4 - have);
            if (read < 0) {
                throw new EOFException("Truncated mesh int");
            }
            have += read;
        }
        // Bytes 01 00 00 00 assemble to 1; each byte is masked to 0..255 first so sign extension
        // does not spread into the higher bytes.
        return (scratch[0] & 255) | ((scratch[1] & 255) << 8) | ((scratch[2] & 255) << 16) | ((scratch[3] & 255) << 24);
    }

    /**
     * Snaps the camera to home and clears manualOverride but leaves cameraUntouched alone. When
     * streamed this returns the camera to follow mode; otherwise the next frames keep the camera
     * where it was put, since the free-camera branch only needs cameraUntouched false.
     */
    public final void resetCamera() {
        this.cameraX = this.homeX;
        this.cameraY = this.homeY;
        this.manualOverride = false;
    }

    /**
     * Cached groups are disposed before releaseModels frees the active terrain and props; the
     * shaders and meshes are freed last, and none of them may be used afterwards.
     */
    @Override
    public final void dispose() {
        for (CachedAsset[] group : this.modelCache.values()) {
            for (CachedAsset asset : group) {
                asset.dispose();
            }
        }
        releaseModels();
        this.modelCache.clear();
        this.terrainShader.dispose();
        this.unitShader.dispose();
        this.morphShader.dispose();
        this.cutoutShader.dispose();
        this.ringShader.dispose();
        this.quadMesh.dispose();
        this.gateMesh.dispose();
        this.gateShader.dispose();
    }

    /**
     * Draws one frame in a fixed order: reload the scene if the region changed, update the focus
     * and camera, draw opaque terrain and props, then cutout parts, then blended unit rings, unit
     * models, additive shots and effects, the gate, and finally evict idle cache groups. The state
     * must hold "units", "id", "time", "shots" and "effects"; units are arrays read by index.
     */
    public final void renderFrame(JsonValue state) {
        JsonValue adventure = state.get("adventure");
        // No "adventure" node means the shared world terrain; otherwise the region name chooses an
        // adventure map.
        String region = adventure == null ? "world" : adventure.getString("region", "");
        if (!region.equals(this.sceneRegion) || this.activeModels == null) {
            // The old region's terrain, props and stage data are released before anything new
            // loads, so both are never held at once.
            releaseModels();
            if (adventure == null) {
                this.activeModels = loadModels("world");
                // On the non-streamed path the world load also prepares textures and preloads a
                // fixed list of models whose mesh files exist; each preloaded asset's lod is set
                // to the current frame so the eviction pass does not drop it at once.
                if (!this.streamed) {
                    for (CachedAsset asset : this.activeModels) {
                        asset.prepareTexture(this.detailLevel, false);
                    }
                    for (String key : new String[]{"hero_pk_jianxian", "hero_vagner", "hero_lyra", "tower_celestial_blue", "tower_celestial_red", "inhibitor_crystal_blue", "inhibitor_crystal_red", "nexus_citadel_blue", "nexus_citadel_red"}) {
                        if (Gdx.files.internal("models/" + key + ".mesh").exists()) {
                            for (CachedAsset asset : this.modelCache.computeIfAbsent(key, this::loadModels)) {
                                asset.prepareTexture(this.detailLevel, false);
                                asset.lod = this.frameCounter;
                            }
                        }
                    }
                }
            } else {
                // Region names outside this pattern throw before any file path is built from them.
                if (!region.matches("stage_arena_(jade|flame|celestial)|world_(taoyuan|yujing|yaoyu|yunhai)")) {
                    throw new IllegalArgumentException("无效场景");
                }
                this.activeModels = loadModels("adventure/" + region);
                // Stage props are read from a UTF-8 JSON file next to the region's mesh.
                this.stageData = new JsonReader().parse(Gdx.files.internal("adventure/" + region + ".json").readString("UTF-8"));
            }
            this.sceneRegion = region;
        }
        // Incremented before any drawing, so every stamp compared during this frame uses the new
        // count.
        this.frameCounter++;
        // Index 0 of a unit is its id and indices 3 and 4 its world position; if several units
        // match, the last one wins.
        for (JsonValue unit = state.get("units").child; unit != null; unit = unit.next) {
            if (unit.getInt(0) == state.getInt("id")) {
                this.homeX = unit.getFloat(3);
                this.homeY = unit.getFloat(4);
            }
        }
        // Keeps a free camera only on the world layout, after the first frame, once the user has
        // moved it, and, when streamed, only while manualOverride is set; in every other case the
        // camera snaps to home.
        if (this.cameraInitialized && !this.cameraUntouched && (!this.streamed || this.manualOverride) && this.mapScale == 0) {
            // The 400 margin on both sides keeps the target at least 400 units inside the 0..14870
            // world square; 14470 is 14870 - 400.
            this.cameraX = MathUtils.clamp(this.cameraX, 400.0f, 14470.0f);
            this.cameraY = MathUtils.clamp(this.cameraY, 400.0f, 14470.0f);
        } else {
            this.cameraX = this.homeX;
            this.cameraY = this.homeY;
            this.cameraInitialized = true;
        }
        float time = state.getFloat("time");
        // Width follows the screen aspect: 2140 high on a 1920 by 1080 screen gives 2140 × 1920 /
        // 1080, about 3804 wide.
        float height = 2140.0f * (!this.streamed && this.mapScale == 0 ? this.zoom : 1.0f);
        this.camera.viewportHeight = height;
        this.camera.viewportWidth = (Gdx.graphics.getWidth() * height) / Gdx.graphics.getHeight();
        this.camera.near = 1.0f;
        this.camera.far = 16000.0f;
        // The world layout aims at ground level 0; other maps raise the camera and its target to
        // the sampled terrain height.
        float ground = this.mapScale == 0 ? 0.0f : heightAt(this.cameraX, this.cameraY);
        // The camera sits 4700 units above the target and 3600 units back along +z, which is 3600
        // units lower in world y.
        this.camera.position.set(this.cameraX, ground + 4700.0f, (-this.cameraY) + 3600.0f);
        this.camera.up.set(0.0f, 1.0f, 0.0f);
        // Look-at done by hand: the direction is the normalised vector to the target. If it is
        // parallel to up, up is replaced from the old direction; then right = direction × up and
        // up = right × direction keep the basis orthonormal. Here the direction is about (0,
        // -0.79, -0.61), so the parallel cases never trigger.
        this.tmpVecA.set(this.cameraX, ground, -this.cameraY).sub(this.camera.position).nor();
        if (this.tmpVecA.x != 0.0f || this.tmpVecA.y != 0.0f || this.tmpVecA.z != 0.0f) {
            float dot = this.tmpVecA.dot(this.camera.up);
            if (Math.abs(dot - 1.0f) < 1.0E-9f) {
                this.camera.up.set(this.camera.direction).scl(-1.0f);
            } else if (Math.abs(dot + 1.0f) < 1.0E-9f) {
                this.camera.up.set(this.camera.direction);
            }
            this.camera.direction.set(this.tmpVecA);
            this.tmpVecA.set(this.camera.direction).crs(this.camera.up);
            this.camera.up.set(this.tmpVecA).crs(this.camera.direction).nor();
        }
        this.camera.update();
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        // Culling is off so meshes show both faces; blending stays off for the opaque terrain
        // pass.
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_BLEND);
        float fog = this.mapScale == 0 ? 1.0f : 0.0f;
        ShaderProgram plain = this.unitShader;
        ShaderProgram morph = this.morphShader;
        // When streamed the cheaper vertex-lit terrain shader is used; otherwise unitShader with
        // u_actor 0 and u_yaw 0 gives the same lighting per pixel.
        ShaderProgram terrain = this.streamed ? this.terrainShader : plain;
        terrain.begin();
        terrain.setUniformi("u_tex", 0);
        terrain.setUniformMatrix("u_mvp", this.camera.combined);
        terrain.setUniformf("u_fog", fog);
        // Only unitShader declares u_actor and u_yaw, so they are set only when it is serving as
        // the terrain shader.
        if (!this.streamed) {
            terrain.setUniformf("u_actor", 0.0f);
            terrain.setUniformf("u_yaw", 0.0f);
        }
        // Set when any terrain slice has mipmapAllowed false; those slices are skipped here and
        // drawn later by the cutout shader.
        boolean veil = false;
        // Frames an off-screen streamed slice may stay idle, measured from its lod stamp, before
        // its texture is freed.
        int retire = this.streamed ? 600 : 3600;
        for (CachedAsset asset : this.activeModels) {
            if (!asset.mipmapAllowed) {
                veil = true;
            } else if (this.camera.frustum.boundsInFrustum(asset.bounds)) {
                asset.render(terrain, this.morphShader, this.frameCounter, 0, 0.0f, this.streamed, this.detailLevel, 24);
            } else if (this.streamed && this.frameCounter - asset.lod > retire && asset.texture != null) {
                asset.texture.dispose();
                asset.texture = null;
            }
        }
        // When streamed the current program is the terrain shader, so plain must be begun and its
        // uniforms set here; otherwise plain is already active with u_actor 0 and fog set.
        if (this.stageData != null) {
            if (this.streamed) {
                plain.begin();
                plain.setUniformi("u_tex", 0);
                plain.setUniformf("u_actor", 0.0f);
                plain.setUniformf("u_fog", fog);
            }
            // true selects the parts with mipmapAllowed set; drawProps sets u_mvp and u_yaw for
            // each prop.
            drawProps(true, plain);
        }
        // The cutout pass runs when some terrain was deferred or when props exist, because props
        // may have parts with mipmapAllowed false.
        if (veil || this.stageData != null) {
            ShaderProgram cutout = this.cutoutShader;
            cutout.begin();
            cutout.setUniformi("u_tex", 0);
            cutout.setUniformMatrix("u_mvp", this.camera.combined);
            cutout.setUniformf("u_actor", 0.0f);
            cutout.setUniformf("u_fog", fog);
            cutout.setUniformf("u_yaw", 0.0f);
            if (veil) {
                for (CachedAsset asset3 : this.activeModels) {
                    if (!asset3.mipmapAllowed) {
                        if (this.camera.frustum.boundsInFrustum(asset3.bounds)) {
                            asset3.render(cutout, this.morphShader, this.frameCounter, 0, 0.0f, this.streamed, this.detailLevel, 24);
                        } else if (this.streamed && this.frameCounter - asset3.lod > retire && asset3.texture != null) {
                            asset3.texture.dispose();
                            asset3.texture = null;
                        }
                    }
                }
            }
            drawProps(false, cutout);
        }
        // Rings are alpha-blended with depth writes off, so overlapping rings do not hide each
        // other but are still hidden by terrain in front of them.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glDepthMask(false);
        ShaderProgram ring = this.ringShader;
        ring.begin();
        int selfId = state.getInt("id");
        for (JsonValue unit2 = state.get("units").child; unit2 != null; unit2 = unit2.next) {
            float wx = unit2.getFloat(3);
            float wy = unit2.getFloat(4);
            // A ring is drawn only for units alive (index 19) and visible (index 11). Every one
            // gets a dark disk of 0.65 times its scale at index 16; heroes, marked "hero" at index
            // 1, also get a team ring.
            if (unit2.getBoolean(19) && unit2.getBoolean(11)) {
                if (!isInView(wx, wy)) {
                    continue;
                } else {
                    boolean important = unit2.getString(1).equals("hero");
                    if (this.detailLevel == 0 && !important) {
                        continue;
                    }
                    drawRing(wx, wy, 4.0f, unit2.getFloat(16) * 0.65f, 0.02f, 0.15f, 0.12f, 0.65f, false);
                    if (!important) {
                        continue;
                    } else {
                        boolean mine = unit2.getInt(0) == selfId;
                        boolean blue = unit2.getString(2).equals("blue");
                        // Colour by case: the viewer's own hero gets radius 123 and (1.0, 0.81,
                        // 0.3, 1.0); a hero whose index 2 is "blue" gets 95 and (0.3, 0.94, 0.86,
                        // 0.72); any other hero gets 95 and (1.0, 0.37, 0.19, 0.72).
                        drawRing(wx, wy, 9.0f, mine ? 123.0f : 95.0f, (mine || !blue) ? 1.0f : 0.3f, mine ? 0.81f : blue ? 0.94f : 0.37f, mine ? 0.3f : blue ? 0.86f : 0.19f, mine ? 1.0f : 0.72f, true);
                        // When index 9 equals 7 an extra ring pulses between radius 140 and 180 at
                        // 5 radians per second of state time.
                        if (unit2.getInt(9) == 7) {
                            drawRing(wx, wy, 15.0f, 160.0f + (20.0f * MathUtils.sin(time * 5.0f)), 0.45f, 1.0f, 0.97f, 0.88f, true);
                        }
                    }
                }
            }
        }
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDisable(GL20.GL_BLEND);
        // Collects the units that will draw a model: alive (index 19), in view, and a non-empty
        // model tag at index 15.
        this.sortedUnits.clear();
        for (JsonValue source = state.get("units").child; source != null; source = source.next) {
            float sx = source.getFloat(3);
            float sy = source.getFloat(4);
            if (source.getBoolean(19) && isInView(sx, sy) && !source.getString(15).isEmpty()) {
                this.sortedUnits.add(source);
            }
        }
        // When streamed, lists of three or more units are sorted with a DispatchComparator built with
        // 6 before drawing.
        if (this.streamed && this.sortedUnits.size() > 2) {
            this.sortedUnits.sort(new DispatchComparator(6));
        }
        // Remembers the begun program across units, so u_actor and u_fog are set only when
        // switching between plain and morph.
        ShaderProgram active = null;
        int w = 0;
        while (w < this.sortedUnits.size()) {
            JsonValue unit3 = this.sortedUnits.get(w);
            float ux = unit3.getFloat(3);
            float uy = unit3.getFloat(4);
            // Model groups load on first use and stay in modelCache until the eviction pass drops
            // them.
            CachedAsset[] group2 = this.modelCache.computeIfAbsent(unit3.getString(15), this::loadModels);
            float scale = unit3.getFloat(16);
            // Index 8 holds yaw in radians; it becomes degrees plus a 90 degree offset for the
            // matrix, and back to radians for u_yaw so normals rotate by the same angle. Index 8 =
            // 0 gives 90 degrees and u_yaw = π/2.
            float yaw = unit3.getFloat(8) * 57.295776f;
            float yawRad = (yaw + 90.0f) * 0.017453292f;
            this.tmpMatrix.set(this.camera.combined);
            // Index 12 adds height above the sampled terrain; world y maps to negative z.
            this.tmpMatrix.translate(ux, unit3.getFloat(12) + heightAt(ux, uy), -uy);
            this.tmpMatrix.rotate(Vector3.Y, yaw + 90.0f);
            this.tmpMatrix.scale(scale, scale, scale);
            int clip = unit3.getInt(17);
            float frameTime = unit3.getFloat(18);
            // The last render argument is 10 for non-hero units when streamed, and 24, the value
            // every other render call passes, in all other cases.
            int hpThreshold = (this.streamed && !unit3.getString(1).equals("hero")) ? 10 : 24;
            for (CachedAsset asset4 : group2) {
                ShaderProgram program = asset4.morphing ? morph : plain;
                if (program != active) {
                    program.begin();
                    program.setUniformi("u_tex", 0);
                    program.setUniformf("u_actor", 1.0f);
                    program.setUniformf("u_fog", 0.0f);
                    active = program;
                }
                // The matrix and yaw are set for every asset, because the unit's transform changes
                // while the begun program may stay the same.
                active.setUniformMatrix("u_mvp", this.tmpMatrix);
                active.setUniformf("u_yaw", yawRad);
                asset4.render(plain, morph, this.frameCounter, clip, frameTime, this.streamed, this.detailLevel, hpThreshold);
            }
            w++;
        }
        // Shots and effects use additive blending (source alpha, one), so overlapping glows
        // brighten.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Gdx.gl.glDepthMask(false);
        ring.begin();
        // A shot is read as x, y, angle, size and team at indices 0 to 4. Size is clamped to
        // 24..95, and two to four copies trail behind along the angle. For size 50 and four copies
        // the offsets are 0, 30, 60 and 90, the radii 90, 75, 60 and 45, and the alphas 1, 0.78,
        // 0.56 and 0.34.
        for (JsonValue shot = state.get("shots").child; shot != null; shot = shot.next) {
            float sx2 = shot.getFloat(0);
            float sy2 = shot.getFloat(1);
            if (isInView(sx2, sy2)) {
                float angle = shot.getFloat(2);
                float size2 = MathUtils.clamp(shot.getFloat(3), 24.0f, 95.0f);
                boolean blue2 = shot.getString(4).equals("blue");
                int copies = this.detailLevel == 0 ? 2 : this.detailLevel == 1 ? 3 : 4;
                int glow = 0;
                while (glow < copies) {
                    float step = glow * size2 * 0.6f;
                    drawRing(sx2 - (MathUtils.cos(angle) * step), sy2 - (MathUtils.sin(angle) * step), 95.0f, (1.8f - (glow * 0.3f)) * size2, blue2 ? 0.3f : 1.0f, blue2 ? 0.95f : 0.56f, blue2 ? 1.0f : 0.23f, 1.0f - (glow * 0.22f), false);
                    glow++;
                }
            }
        }
        // An effect grows from 30% to 100% of its radius at index 3 and fades over 0.45 seconds
        // after its start time at index 2. At 0.225 seconds old it has age 0.5, so radius 0.65
        // times the base and alpha 0.5.
        for (JsonValue effect = state.get("effects").child; effect != null; effect = effect.next) {
            float ex = effect.getFloat(0);
            float ey = effect.getFloat(1);
            if (isInView(ex, ey)) {
                float age = MathUtils.clamp((time - effect.getFloat(2)) / 0.45f, 0.0f, 1.0f);
                float radius = effect.getFloat(3) * (0.3f + (0.7f * age));
                boolean blue3 = effect.getString(4).equals("blue");
                float a = 1.0f - age;
                drawRing(ex, ey, 30.0f, radius, blue3 ? 0.3f : 1.0f, blue3 ? 0.95f : 0.57f, blue3 ? 1.0f : 0.18f, a, true);
                drawRing(ex, ey, 50.0f, radius, 1.0f, 0.87f, 0.5f, 0.66f * a, false);
            }
        }
        // The gate mesh is rebuilt only when its centre, radius or arc ends change. Otherwise the
        // vertex data from the last build is drawn again with the new time and fade.
        JsonValue gate = state.get("gate");
        if (gate != null && !gate.isNull()) {
            float fade = state.getFloat("barrier");
            float cx = gate.getFloat("cx");
            float cy = gate.getFloat("cy");
            float innerRadius = gate.getFloat("innerR");
            float arcStart = gate.getFloat("arcStartRad");
            float arcEnd = gate.getFloat("arcEndRad");
            boolean changed = cx != this.gateCenterX || cy != this.gateCenterY || innerRadius != this.gateInnerRadius || arcStart != this.gateArcStart || arcEnd != this.gateArcEnd;
            if (changed) {
                this.gateCenterX = cx;
                this.gateCenterY = cy;
                this.gateInnerRadius = innerRadius;
                this.gateArcStart = arcStart;
                this.gateArcEnd = arcEnd;
                // 49 samples run from arcStart to arcEnd inclusive. Each sample gives a bottom
                // vertex on the ground and a top vertex 166 units higher, with u the fraction
                // along the arc and v 0 or 1. The interleaved order is what lets the vertices draw
                // as a strip.
                for (int segment = 0; segment <= 48; segment++) {
                    float t = segment / 48.0f;
                    float angle = MathUtils.lerp(arcStart, arcEnd, t);
                    float gx = cx + (MathUtils.cos(angle) * innerRadius);
                    float gz = cy + (MathUtils.sin(angle) * innerRadius);
                    float gateGround = heightAt(gx, gz);
                    for (int lip = 0; lip < 2; lip++) {
                        int index = ((segment * 2) + lip) * 5;
                        this.gateVertices[index] = gx;
                        this.gateVertices[index + 1] = gateGround + (lip * 166.0f);
                        this.gateVertices[index + 2] = -gz;
                        this.gateVertices[index + 3] = t;
                        this.gateVertices[index + 4] = lip;
                    }
                }
                this.gateMesh.setVertices(this.gateVertices, 0, this.gateVertices.length);
            }
            ShaderProgram gateProgram = this.gateShader;
            gateProgram.begin();
            gateProgram.setUniformMatrix("u_mvp", this.camera.combined);
            gateProgram.setUniformf("u_time", time);
            // The barrier value is capped at 1 so the curtain never gets more opaque than its own
            // alpha pattern.
            gateProgram.setUniformf("u_fade", Math.min(1.0f, fade));
            // The gate switches back to normal alpha blending after the additive glow pass.
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            this.gateMesh.render(gateProgram, 5);
        }
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        // Every 300 frames when streamed, or 600 otherwise, groups idle longer than 900 or 3600
        // frames are disposed. They are removed through the iterator, which is the only way to
        // change the map during this walk.
        int housekeeping = this.streamed ? 300 : 600;
        int evict = this.streamed ? 900 : 3600;
        if (this.frameCounter % housekeeping == 0) {
            Iterator<CachedAsset[]> iterator = this.modelCache.values().iterator();
            while (iterator.hasNext()) {
                CachedAsset[] group3 = iterator.next();
                if (this.frameCounter - group3[0].lod > evict) {
                    for (CachedAsset asset5 : group3) {
                        asset5.dispose();
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Draws a home marker ring of at least radius 220 and a disk-plus-ring marker at (x, y); it
     * does nothing until a scene is loaded. blueLayer true gives (1.0, 0.34, 0.3) and false gives
     * (0.3, 0.94, 0.86). The method leaves blending and depth testing off.
     */
    public final void drawBaseMarkers(float life, float x, float y, boolean blueLayer) {
        if (this.activeModels == null) {
            return;
        }
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glDepthMask(false);
        this.ringShader.begin();
        float red = blueLayer ? 1.0f : 0.3f;
        float green = blueLayer ? 0.34f : 0.94f;
        float blue = blueLayer ? 0.3f : 0.86f;
        drawRing(this.homeX, this.homeY, 14.0f, Math.max(220.0f, life), red, green, blue, 0.72f, true);
        drawRing(x, y, 16.0f, 145.0f, red, green, blue, 0.55f, false);
        drawRing(x, y, 18.0f, 145.0f, red, green, blue, 0.92f, true);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    /**
     * Overlay rings drawn after the scene: a range disk and ring around home when ownTeam and
     * radius > 50, a pulsing target ring, and a fading ping for each marker. Nothing is drawn
     * until a scene is loaded.
     */
    public final void drawIndicators(float radius, boolean ownTeam, float endX, float endY, float winningWarned, boolean wide, boolean targetWarned, JsonValue indicators, float time) {
        if (this.activeModels == null) {
            return;
        }
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glDepthMask(false);
        this.ringShader.begin();
        if (ownTeam && radius > 50.0f) {
            drawRing(this.homeX, this.homeY, 11.0f, radius, 0.36f, 0.92f, 0.88f, 0.24f, false);
            drawRing(this.homeX, this.homeY, 13.0f, radius, 0.46f, 0.96f, 0.92f, 0.86f, true);
        }
        if (targetWarned && isInView(endX, endY)) {
            // The pulse scales the target ring by ±8% at 6 radians per second; its radius is at
            // least 85 or 1.45 times winningWarned.
            float pulse = 1.0f + (0.08f * MathUtils.sin(6.0f * time));
            float red = wide ? 1.0f : 0.32f;
            float green = wide ? 0.36f : 0.95f;
            float blue = wide ? 0.28f : 0.72f;
            drawRing(endX, endY, 12.0f, Math.max(85.0f, 1.45f * winningWarned) * pulse, red, green, blue, 0.92f, true);
        }
        if (indicators != null && indicators.size > 0) {
            for (JsonValue marker = indicators.child; marker != null; marker = marker.next) {
                float mx = marker.getFloat("x", 0.0f);
                float my = marker.getFloat("y", 0.0f);
                if (isInView(mx, my)) {
                    // A marker fades over 3.4 seconds from its "time"; with no "time" it counts as
                    // just placed, giving age 0 and phase 0.
                    float age = MathUtils.clamp((time - marker.getFloat("time", time)) / 3.4f, 0.0f, 1.0f);
                    int type = marker.getInt("type", 1);
                    // Types 2, 6 and 7 are drawn red, type 3 amber, and all others cyan.
                    boolean danger = type == 2 || type == 6 || type == 7;
                    float red2 = danger ? 1.0f : type == 3 ? 1.0f : 0.34f;
                    float green2 = danger ? 0.34f : type == 3 ? 0.84f : 0.92f;
                    float blue2 = danger ? 0.26f : type == 3 ? 0.32f : 0.96f;
                    // The expanding ring restarts every 0.625 seconds (1 / 1.6), growing from
                    // radius 120 to 340 while fading out.
                    float phase = ((time - marker.getFloat("time", time)) * 1.6f) % 1.0f;
                    float fade = 1.0f - age;
                    drawRing(mx, my, 16.0f, 120.0f + (220.0f * phase), red2, green2, blue2, (1.0f - phase) * fade, true);
                    drawRing(mx, my, 20.0f, 95.0f, red2, green2, blue2, fade * 0.55f, false);
                }
            }
        }
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    /**
     * Draws every in-view prop part whose mipmapAllowed equals opaquePass, using a program the
     * caller has already begun with its sampler and shared uniforms. Prop coordinates are scaled
     * by 100; "z" is negated to get world y, so the translate below lands on (x, y, z) times 100.
     */
    public final void drawProps(boolean opaquePass, ShaderProgram program) {
        if (this.stageData == null) {
            return;
        }
        for (JsonValue prop = this.stageData.child; prop != null; prop = prop.next) {
            float worldX = prop.getFloat("x") * 100.0f;
            float worldZ = (-prop.getFloat("z")) * 100.0f;
            if (isInView(worldX, worldZ)) {
                String type = prop.getString("type");
                float scale = prop.getFloat("scale", 1.0f);
                CachedAsset[] group = this.propCache.computeIfAbsent("adventure/" + type, this::loadModels);
                float yaw = prop.getFloat("rotY", 0.0f);
                boolean matrixReady = false;
                for (CachedAsset asset : group) {
                    if (asset.mipmapAllowed == opaquePass) {
                        float footprint = Math.max(asset.bounds.getWidth(), asset.bounds.getDepth()) * scale * 0.5f;
                        // Tall parts standing just in front of the home position are skipped so they do not hide it.
                        if (asset.bounds.getHeight() * scale > 120.0f && Math.abs(worldX - this.homeX) < 65.0f + footprint && (this.homeY - worldZ) > (-footprint) && (this.homeY - worldZ) < (asset.bounds.getHeight() * scale * 0.77f) + footprint) {
                            continue;
                        }
                        // The transform is built once per prop, on its first matching part, and
                        // shared by the remaining parts; the matrix takes rotY in degrees and
                        // u_yaw takes it in radians.
                        if (!matrixReady) {
                            this.tmpMatrix.set(this.camera.combined);
                            this.tmpMatrix.translate(worldX, prop.getFloat("y") * 100.0f, -worldZ);
                            this.tmpMatrix.rotate(Vector3.Y, yaw * 57.295776f);
                            this.tmpMatrix.scale(scale, scale, scale);
                            program.setUniformMatrix("u_mvp", this.tmpMatrix);
                            program.setUniformf("u_yaw", yaw);
                            matrixReady = true;
                        }
                        asset.render(program, this.morphShader, this.frameCounter, 0, 0.0f, this.streamed, this.detailLevel, 24);
                    }
                }
            }
        }
    }

    /**
     * Draws one ground ring with the ringShader, which the caller must already have begun. The
     * quad is scaled to radius and raised by lift above the terrain at world (x, y). solid true
     * sets u_ring 1 and gives the thin band; false gives the filled fading disk.
     */
    public final void drawRing(float x, float y, float lift, float radius, float red, float green, float blue, float alpha, boolean solid) {
        this.tmpMatrix.set(this.camera.combined);
        this.tmpMatrix.translate(x, heightAt(x, y) + lift, -y);
        this.tmpMatrix.scale(radius, 1.0f, radius);
        this.ringShader.setUniformMatrix("u_mvp", this.tmpMatrix);
        this.ringShader.setUniformf("u_color", red, green, blue, alpha);
        this.ringShader.setUniformf("u_ring", solid ? 1.0f : 0.0f);
        this.quadMesh.render(this.ringShader, 4);
    }

    /**
     * Ignored on non-world maps. Otherwise it marks the camera as moved, or as manually overridden
     * when streamed, and clamps the target: x = 100 becomes 400.
     */
    public final void moveCameraTo(float x, float y) {
        if (this.mapScale != 0) {
            return;
        }
        this.cameraUntouched = false;
        if (this.streamed) {
            this.manualOverride = true;
        }
        this.cameraX = MathUtils.clamp(x, 400.0f, 14470.0f);
        this.cameraY = MathUtils.clamp(y, 400.0f, 14470.0f);
    }

    /**
     * Loads a mesh file as an array of assets. "world" and "adventure/..." tags are terrain and
     * are read as-is; other tags get a "models/" prefix. The file starts with a slice count and a
     * version, then each slice's vertex and index counts, unsigned 16-bit indices and 5-float
     * vertices (x, y, z, u, v). Terrain may end with a grid size, a map scale (omitted for
     * "world") and size² shorts of height.
     */
    public final CachedAsset[] loadModels(String tag) {
        boolean terrain2 = tag.equals("world") || tag.startsWith("adventure/");
        String base2 = tag;
        if (!terrain2) {
            base2 = "models/" + tag;
        }
        // Streamed terrain reads slice by slice through one growing chunk buffer instead of
        // loading the whole file, and each slice gets its own normals from computeNormals.
        if (terrain2 && this.streamed) {
            try {
                CachedAsset[] loaded;
                try (BufferedInputStream reader = new BufferedInputStream(Gdx.files.internal(base2 + ".mesh").read(), 32768)) {
                    byte[] scratch = new byte[8];
                    readFully(reader, scratch, 8);
                    ByteBuffer metaHeader = ByteBuffer.wrap(scratch).order(ByteOrder.LITTLE_ENDIAN);
                    loaded = new CachedAsset[metaHeader.getInt()];
                    // The second header int, the version, is read past and not used on this path.
                    metaHeader.getInt();
                    byte[] chunk = new byte[65536];
                    int ti = 0;
                    while (ti < loaded.length) {
                        // A .jpg texture is used when it exists, otherwise the .png of the same
                        // index; the flag passed on records which one.
                        String source = base2 + ti + ".jpg";
                        boolean hasJpg = Gdx.files.internal(source).exists();
                        if (!hasJpg) {
                            source = base2 + ti + ".png";
                        }
                        readFully(reader, scratch, 8);
                        ((Buffer) metaHeader).clear();
                        int vc = metaHeader.getInt();
                        int ic = metaHeader.getInt();
                        // The chunk only grows, so after the largest slice has been read no more
                        // allocation happens.
                        if (chunk.length < ic * 2) {
                            chunk = new byte[ic * 2];
                        }
                        readFully(reader, chunk, ic * 2);
                        short[] idx = new short[ic];
                        ByteBuffer.wrap(chunk, 0, ic * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(idx);
                        if (chunk.length < vc * 20) {
                            chunk = new byte[vc * 20];
                        }
                        readFully(reader, chunk, vc * 20);
                        float[] verts = new float[vc * 5];
                        ByteBuffer.wrap(chunk, 0, vc * 20).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(verts);
                        // A slice counts as a single tile when every UV lies within -0.02..1.02,
                        // which allows for small rounding at the edges.
                        boolean singleTile = true;
                        for (int vi = 0; vi < vc; vi++) {
                            float u = verts[(vi * 5) + 3];
                            float v = verts[(vi * 5) + 4];
                            if (u < -0.02f || u > 1.02f || v < -0.02f || v > 1.02f) {
                                singleTile = false;
                                break;
                            }
                        }
                        loaded[ti] = new CachedAsset(source, hasJpg, verts, idx, computeNormals(verts, 5, vc, idx, true), singleTile);
                        ti++;
                    }
                    // With no grid block, readInt returns -1 at the clean end of the file and the
                    // height fields are left as they were.
                    int dim = readInt(reader, scratch);
                    if (dim <= 0) {
                        return loaded;
                    }
                    this.gridSize = dim;
                    this.mapScale = tag.equals("world") ? 0 : readInt(reader, scratch);
                    int gridBytes = this.gridSize * this.gridSize * 2;
                    if (chunk.length < gridBytes) {
                        chunk = new byte[gridBytes];
                    }
                    readFully(reader, chunk, gridBytes);
                    this.heightGrid = new short[this.gridSize * this.gridSize];
                    ByteBuffer.wrap(chunk, 0, gridBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(this.heightGrid);
                }
                return loaded;
            } catch (IOException cause) {
                // I/O failures are rethrown unchecked with the file path and the original cause
                // attached.
                throw new GdxRuntimeException("Failed to stream terrain mesh: " + base2, cause);
            }
        } else {
            // The non-streamed path reads the whole file at once; non-terrain groups are parsed by
            // the CachedAsset constructor straight from the shared buffer, which must leave its position
            // at the next group.
            ByteBuffer buffer = ByteBuffer.wrap(Gdx.files.internal(base2 + ".mesh").readBytes()).order(ByteOrder.LITTLE_ENDIAN);
            int groups = buffer.getInt();
            CachedAsset[] loaded2 = new CachedAsset[groups];
            int version = buffer.getInt();
            if (!terrain2) {
                for (int gi = 0; gi < groups; gi++) {
                    loaded2[gi] = new CachedAsset(base2 + gi + ".jpg", buffer, version, this.streamed, loaded2);
                }
                return loaded2;
            }
            // Terrain slices are kept until every slice has added its faces to the shared normal
            // table, because normals are summed across slice seams.
            String[] sourceTextures = new String[groups];
            boolean[] sourceJpegFlags = new boolean[groups];
            boolean[] sourceSingleTileFlags = new boolean[groups];
            short[][] sliceIndices = new short[groups][];
            float[][] sliceVertices = new float[groups][];
            // Face normals are summed per quantized position in an open-addressing table so seams between slices shade smoothly.
            int sCap = Math.max(4096, groups * 1024);
            // The capacity is rounded up to a power of two so a bitmask can replace modulo: 10
            // groups ask for 10240 and get 16384.
            int sCap2 = 1;
            while (sCap2 < sCap) {
                sCap2 <<= 1;
            }
            long[] sKeys = new long[sCap2];
            float[] sSums = new float[sCap2 * 3];
            int sMask = sCap2 - 1;
            int sAlive = 0;
            for (int gi2 = 0; gi2 < groups; gi2++) {
                String source2 = base2 + gi2 + ".jpg";
                if (Gdx.files.internal(source2).exists()) {
                    sourceTextures[gi2] = source2;
                    sourceJpegFlags[gi2] = true;
                } else {
                    sourceTextures[gi2] = base2 + gi2 + ".png";
                    sourceJpegFlags[gi2] = false;
                }
                int vc2 = buffer.getInt();
                int ic2 = buffer.getInt();
                short[] idx2 = new short[ic2];
                // A view buffer starts at the parent's position but does not move it, so the
                // position is advanced by hand past the 2 bytes per index and later the 20 bytes
                // per vertex.
                buffer.asShortBuffer().get(idx2);
                ((Buffer) buffer).position((ic2 * 2) + buffer.position());
                float[] verts2 = new float[vc2 * 5];
                buffer.asFloatBuffer().get(verts2);
                ((Buffer) buffer).position((vc2 * 20) + buffer.position());
                sliceIndices[gi2] = idx2;
                sliceVertices[gi2] = verts2;
                boolean singleTile3 = true;
                for (int vi = 0; vi < vc2; vi++) {
                    float u2 = verts2[(vi * 5) + 3];
                    float v2 = verts2[(vi * 5) + 4];
                    if (u2 < -0.02f || u2 > 1.02f || v2 < -0.02f || v2 > 1.02f) {
                        singleTile3 = false;
                        break;
                    }
                }
                sourceSingleTileFlags[gi2] = singleTile3;
                int ti2 = 0;
                while (ti2 + 2 < ic2) {
                    int ia = idx2[ti2] & 65535;
                    int ib = idx2[ti2 + 1] & 65535;
                    int ic3 = idx2[ti2 + 2] & 65535;
                    if (ia < vc2 && ib < vc2 && ic3 < vc2) {
                        int a5 = ia * 5;
                        int b5 = ib * 5;
                        int c5 = ic3 * 5;
                        float ux2 = verts2[b5] - verts2[a5];
                        float uy = verts2[b5 + 1] - verts2[a5 + 1];
                        float uz = verts2[b5 + 2] - verts2[a5 + 2];
                        float vx2 = verts2[c5] - verts2[a5];
                        float vy = verts2[c5 + 1] - verts2[a5 + 1];
                        float vz = verts2[c5 + 2] - verts2[a5 + 2];
                        float nx = (uy * vz) - (uz * vy);
                        float ny = (uz * vx2) - (ux2 * vz);
                        float nz = (ux2 * vy) - (uy * vx2);
                        // Faces always point up here, so triangles wound either way add up instead
                        // of cancelling.
                        if (ny < 0.0f) {
                            nx = -nx;
                            ny = -ny;
                            nz = -nz;
                        }
                        for (int corner = 0; corner < 3; corner++) {
                            int base3 = corner == 0 ? a5 : corner == 1 ? b5 : c5;
                            // The table doubles once more than 60% of its slots are used; with
                            // 4096 slots that happens at 2458 keys. Every key is reinserted by
                            // linear probing into the larger table.
                            if (sAlive * 10 >= sKeys.length * 6) {
                                int grownCap = sKeys.length << 1;
                                int grownMask = grownCap - 1;
                                long[] grownKeys = new long[grownCap];
                                float[] grownSums = new float[grownCap * 3];
                                for (int si = 0; si < sKeys.length; si++) {
                                    if (sKeys[si] != 0) {
                                        long key = sKeys[si];
                                        // The key's high half is folded into the low half,
                                        // multiplied by a fixed 64-bit odd constant, and the top
                                        // 32 bits taken; the mask is applied inside the probe loop
                                        // so stepping past the last slot wraps to 0.
                                        int at = (int) (((key ^ (key >>> 32)) * (-7046029254386353131L)) >>> 32);
                                        while (true) {
                                            at &= grownMask;
                                            if (grownKeys[at] != 0) {
                                                at++;
                                            } else {
                                                break;
                                            }
                                        }
                                        grownKeys[at] = key;
                                        grownSums[at * 3] = sSums[si * 3];
                                        grownSums[(at * 3) + 1] = sSums[(si * 3) + 1];
                                        grownSums[(at * 3) + 2] = sSums[(si * 3) + 2];
                                    }
                                }
                                sKeys = grownKeys;
                                sSums = grownSums;
                                sMask = grownMask;
                            }
                            // 1 is added so no stored key is 0, which marks an empty slot; the
                            // packed value uses only 60 bits, so this never overflows.
                            long k = packPosition(verts2[base3], verts2[base3 + 1], verts2[base3 + 2]) + 1;
                            int p = (int) (((k ^ (k >>> 32)) * (-7046029254386353131L)) >>> 32);
                            // Finds the key's slot or claims a free one. Every triangle corner at
                            // the same quantized position, in any slice, adds into the same sum.
                            while (true) {
                                p &= sMask;
                                if (sKeys[p] == 0) {
                                    sKeys[p] = k;
                                    sAlive++;
                                    break;
                                } else if (sKeys[p] == k) {
                                    break;
                                } else {
                                    p++;
                                }
                            }
                            sSums[p * 3] = sSums[p * 3] + nx;
                            sSums[(p * 3) + 1] = sSums[(p * 3) + 1] + ny;
                            sSums[(p * 3) + 2] = sSums[(p * 3) + 2] + nz;
                        }
                    }
                    ti2 += 3;
                }
            }
            // A trailing grid block exists only if bytes remain after the last slice.
            if (buffer.hasRemaining()) {
                this.gridSize = buffer.getInt();
                this.mapScale = tag.equals("world") ? 0 : buffer.getInt();
                this.heightGrid = new short[this.gridSize * this.gridSize];
                buffer.asShortBuffer().get(this.heightGrid);
            }
            // Each summed normal is normalised; a zero sum falls back to straight up.
            for (int si2 = 0; si2 < sKeys.length; si2++) {
                if (sKeys[si2] != 0) {
                    float nx2 = sSums[si2 * 3];
                    float ny2 = sSums[(si2 * 3) + 1];
                    float nz2 = sSums[(si2 * 3) + 2];
                    float len = (float) Math.sqrt((nx2 * nx2) + (ny2 * ny2) + (nz2 * nz2));
                    if (len > 1.0E-6f) {
                        sSums[si2 * 3] = nx2 / len;
                        sSums[(si2 * 3) + 1] = ny2 / len;
                        sSums[(si2 * 3) + 2] = nz2 / len;
                    } else {
                        sSums[si2 * 3] = 0.0f;
                        sSums[(si2 * 3) + 1] = 1.0f;
                        sSums[(si2 * 3) + 2] = 0.0f;
                    }
                }
            }
            // Each vertex takes the normal for its quantized position. A position missing from the
            // table, one that no valid triangle touched, gets (0, 1, 0). The slice arrays are
            // cleared as they are handed to their CachedAsset.
            for (int slot = 0; slot < groups; slot++) {
                float[] verts3 = sliceVertices[slot];
                short[] indices = sliceIndices[slot];
                sliceVertices[slot] = null;
                sliceIndices[slot] = null;
                int vc3 = verts3.length / 5;
                float[] normals = new float[vc3 * 3];
                int vi2 = 0;
                while (vi2 < vc3) {
                    long k2 = packPosition(verts3[vi2 * 5], verts3[(vi2 * 5) + 1], verts3[(vi2 * 5) + 2]) + 1;
                    int p2 = (int) (((k2 ^ (k2 >>> 32)) * (-7046029254386353131L)) >>> 32);
                    while (true) {
                        p2 &= sMask;
                        if (sKeys[p2] == 0) {
                            normals[(vi2 * 3) + 1] = 1.0f;
                            break;
                        } else if (sKeys[p2] == k2) {
                            normals[vi2 * 3] = sSums[p2 * 3];
                            normals[(vi2 * 3) + 1] = sSums[(p2 * 3) + 1];
                            normals[(vi2 * 3) + 2] = sSums[(p2 * 3) + 2];
                            break;
                        } else {
                            p2++;
                        }
                    }
                    vi2++;
                }
                loaded2[slot] = new CachedAsset(sourceTextures[slot], sourceJpegFlags[slot], verts3, indices, normals, sourceSingleTileFlags[slot]);
            }
            return loaded2;
        }
    }

    /**
     * Same rules as moveCameraTo, but the move is relative: panning by -1000 from x 1000 clamps to
     * 400.
     */
    public final void panCamera(float dx, float dy) {
        if (this.mapScale != 0) {
            return;
        }
        this.cameraUntouched = false;
        if (this.streamed) {
            this.manualOverride = true;
        }
        this.cameraX = MathUtils.clamp(this.cameraX + dx, 400.0f, 14470.0f);
        this.cameraY = MathUtils.clamp(this.cameraY + dy, 400.0f, 14470.0f);
    }

    /**
     * Draws a hero preview under an orthographic projection 0..targetSize wide and
     * -depth..720+depth high. The stand is four quads tilted about X so they read as ellipses,
     * each lifted 1 unit above the last so later layers cover earlier ones. The model follows with
     * depth testing and the given yaw in degrees. Switching hero disposes the previous hero's
     * cached group.
     */
    public final void drawHero(String name, float targetSize, float depth, float offsetX, float offsetY, float modelScale, float yaw, int clip, float frameTime) {
        String tag = "hero_" + name;
        if (!tag.equals(this.heroKey)) {
            if (this.heroKey != null) {
                CachedAsset[] previous = this.modelCache.remove(this.heroKey);
                if (previous != null) {
                    for (CachedAsset asset : previous) {
                        asset.dispose();
                    }
                }
            }
            this.heroKey = tag;
        }
        CachedAsset[] group = this.modelCache.computeIfAbsent(tag, this::loadModels);
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        ShaderProgram ring = this.ringShader;
        ring.begin();
        this.tmpMatrix.setToOrtho(0.0f, targetSize, -depth, 720.0f + depth, -5000.0f, 5000.0f);
        this.tmpMatrix.translate(offsetX, 2.0f + offsetY, 0.0f);
        this.tmpMatrix.scale(modelScale, modelScale, modelScale);
        this.tmpMatrix.rotate(Vector3.X, 28.0f);
        this.tmpMatrix.scale(0.54f, 1.0f, 0.54f);
        ring.setUniformMatrix("u_mvp", this.tmpMatrix);
        ring.setUniformf("u_color", 0.02f, 0.1f, 0.12f, 0.52f);
        ring.setUniformf("u_ring", 0.0f);
        this.quadMesh.render(ring, 4);
        this.tmpMatrix.setToOrtho(0.0f, targetSize, -depth, 720.0f + depth, -5000.0f, 5000.0f);
        this.tmpMatrix.translate(offsetX, 3.0f + offsetY, 0.0f);
        this.tmpMatrix.scale(modelScale, modelScale, modelScale);
        this.tmpMatrix.rotate(Vector3.X, 28.0f);
        this.tmpMatrix.scale(0.82f, 1.0f, 0.82f);
        ring.setUniformMatrix("u_mvp", this.tmpMatrix);
        ring.setUniformf("u_color", 0.22f, 0.78f, 0.74f, 0.14f);
        ring.setUniformf("u_ring", 0.0f);
        this.quadMesh.render(ring, 4);
        this.tmpMatrix.setToOrtho(0.0f, targetSize, -depth, 720.0f + depth, -5000.0f, 5000.0f);
        this.tmpMatrix.translate(offsetX, 4.0f + offsetY, 0.0f);
        this.tmpMatrix.scale(modelScale, modelScale, modelScale);
        this.tmpMatrix.rotate(Vector3.X, 28.0f);
        this.tmpMatrix.scale(0.78f, 1.0f, 0.78f);
        ring.setUniformMatrix("u_mvp", this.tmpMatrix);
        ring.setUniformf("u_color", 0.88f, 0.74f, 0.38f, 0.24f);
        ring.setUniformf("u_ring", 1.0f);
        this.quadMesh.render(ring, 4);
        this.tmpMatrix.setToOrtho(0.0f, targetSize, -depth, 720.0f + depth, -5000.0f, 5000.0f);
        this.tmpMatrix.translate(offsetX, 5.0f + offsetY, 0.0f);
        this.tmpMatrix.scale(modelScale, modelScale, modelScale);
        this.tmpMatrix.rotate(Vector3.X, 26.0f);
        this.tmpMatrix.scale(0.54f, 1.0f, 0.54f);
        ring.setUniformMatrix("u_mvp", this.tmpMatrix);
        ring.setUniformf("u_color", 0.01f, 0.07f, 0.09f, 0.86f);
        ring.setUniformf("u_ring", 0.0f);
        this.quadMesh.render(ring, 4);
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        this.tmpMatrix.setToOrtho(0.0f, targetSize, -depth, 720.0f + depth, -5000.0f, 5000.0f);
        this.tmpMatrix.translate(offsetX, offsetY, 0.0f);
        this.tmpMatrix.scale(modelScale, modelScale, modelScale);
        this.tmpMatrix.rotate(Vector3.X, 8.0f);
        this.tmpMatrix.rotate(Vector3.Y, yaw);
        float yawRad = 0.017453292f * yaw;
        ShaderProgram plain = this.unitShader;
        ShaderProgram morph = this.morphShader;
        // The first program is picked from the first asset's morphing flag, and an empty group
        // falls back to plain; the loop below re-begins and re-sets all uniforms only when an
        // asset needs the other program.
        ShaderProgram active = group.length > 0 ? group[0].morphing ? morph : plain : plain;
        active.begin();
        active.setUniformi("u_tex", 0);
        active.setUniformf("u_actor", 1.0f);
        active.setUniformf("u_fog", 0.0f);
        active.setUniformf("u_yaw", yawRad);
        active.setUniformMatrix("u_mvp", this.tmpMatrix);
        for (CachedAsset asset : group) {
            ShaderProgram program = asset.morphing ? morph : plain;
            if (program != active) {
                active = program;
                program.begin();
                program.setUniformi("u_tex", 0);
                active.setUniformf("u_actor", 1.0f);
                active.setUniformf("u_fog", 0.0f);
                active.setUniformf("u_yaw", yawRad);
                active.setUniformMatrix("u_mvp", this.tmpMatrix);
            }
            asset.render(plain, morph, this.frameCounter, clip, frameTime, this.streamed, this.detailLevel, 24);
        }
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    /**
     * Rectangular test around the camera target with margins: a 3804 by 2140 viewport accepts
     * points within 2402 units in x and 2633 in y.
     */
    public final boolean isInView(float x, float y) {
        return Math.abs(this.cameraX - x) < (this.camera.viewportWidth * 0.5f) + 500.0f && Math.abs(this.cameraY - y) < (this.camera.viewportHeight * 0.95f) + 600.0f;
    }

    /**
     * Frees the region's terrain and prop groups and resets the scene fields, but leaves
     * modelCache alone. mapScale returns to 0 so heightAt uses the world mapping until the next
     * load, and cameraInitialized is cleared so the next frame snaps to home.
     */
    public final void releaseModels() {
        if (this.activeModels != null) {
            for (CachedAsset asset : this.activeModels) {
                asset.dispose();
            }
        }
        this.activeModels = null;
        this.stageData = null;
        for (CachedAsset[] group : this.propCache.values()) {
            for (CachedAsset asset2 : group) {
                asset2.dispose();
            }
        }
        this.propCache.clear();
        this.sceneRegion = "";
        this.mapScale = 0;
        this.cameraInitialized = false;
    }
}
