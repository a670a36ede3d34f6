/*
 * Drives an automated capture-and-benchmark run one rendered frame at a time through onFrame. In
 * capture mode it walks the screens list, waits out waitFrames before each entry, then reads the
 * back buffer into a PNG under outputDir and records its file name. In measuring mode it drops
 * warm-up frames, then stores per-frame timings and counts into fixed arrays while scripting
 * camera moves on the BattleScreen. When sampling ends, writePerf turns the arrays into perf.json.
 * writeManifest lists the captured PNGs in manifest.json and exits the application, so it is the
 * last step of either path.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.Gdx;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import app.support.AppUtils;

/** 截图回归 + 性能基准: 逐场景截图, 再测帧耗时 */
public final class ScreenshotBenchmark {
  /**
   * Default screen keys; an instance works from the screens list passed to its constructor, and
   * only battle-mid, over and over-defeat get extra setup in onFrame.
   */
  public static final List SCREEN_NAMES =
      Collections.unmodifiableList(
          new ArrayList(
              Arrays.asList(
                  "gate",
                  "gate-auth",
                  "lobby",
                  "lobby-friends",
                  "heroes",
                  "modes",
                  "ranked",
                  "settings",
                  "battle",
                  "battle-mid",
                  "battle-shop",
                  "battle-score",
                  "battle-codex",
                  "battle-pause",
                  "over",
                  "over-defeat")));

  /**
   * File names of the PNGs written so far, in capture order; writeManifest lists exactly these.
   */
  public final ArrayList capturedNames = new ArrayList();
  public final Path outputDir;
  public final List screens;
  public final int frameCount;
  public final String label;
  /**
   * Sample arrays indexed by sampleCount and sized at least 1, so writePerf can always read index
   * 0 even when frameCount is 0.
   */
  public final double[] frameMs, simMs, arenaMs, hudMs;
  public final int[] payloadSizes, unitCounts;
  /**
   * Index of the next entry in screens to capture; capture is complete once it reaches
   * screens.size().
   */
  public int screenIndex;
  public int waitFrames; // 截图前还需等待的帧数
  /**
   * Cleared after each capture; this class never sets it.
   */
  public boolean busy;
  /**
   * While true, onFrame only records benchmark samples and captures nothing.
   */
  public boolean measuring;
  public boolean finished;
  /**
   * Frames dropped before timing starts; the GC and wall-clock baselines are taken on the frame it
   * falls to 0, so only a positive starting value takes them.
   */
  public int warmupFrames;
  public int sampleCount;
  public long gcCountStart, gcTimeStart;
  public long startNanos;
  /**
   * Must hold the start time of the current frame when onFrame runs, because dt is measured from
   * it.
   */
  public long frameStartNanos;
  /**
   * Per-frame section times and counts copied into the sample arrays on each measured frame; this
   * class only reads them.
   */
  public long simNanos, arenaNanos, hudNanos;
  public int payloadChars, unitCount;

  public ScreenshotBenchmark(
      Path outputDir, ArrayList screens, int frameCount, String label) {
    this.outputDir = outputDir;
    this.screens = screens;
    this.frameCount = frameCount;
    this.label = label;
    // At least one slot, so a frameCount of 0 still gives non-empty arrays.
    int cap = Math.max(1, frameCount);
    frameMs = new double[cap];
    simMs = new double[cap];
    arenaMs = new double[cap];
    hudMs = new double[cap];
    payloadSizes = new int[cap];
    unitCounts = new int[cap];
    try {
      // A failure is rethrown unchecked, so the run stops before any frame is processed.
      Files.createDirectories(outputDir);
    } catch (Exception e) {
      throw new IllegalStateException("无法创建截图目录: " + outputDir, e);
    }
  }

  public static double mean(double[] a) {
    double s = 0;
    for (double v : a) s += v;
    // An empty array gives 0 rather than NaN because the divisor is at least 1.
    return s / Math.max(1, a.length);
  }

  public static double percentile(double[] sorted, double p) {
    // Nearest-rank index ceil(n*p)-1, clamped to the array: 100 samples at p=0.95 give index 94,
    // and 10 samples at p=0.99 give ceil(9.9)-1 = 9, the maximum.
    int i = Math.min(sorted.length - 1, Math.max(0, (int) Math.ceil(sorted.length * p) - 1));
    return sorted[i];
  }

  public static long gcCount() {
    long n = 0;
    for (GarbageCollectorMXBean g : ManagementFactory.getGarbageCollectorMXBeans()) {
      long c = g.getCollectionCount();
      // Negative counts, which a collector reports when the value is unavailable, are skipped so
      // they cannot lower the total.
      if (c > 0) n += c;
    }
    return n;
  }

  public static long gcTimeMs() {
    long t = 0;
    for (GarbageCollectorMXBean g : ManagementFactory.getGarbageCollectorMXBeans()) {
      long ms = g.getCollectionTime();
      if (ms > 0) t += ms;
    }
    return t;
  }

  public final void onFrame(BattleScreen game) {
    long frameEnd = System.nanoTime();
    // Milliseconds since frameStartNanos; for example, 16_666_667 ns gives 16.667 ms.
    double dt = (frameEnd - frameStartNanos) / 1_000_000.0;
    if (measuring) {
      // Warm-up frames are not recorded, and the baselines are set when warm-up ends, so the GC
      // and wall-time figures cover only the sampled frames.
      if (warmupFrames > 0) {
        warmupFrames--;
        if (warmupFrames == 0) {
          gcCountStart = gcCount();
          gcTimeStart = gcTimeMs();
          startNanos = System.nanoTime();
        }
        return;
      }
      if (sampleCount < frameCount) {
        frameMs[sampleCount] = dt;
        simMs[sampleCount] = simNanos / 1_000_000.0;
        arenaMs[sampleCount] = arenaNanos / 1_000_000.0;
        hudMs[sampleCount] = hudNanos / 1_000_000.0;
        payloadSizes[sampleCount] = payloadChars;
        unitCounts[sampleCount] = unitCount;
        sampleCount++;
        // Camera actions at fixed sample counts put a move request, a direct camera move and a
        // reset inside the measured window; runs with fewer samples stop before the later steps.
        if (sampleCount == 15) {
          game.cameraX2 = 7435.0f;
          game.cameraY2 = 7435.0f;
          game.reportAction(0, "move");
        } else if (sampleCount == 60 && game.battleView != null) {
          game.battleView.moveCameraTo(7435.0f, 7435.0f);
        } else if (sampleCount == 120 && game.battleView != null) {
          game.battleView.cameraUntouched = true;
          game.battleView.resetCamera();
        }
      }
      // Reached on the same frame that stores the last sample; writeManifest exits the
      // application, so perf.json has to be written first.
      if (sampleCount >= frameCount) {
        measuring = false;
        finished = true;
        long elapsedNanos = System.nanoTime() - startNanos;
        writePerf(elapsedNanos);
        writeManifest();
      }
      return;
    }
    if (screenIndex >= screens.size()) {
      // When a benchmark frame count is set, the manifest and the exit wait until measuring has
      // finished.
      if (frameCount > 0 && !finished) return;
      writeManifest();
      return;
    }
    // Screen setup runs when the count reaches 2, which leaves the remaining wait frames to render
    // the change before the capture frame.
    if (waitFrames > 0) {
      waitFrames--;
      String name = (String) screens.get(screenIndex);
      if (waitFrames == 2 && "battle-mid".equals(name) && game.battleView != null) {
        game.battleView.moveCameraTo(7435.0f, 7435.0f);
        return;
      }
      if (waitFrames == 2 && "over".equals(name)) {
        game.exitBattle("胜利");
      } else if (waitFrames == 2 && "over-defeat".equals(name)) {
        game.exitBattle("战败");
      }
      return;
    }
    String name = (String) screens.get(screenIndex);
    int glErr = Gdx.gl.glGetError();
    // A pending GL error is written to error.txt, but the capture still goes ahead.
    if (glErr != 0) writeError("OpenGL error " + glErr + " on screen " + name);
    String filename = AppUtils.appendTwo("exe-", name, ".png");
    Path out = outputDir.resolve(filename);
    int w = Gdx.graphics.getBackBufferWidth();
    int h = Gdx.graphics.getBackBufferHeight();
    // Read-back rows are packed with no padding between them.
    Gdx.gl.glPixelStorei(Gdx.gl.GL_PACK_ALIGNMENT, 1);
    Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
    ByteBuffer pixels = pixmap.getPixels();
    Gdx.gl.glReadPixels(
        0, 0, w, h, Gdx.gl.GL_RGBA, Gdx.gl.GL_UNSIGNED_BYTE, pixels);
    // GL rows come bottom-up: the PNG is written flipped so it stands the right way up.
    PixmapIO.writePNG(Gdx.files.absolute(out.toAbsolutePath().toString()), pixmap, java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
    pixmap.dispose();
    // The name is recorded and the index advanced only after the PNG write returns, so a throwing
    // write leaves the screen out of the manifest.
    capturedNames.add("exe-" + name + ".png");
    screenIndex++;
    busy = false;
    if (screenIndex >= screens.size()) {
      // On the last capture, the manifest is written now unless a benchmark is still pending;
      // otherwise the measuring path writes it when done.
      if (frameCount <= 0 || finished) writeManifest();
    }
  }

  public final void writeManifest() {
    StringBuilder sb = new StringBuilder();
    sb.append("{\n");
    sb.append("  \"ok\": true,\n");
    sb.append("  \"width\": ").append(Gdx.graphics.getBackBufferWidth()).append(",\n");
    sb.append("  \"height\": ").append(Gdx.graphics.getBackBufferHeight()).append(",\n");
    sb.append("  \"screens\": [");
    for (int i = 0; i < capturedNames.size(); i++) {
      if (i > 0) sb.append(", ");
      sb.append("\"").append(capturedNames.get(i)).append("\"");
    }
    sb.append("]\n");
    sb.append("}\n");
    // Write failures are ignored, and the application exits either way.
    try {
      Files.writeString(outputDir.resolve("manifest.json"), sb.toString(), StandardCharsets.UTF_8);
    } catch (Exception ignored) {
    }
    Gdx.app.exit();
  }

  public final void writeError(String message) {
    try {
      // Each call replaces error.txt, so only the latest message remains.
      Files.writeString(outputDir.resolve("error.txt"), message + "\n", StandardCharsets.UTF_8);
    } catch (Exception ignored) {
    }
  }

  public final void writePerf(long elapsedNanos) {
    // Only recorded samples are used; with none, n is 1 and the statistics come from the
    // zero-filled first slot.
    int n = Math.max(1, sampleCount);
    // Sorting copies keeps the original arrays in frame order.
    double[] sortedFrame = Arrays.copyOf(frameMs, n);
    double[] sortedSim = Arrays.copyOf(simMs, n);
    double[] sortedArena = Arrays.copyOf(arenaMs, n);
    double[] sortedHud = Arrays.copyOf(hudMs, n);
    Arrays.sort(sortedFrame);
    Arrays.sort(sortedSim);
    Arrays.sort(sortedArena);
    Arrays.sort(sortedHud);
    double f_avg = mean(sortedFrame), s_avg = mean(sortedSim);
    double a_avg = mean(sortedArena), h_avg = mean(sortedHud);
    double f_p50 = percentile(sortedFrame, 0.5);
    double f_p95 = percentile(sortedFrame, 0.95);
    double f_p99 = percentile(sortedFrame, 0.99);
    double f_max = sortedFrame[n - 1];
    // Wall time is floored at 1 ms to avoid dividing by zero; 600 samples over 10 s give avgFps
    // 60.
    double wallSec = Math.max(0.001, elapsedNanos / 1_000_000_000.0);
    double avgFps = n / wallSec;
    // The 1% low is the rate at the 99th-percentile frame time, so a p99 of 20 ms gives 50 fps; a
    // near-zero p99 falls back to avgFps.
    double onePercentLow = f_p99 > 0.001 ? 1000.0 / f_p99 : avgFps;
    long payloadChars0 = 0, units0 = 0;
    for (int i = 0; i < n; i++) {
      payloadChars0 += payloadSizes[i];
      units0 += unitCounts[i];
    }
    // Integer division truncates the average.
    long avgPayload = payloadChars0 / n;
    double avgUnits = units0 / (double) n;
    Runtime rt = Runtime.getRuntime();
    // Heap figures are a snapshot taken at report time, not a peak over the run.
    double heapMb = (rt.totalMemory() - rt.freeMemory()) / (1024.0 * 1024.0);
    double heapMaxMb = rt.maxMemory() / (1024.0 * 1024.0);
    // GC deltas measured since the end of warm-up.
    long gcEvents = gcCount() - gcCountStart;
    long gcMs = gcTimeMs() - gcTimeStart;
    // Double quotes in the renderer name are swapped for apostrophes below so they cannot close
    // the JSON string, and a null renderer becomes empty.
    String renderer = Gdx.gl.glGetString(Gdx.gl.GL_RENDERER);
    // Locale.ROOT keeps a decimal point in every locale, so the numbers stay valid JSON.
    String json =
        String.format(
            Locale.ROOT,
            "{\n"
                + "  \"width\": %d,\n"
                + "  \"height\": %d,\n"
                + "  \"renderer\": \"%s\",\n"
                + "  \"frames\": %d,\n"
                + "  \"wallSec\": %.3f,\n"
                + "  \"avgFps\": %.1f,\n"
                + "  \"onePercentLowFps\": %.1f,\n"
                + "  \"frameMs\": {\"avg\": %.3f, \"p50\": %.3f, \"p95\": %.3f, \"p99\": %.3f, \"max\": %.3f},\n"
                + "  \"simMs\": {\"avg\": %.3f, \"p95\": %.3f, \"max\": %.3f},\n"
                + "  \"arenaMs\": {\"avg\": %.3f, \"p95\": %.3f, \"max\": %.3f},\n"
                + "  \"hudMs\": {\"avg\": %.3f, \"p95\": %.3f, \"max\": %.3f},\n"
                + "  \"avgPayloadChars\": %d,\n"
                + "  \"avgUnits\": %.1f,\n"
                + "  \"heapUsedMb\": %.1f,\n"
                + "  \"heapMaxMb\": %.1f,\n"
                + "  \"gcCount\": %d,\n"
                + "  \"gcPauseMs\": %d\n"
                + "}\n",
            Gdx.graphics.getBackBufferWidth(),
            Gdx.graphics.getBackBufferHeight(),
            renderer != null ? renderer.replace("\"", "'") : "",
            n,
            wallSec,
            avgFps,
            onePercentLow,
            f_avg,
            f_p50,
            f_p95,
            f_p99,
            f_max,
            s_avg,
            percentile(sortedSim, 0.95),
            sortedSim[n - 1],
            a_avg,
            percentile(sortedArena, 0.95),
            sortedArena[n - 1],
            h_avg,
            percentile(sortedHud, 0.95),
            sortedHud[n - 1],
            avgPayload,
            avgUnits,
            heapMb,
            heapMaxMb,
            gcEvents,
            gcMs);
    // A failed perf.json write is reported through error.txt instead of being thrown.
    try {
      Files.writeString(outputDir.resolve("perf.json"), json, StandardCharsets.UTF_8);
    } catch (Exception e) {
      writeError("Failed writing perf.json: " + e.getMessage());
    }
  }

}
