/*
 * STAND-IN FOR THE GAME SERVICE. This is not the game's server: it is a plain local substitute so
 * the client's online jobs can run on this machine. It keeps everything in memory, answers from the
 * state that requests build, and listens on 127.0.0.1 only. The client reaches it through the
 * game-service origin http://127.0.0.1:PORT (HTTP API under /api/v1/, WebSockets /ws/lobby,
 * /ws/battle and /ws/world, see Lobby.java). Start:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.GameService -Dexec.args="8080"
 * Options after the port: --access-ttl SECONDS (900), --start-level N (1), --guest-minutes N
 * (daily play limit for guests, 0 = none). Operator calls with no client behind them (a local
 * stand-in has no staff or WeChat side): POST /api/v1/staff/feedback/<id> {text, status},
 * POST /api/v1/staff/announcements {title, body, regionId}, POST /api/v1/ads/watch {placementId}.
 */
package stubs;

import static stubs.Json.a;
import static stubs.Json.o;

import com.badlogic.gdx.utils.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class GameService implements AutoCloseable {

  /** A failed call: the client reads {"ok":false,"code":code}. */
  static final class Fail extends RuntimeException {
    final int code;
    Fail(int code) {
      super(null, null, false, false);
      this.code = code;
    }
  }

  // ------------------------------------------------------------------ state
  static final class Account {
    String id, username = "", pwHash = "", guestToken = "", recoveryHash = "", lastRegion = "";
    boolean guest, wechatLinked;
    int level;
    long exp;
    final Map<String, Long> bal = new LinkedHashMap<>();
    final Set<String> heroes = new LinkedHashSet<>(), skins = new LinkedHashSet<>();
    final Map<String, Long> trials = new HashMap<>();
    final Map<String, Integer> items = new LinkedHashMap<>();
    final List<Map<String, Object>> runePages = new ArrayList<>();
    int activeRune;
    final Map<String, Integer> insc = new LinkedHashMap<>();
    long dust = 120;
    long checkDay = -1, statDay = -1, tokens;
    int streak, matchesToday, winsToday, buysToday, usesToday;
    final Set<String> claimedToday = new HashSet<>();
    final Map<String, Integer> adWatched = new HashMap<>();
    final Map<String, Long> adLastAt = new HashMap<>();
    int adTotal;
    final Set<Integer> adClaimed = new HashSet<>();
    String lastMatchId = "";
    long playDay = -1, playedSec, lastBeat;
    final Set<String> requestIds = new HashSet<>();
  }

  static final class Role {
    String id, name, regionId, sectId = "";
    Account acc;
    final Set<String> friends = new LinkedHashSet<>();
    final Map<String, String> requests = new LinkedHashMap<>();
    long lastSeen, sectCheckDay = -1;
    int contribution, rankPoints, rankGames, rankWins, mailSeq;
    final Set<String> claimedMilestones = new HashSet<>();
    final List<Map<String, Object>> mails = new ArrayList<>();
    final List<Map<String, Object>> history = new ArrayList<>();
    final List<Map<String, Object>> cases = new ArrayList<>();
  }

  static final class Session {
    Account acc;
    String access, refresh, revoked = "";
    long accessExp, rotatedAt;
  }

  static final class Sect {
    String id, nameZh, leaderRoleId, regionId, announcement;
    final List<String> members = new ArrayList<>();
  }

  static final class Ticket {
    String id, owner, requestId, category, content, matchId, contact, status = "pending";
    int revision = 1, rating;
    long createdAt;
    final List<Map<String, Object>> messages = new ArrayList<>();
  }

  /** A battle on /ws/battle: who plays it, and what the host's state packets said. */
  static final class Match {
    String id, kind, queueMode, modeId, mapMode, ruleset, aiTier = "normal", regionId, title;
    long createdAt, emptySince, endedAt;
    final Map<String, String> heroOf = new LinkedHashMap<>();
    final Map<String, String> teamOf = new LinkedHashMap<>();
    final Map<String, List<String>> spellsOf = new HashMap<>();
    /** The AI seats: {team, heroId}. */
    final List<String[]> bots = new ArrayList<>();
    final Set<Object> conns = new HashSet<>();
    int spectators, frames;
    double time;
    boolean ended, joinedAny;
    String winner = "";
    JsonValue scoreboard;
    final Map<String, Long> unitOfNonce = new HashMap<>();
    final Map<String, String> roleOfNonce = new HashMap<>();
  }

  static final String[] TIERS = {"炼气", "筑基", "金丹", "元婴", "化神", "炼虚", "合体", "大乘", "渡劫", "凌霄仙尊"};
  static final String[] DIVISIONS = {"三", "二", "一"};
  static final String[] MILESTONES = {"season_g5:5:100", "season_g15:15:200", "season_g30:30:400"};
  static final String[][] PLACEMENTS = {
    {"daily_gold_supply", "5", "spirit_stone", "100"}, {"daily_diamond_supply", "3", "jade", "10"},
    {"daily_coupon_welfare", "2", "coupon", "5"}, {"hero_trial_unlock", "1", "hero_trial_pk_jianxian", "1"},
    {"daily_fragment_box", "2", "hero_fragment", "1"}, {"match_double_reward", "3", "spirit_stone", "50"}};
  static final int[][] AD_MILESTONES = {{3, 100}, {6, 20}, {10, 10}};
  static final String[] INSCRIPTIONS = {"attack", "defense", "utility"};
  static final String[] CURRENCIES = {"spirit_stone", "jade", "coupon"};

  final long accessTtlMs;
  final int startLevel;
  final int guestMinutes;
  final SecureRandom random = new SecureRandom();
  final List<String[]> regions = new ArrayList<>();
  final List<String> roster = new ArrayList<>();
  final Map<String, Account> accounts = new LinkedHashMap<>();
  final Map<String, Account> byName = new HashMap<>(), byGuest = new HashMap<>();
  final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>(), retired = new HashMap<>(), retiredAccess = new HashMap<>();
  final Map<String, Object[]> transferCodes = new HashMap<>();
  final Map<String, Role> roles = new LinkedHashMap<>();
  final Map<String, Sect> sects = new LinkedHashMap<>();
  final Map<String, List<Map<String, Object>>> chat = new HashMap<>();
  final List<Ticket> tickets = new ArrayList<>();
  final List<Map<String, Object>> announcements = new ArrayList<>();
  final Map<String, Match> matches = new LinkedHashMap<>();
  int seq = 1000;

  final HttpServer http;
  final Lobby lobby;
  final Front front;
  final ExecutorService httpPool = Executors.newFixedThreadPool(8);
  final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "game-service-tick");
    t.setDaemon(true);
    return t;
  });

  public GameService(int port, long accessTtlSeconds, int startLevel, int guestMinutes) throws Exception {
    this.accessTtlMs = accessTtlSeconds * 1000L;
    this.startLevel = startLevel;
    this.guestMinutes = guestMinutes;
    loadRegionsAndRoster();
    announcements.add(o("title", "本地服务已开启", "body", "服务开启于 " + stamp(System.currentTimeMillis()) + "，大区："
        + String.join("、", regions.stream().map(r -> r[1]).toList()), "regionId", ""));
    http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 64);
    http.createContext("/", this::handle);
    http.setExecutor(httpPool);
    http.start();
    lobby = new Lobby(this);
    lobby.startAndWait();
    front = new Front(port, http.getAddress().getPort(), lobby.getPort());
    ticker.scheduleAtFixedRate(() -> {
      try {
        lobby.tick();
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }, 250, 250, TimeUnit.MILLISECONDS);
  }

  public GameService(int port) throws Exception {
    this(port, 900, 1, 0);
  }

  public int port() {
    return front.port();
  }

  public String origin() {
    return "http://127.0.0.1:" + port();
  }

  @Override
  public void close() {
    ticker.shutdownNow();
    front.close();
    lobby.closer.shutdownNow();
    try {
      lobby.stop(500);
    } catch (InterruptedException ignored) {
      Thread.currentThread().interrupt();
    }
    http.stop(0);
    httpPool.shutdownNow();
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    long ttl = 900;
    int level = 1, guest = 0;
    for (int i = 1; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "--access-ttl" -> ttl = Long.parseLong(args[i + 1]);
        case "--start-level" -> level = Integer.parseInt(args[i + 1]);
        case "--guest-minutes" -> guest = Integer.parseInt(args[i + 1]);
        default -> throw new IllegalArgumentException("unknown option " + args[i]);
      }
    }
    GameService svc = new GameService(port, ttl, level, guest);
    System.out.println("Game service stand-in on " + svc.origin() + " (regions " + svc.regions.stream().map(r -> r[0]).toList() + ")");
    Thread.currentThread().join();
  }

  private void loadRegionsAndRoster() {
    // The client's own data files, when present on the classpath, give the region ids and roster.
    JsonValue r = readResource("/regions.json");
    if (r != null && r.isArray()) for (JsonValue x = r.child; x != null; x = x.next) regions.add(new String[] {x.getString("id", ""), x.getString("name", x.getString("id", ""))});
    if (regions.isEmpty()) {
      regions.add(new String[] {"kunlun_1", "昆仑一区"});
      regions.add(new String[] {"penglai_1", "蓬莱一区"});
    }
    JsonValue h = readResource("/heroes.json");
    if (h != null && h.isObject()) for (JsonValue x = h.child; x != null; x = x.next) roster.add(x.name);
    if (roster.isEmpty()) roster.addAll(List.of("pk_jianxian", "vagner", "lyra", "qingluan", "xuanwu", "yueying", "leiting", "baize", "zhuque", "tieshan"));
  }

  private static JsonValue readResource(String name) {
    try (InputStream in = GameService.class.getResourceAsStream(name)) {
      if (in == null) return null;
      return new com.badlogic.gdx.utils.JsonReader().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException | RuntimeException e) {
      return null;
    }
  }

  // ------------------------------------------------------------------ helpers
  static long now() {
    return System.currentTimeMillis();
  }

  static long today() {
    return LocalDate.now().toEpochDay();
  }

  static String stamp(long ms) {
    return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), java.time.ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
  }

  String hex(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  String digits(int n) {
    StringBuilder sb = new StringBuilder();
    sb.append(1 + random.nextInt(9));
    while (sb.length() < n) sb.append(random.nextInt(10));
    return sb.toString();
  }

  static String hash(String s) {
    try {
      byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte x : d) sb.append(String.format("%02x", x));
      return sb.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  static void require(boolean ok, int code) {
    if (!ok) throw new Fail(code);
  }

  boolean knownRegion(String id) {
    for (String[] r : regions) if (r[0].equals(id)) return true;
    return false;
  }

  String regionName(String id) {
    for (String[] r : regions) if (r[0].equals(id)) return r[1];
    return id;
  }

  /** Daily counters start over on a new day. */
  static void roll(Account a) {
    long d = today();
    if (a.statDay != d) {
      a.statDay = d;
      a.matchesToday = a.winsToday = a.buysToday = a.usesToday = 0;
      a.claimedToday.clear();
      a.adWatched.clear();
      a.adTotal = 0;
      a.adClaimed.clear();
    }
  }

  boolean owns(Account a, String heroId) {
    Long trial = a.trials.get(heroId);
    return a.heroes.contains(heroId) || weeklyFree().contains(heroId) || trial != null && trial > now();
  }

  List<String> weeklyFree() {
    List<String> free = new ArrayList<>();
    long week = today() / 7;
    for (int i = 0; i < 2 && roster.size() > 3; i++) free.add(roster.get(3 + (int) ((week * 2 + i) % (roster.size() - 3))));
    return free;
  }

  void grant(Account a, String what, long amount) {
    if (a.bal.containsKey(what)) a.bal.merge(what, amount, Long::sum);
    else if (what.equals("exp")) addExp(a, amount);
    else if (what.equals("dust")) a.dust += amount;
    else a.items.merge(what, (int) amount, Integer::sum);
  }

  static void addExp(Account a, long exp) {
    a.exp += exp;
    while (a.exp >= 100L * a.level) {
      a.exp -= 100L * a.level;
      a.level++;
    }
  }

  // ------------------------------------------------------------------ accounts and sessions
  Account newAccount(boolean guest) {
    Account a = new Account();
    a.id = "A" + (++seq);
    a.guest = guest;
    a.level = startLevel;
    a.bal.put("spirit_stone", 2000L);
    a.bal.put("jade", 100L);
    a.bal.put("coupon", 0L);
    for (int i = 0; i < Math.min(3, roster.size()); i++) a.heroes.add(roster.get(i));
    a.items.put("stone_pouch", 2);
    a.items.put("exp_card", 1);
    a.runePages.add(o("name", "命符页一", "keystone", "k_conqueror", "primary", "precision", "secondary", "resolve"));
    a.runePages.add(o("name", "命符页二", "keystone", "k_electrocute", "primary", "domination", "secondary", "sorcery"));
    for (String g : INSCRIPTIONS) a.insc.put(g, 0);
    accounts.put(a.id, a);
    return a;
  }

  Role role(Account a, String regionId) {
    for (Role r : roles.values()) if (r.acc == a && r.regionId.equals(regionId)) return r;
    Role r = new Role();
    r.id = "R" + (++seq);
    r.acc = a;
    r.regionId = regionId;
    r.name = !a.username.isEmpty() ? a.username : "游客" + a.id.substring(Math.max(0, a.id.length() - 4));
    roles.put(r.id, r);
    mail(r, "欢迎来到" + regionName(regionId), "初入仙途，奉上灵石一袋。", List.of(o("currency", "spirit_stone", "amount", 300)));
    return r;
  }

  void mail(Role r, String title, String body, List<Map<String, Object>> attachments) {
    r.mails.add(0, o("mailId", "M" + (++r.mailSeq), "title", title, "body", body, "read", false,
        "claimed", attachments.isEmpty(), "attachments", new ArrayList<>(attachments), "sentAt", stamp(now())));
  }

  /** The role of the region the account is in now (the first region until one is entered). */
  Role current(Account a) {
    if (a.lastRegion.isEmpty()) a.lastRegion = regions.get(0)[0];
    return role(a, a.lastRegion);
  }

  Role region(Account a, Map<String, String> q) {
    String id = q.getOrDefault("regionId", "");
    if (id.isEmpty()) return current(a);
    require(knownRegion(id), 11018);
    return role(a, id);
  }

  Map<String, Object> signIn(Account a, boolean kickOthers, String guestToken) {
    if (kickOthers) {
      for (Session s : new ArrayList<>(byAccess.values())) if (s.acc == a) revoke(s, "other_device_login");
    }
    Session s = new Session();
    s.acc = a;
    issue(s);
    Map<String, Object> out = o("accountId", a.id, "accessToken", s.access, "refreshToken", s.refresh, "accessExpiresIn", accessTtlMs / 1000);
    if (guestToken != null) out.put("guestToken", guestToken);
    return out;
  }

  void issue(Session s) {
    s.rotatedAt = now();
    s.access = "at_" + hex(16);
    s.refresh = hex(24);
    s.accessExp = now() + accessTtlMs;
    byAccess.put(s.access, s);
    byRefresh.put(s.refresh, s);
  }

  /** Ends a session: its tokens answer 11013 from now on and its sockets are kicked. */
  void revoke(Session s, String reason) {
    s.revoked = reason;
    lobby.kick(s, reason);
  }

  Session auth(String bearer) {
    Session s = byAccess.get(bearer);
    if (s == null && retiredAccess.containsKey(bearer)) {
      // An access token replaced by a refresh counts as expired, so the caller refreshes too.
      require(retiredAccess.get(bearer).revoked.isEmpty(), 11013);
      throw new Fail(11003);
    }
    require(s != null, 11002);
    require(s.revoked.isEmpty(), 11013);
    require(s.accessExp > now(), 11003);
    return s;
  }

  /** For sockets: the live session of a token, or null. */
  Session liveSession(String token) {
    Session s = byAccess.get(token);
    return s == null || !s.revoked.isEmpty() || s.accessExp <= now() ? null : s;
  }

  static boolean validName(String n) {
    return n.matches("[A-Za-z0-9_]{4,20}");
  }

  static boolean validPassword(String p) {
    return p.length() >= 8 && p.length() <= 64 && p.matches(".*[A-Za-z].*") && p.matches(".*[0-9].*");
  }

  void setPassword(Account a, String pw) {
    a.pwHash = hash(a.id + ":" + pw);
  }

  boolean checkPassword(Account a, String pw) {
    return !a.pwHash.isEmpty() && a.pwHash.equals(hash(a.id + ":" + pw));
  }

  // ------------------------------------------------------------------ HTTP
  private void handle(HttpExchange ex) throws IOException {
    String method = ex.getRequestMethod();
    String raw = ex.getRequestURI().getRawPath();
    Map<String, String> q = new HashMap<>();
    String query = ex.getRequestURI().getRawQuery();
    if (query != null) for (String kv : query.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
    }
    String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    int status = 200;
    String reply;
    if (!raw.startsWith("/api/v1/")) {
      status = 404;
      reply = Json.write(o("ok", false, "code", 10001));
    } else {
      String path = raw.substring(8);
      try {
        Object result;
        synchronized (this) {
          result = route(method, path, q, Json.parse(text), text, bearer);
        }
        if (result instanceof String s) {
          reply = s;
        } else {
          @SuppressWarnings("unchecked")
          Map<String, Object> m = result == null ? new LinkedHashMap<>() : (Map<String, Object>) result;
          Map<String, Object> out = o("ok", true);
          out.putAll(m);
          reply = Json.write(out);
        }
      } catch (Fail f) {
        status = f.code >= 11001 && f.code <= 11003 || f.code == 11013 ? 401 : f.code == 10001 ? 404 : 400;
        reply = Json.write(o("ok", false, "code", f.code));
      } catch (RuntimeException e) {
        e.printStackTrace();
        status = 500;
        reply = Json.write(o("ok", false, "code", 10000));
      }
    }
    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.getResponseHeaders().set("Connection", "close");
    ex.sendResponseHeaders(status, bytes.length);
    ex.getResponseBody().write(bytes);
    ex.close();
  }

  Object route(String method, String path, Map<String, String> q, JsonValue b, String text, String bearer) {
    // Calls without a bearer token.
    switch (path) {
      case "auth/login" -> {
        Account a = byName.get(Json.str(b, "username").toLowerCase());
        require(a != null && checkPassword(a, Json.str(b, "password")), 11007);
        return signIn(a, true, null);
      }
      case "auth/register" -> {
        String name = Json.str(b, "username"), pw = Json.str(b, "password");
        require(validName(name), 11005);
        require(validPassword(pw), 11006);
        require(!byName.containsKey(name.toLowerCase()), 11004);
        Account a = newAccount(false);
        a.username = name;
        setPassword(a, pw);
        byName.put(name.toLowerCase(), a);
        return signIn(a, true, null);
      }
      case "auth/guest" -> {
        String token = Json.str(b, "guestToken");
        if (!token.isEmpty()) {
          Account a = byGuest.get(token);
          require(a != null && a.guest, 11007);
          return signIn(a, true, null);
        }
        Account a = newAccount(true);
        a.guestToken = hex(32);
        byGuest.put(a.guestToken, a);
        return signIn(a, true, a.guestToken);
      }
      case "auth/transfer" -> {
        Object[] code = transferCodes.remove(Json.str(b, "transferCode").replaceAll("\\s", ""));
        require(code != null && (long) code[1] > now(), 11022);
        Account a = (Account) code[0];
        // A WeChat bind code is redeemed by the mini-game side: the account is linked from then on.
        if ((boolean) code[2]) a.wechatLinked = true;
        return signIn(a, true, null);
      }
      case "auth/refresh" -> {
        String token = Json.str(b, "refreshToken");
        Session old = retired.get(token);
        if (old != null) {
          // Two refreshes racing on one device: within 30 s of the rotation the old token gets the
          // session's current tokens. Later, a rotated token used again means the session was
          // copied, and it ends.
          require(old.revoked.isEmpty(), 11013);
          if (now() - old.rotatedAt < 30_000L) {
            return o("accountId", old.acc.id, "accessToken", old.access, "refreshToken", old.refresh, "accessExpiresIn", (old.accessExp - now()) / 1000);
          }
          revoke(old, "reuse_detected");
          throw new Fail(11013);
        }
        Session s = byRefresh.get(token);
        require(s != null, 11002);
        require(s.revoked.isEmpty(), 11013);
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
        retired.put(s.refresh, s);
        retiredAccess.put(s.access, s);
        issue(s);
        return o("accountId", s.acc.id, "accessToken", s.access, "refreshToken", s.refresh, "accessExpiresIn", accessTtlMs / 1000);
      }
      case "auth/recover" -> {
        Account a = byName.get(Json.str(b, "username").toLowerCase());
        require(a != null && !a.recoveryHash.isEmpty() && a.recoveryHash.equals(hash(a.id + "#" + Json.str(b, "recoveryKey").replaceAll("[\\s-]", ""))), 11024);
        String pw = Json.str(b, "newPassword");
        require(validPassword(pw), 11006);
        setPassword(a, pw);
        for (Session s : new ArrayList<>(byAccess.values())) if (s.acc == a && s.revoked.isEmpty()) revoke(s, "password_changed");
        return null;
      }
      case "announcements" -> {
        String region = q.getOrDefault("regionId", "");
        List<Object> list = new ArrayList<>();
        for (int i = announcements.size() - 1; i >= 0; i--) {
          Map<String, Object> n = announcements.get(i);
          if (((String) n.get("regionId")).isEmpty() || n.get("regionId").equals(region)) list.add(o("title", n.get("title"), "body", n.get("body")));
        }
        return o("announcements", list);
      }
      default -> { }
    }
    if (path.startsWith("staff/")) return staff(path.substring(6), b);
    Session s = auth(bearer);
    Account a = s.acc;
    roll(a);
    if (path.matches("(stage|world)/.*")) return scene(a, path, method, text);
    if (path.startsWith("mails/")) return mailAction(a, path);
    if (path.startsWith("feedback")) return Feedback.route(this, a, path, q, b);
    return switch (path) {
      case "auth/logout" -> {
        revoke(s, "logout");
        transferCodes.values().removeIf(c -> c[0] == a);
        yield null;
      }
      case "account/me" -> o("account", o("accountId", a.id, "username", a.username, "isGuest", a.guest, "wechatLinked", a.wechatLinked,
          "level", a.level, "hasRecoveryKey", !a.recoveryHash.isEmpty()));
      case "account/upgrade" -> {
        require(a.guest, 11021);
        String name = Json.str(b, "username"), pw = Json.str(b, "password");
        require(validName(name), 11005);
        require(validPassword(pw), 11006);
        require(!byName.containsKey(name.toLowerCase()), 11004);
        a.guest = false;
        a.username = name;
        setPassword(a, pw);
        byName.put(name.toLowerCase(), a);
        byGuest.remove(a.guestToken);
        a.guestToken = "";
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
        retired.put(s.refresh, s);
        retiredAccess.put(s.access, s);
        issue(s);
        yield o("accountId", a.id, "accessToken", s.access, "refreshToken", s.refresh, "accessExpiresIn", accessTtlMs / 1000);
      }
      case "account/password" -> {
        require(checkPassword(a, Json.str(b, "oldPassword")), 11007);
        String pw = Json.str(b, "newPassword");
        require(validPassword(pw), 11006);
        setPassword(a, pw);
        for (Session x : new ArrayList<>(byAccess.values())) if (x.acc == a && x.revoked.isEmpty()) revoke(x, "password_changed");
        yield null;
      }
      case "account/recovery" -> {
        require(!a.guest, 10002);
        require(checkPassword(a, Json.str(b, "password")), 11007);
        String key = hex(16);
        a.recoveryHash = hash(a.id + "#" + key);
        yield o("recoveryKey", key);
      }
      case "account/transfer" -> {
        boolean wechat = Json.bool(b, "linkWechat", false);
        String pw = Json.str(b, "password");
        // Binding WeChat asks an account's password; a plain transfer code does not.
        if (wechat && !a.guest) require(checkPassword(a, pw), 11007);
        if (wechat) require(!a.wechatLinked, 11020);
        transferCodes.values().removeIf(c -> c[0] == a);
        String code;
        do code = digits(8); while (transferCodes.containsKey(code));
        transferCodes.put(code, new Object[] {a, now() + 300_000L, wechat});
        yield o("transferCode", code, "expiresIn", 300);
      }
      case "roles/resume" -> {
        Role r = current(a);
        yield o("role", roleJson(r));
      }
      case "roles" -> {
        List<Object> list = new ArrayList<>();
        for (String[] reg : regions) list.add(roleJson(role(a, reg[0])));
        yield o("roles", list);
      }
      case "presence/heartbeat" -> heartbeat(a, b);
      case "assets" -> assets(a);
      case "modes" -> {
        boolean blocked = blocked(a);
        List<Object> list = new ArrayList<>();
        for (String id : List.of("ranked_5v5", "ranked_3v3", "ranked_1v1")) {
          String reason = blocked ? "ANTI_ADDICTION_BLOCKED" : a.level < 15 ? "LEVEL_TOO_LOW" : "";
          list.add(o("id", id, "minLevel", 15, "eligible", reason.isEmpty(), "ineligibleReason", reason));
        }
        yield o("playerLevel", a.level, "modes", list);
      }
      case "battle/active" -> {
        Match m = activeMatch(current(a));
        yield o("match", m == null ? null : matchJson(m, current(a)));
      }
      case "battle/practice" -> practice(a, b);
      case "history" -> {
        Role r = current(a);
        int limit = (int) Math.max(1, Math.min(50, parseLong(q.get("limit"), 20)));
        yield o("items", new ArrayList<>(r.history.subList(0, Math.min(limit, r.history.size()))));
      }
      case "rank/me" -> o("rank", rankJson(region(a, q)));
      case "rank/leaderboard" -> leaderboard(region(a, q), (int) Math.max(1, Math.min(100, parseLong(q.get("limit"), 30))));
      case "rank/milestones" -> {
        Role r = region(a, q);
        List<Object> list = new ArrayList<>();
        for (String m : MILESTONES) {
          String[] p = m.split(":");
          list.add(o("id", p[0], "gamesRequired", Integer.parseInt(p[1]), "labelZh", "本赛季排位 " + p[1] + " 场",
              "rewardSpiritStones", Integer.parseInt(p[2]), "claimed", r.claimedMilestones.contains(p[0]), "reached", r.rankGames >= Integer.parseInt(p[1])));
        }
        yield o("milestones", list);
      }
      case "rank/milestones/claim" -> {
        Role r = region(a, q);
        String id = Json.str(b, "milestoneId");
        String[] found = null;
        for (String m : MILESTONES) if (m.startsWith(id + ":")) found = m.split(":");
        require(found != null, 10002);
        require(r.rankGames >= Integer.parseInt(found[1]), 16010);
        require(r.claimedMilestones.add(id), 16011);
        grant(a, "jade", Long.parseLong(found[2]));
        yield null;
      }
      case "store/catalog" -> catalog();
      case "store/buy" -> buy(a, b);
      case "events/active" -> events(a);
      case "events/checkin" -> {
        require(a.checkDay != today(), 16011);
        a.streak = a.checkDay == today() - 1 ? a.streak + 1 : 1;
        a.checkDay = today();
        grant(a, "spirit_stone", 50L * Math.min(7, a.streak));
        yield o("streakDays", a.streak);
      }
      case "events/claim" -> {
        String id = Json.str(b, "missionId");
        Object[] m = mission(a, id);
        require(m != null, 10002);
        require((int) m[2] >= (int) m[3], 16010);
        require(a.claimedToday.add("mission:" + id), 16011);
        a.tokens += (int) m[4];
        yield o("tokenBalance", a.tokens);
      }
      case "tasks" -> {
        List<Object> list = new ArrayList<>();
        for (Object[] t : tasks(a)) list.add(o("taskId", t[0], "id", t[0], "title", t[1], "progress", Math.min((int) t[2], (int) t[3]), "target", t[3],
            "claimed", a.claimedToday.contains("task:" + t[0]), "rewards", a(o("currency", t[4], "amount", t[5]))));
        yield o("tasks", list);
      }
      case "tasks/claim" -> {
        String id = Json.str(b, "taskId");
        Object[] found = null;
        for (Object[] t : tasks(a)) if (t[0].equals(id)) found = t;
        require(found != null, 10002);
        require((int) found[2] >= (int) found[3], 16010);
        require(a.claimedToday.add("task:" + id), 16011);
        grant(a, (String) found[4], (int) found[5]);
        yield null;
      }
      case "inventory/use" -> useItem(a, Json.str(b, "itemId"), (int) Json.num(b, "count", 1));
      case "rune-pages" -> {
        if (method.equals("PUT")) {
          JsonValue pages = b.get("pages");
          require(pages != null && pages.isArray() && pages.size >= 1 && pages.size <= 10, 10002);
          int active = (int) Json.num(b, "activeIndex", 0);
          require(active >= 0 && active < pages.size, 10002);
          List<Map<String, Object>> next = new ArrayList<>();
          for (JsonValue p = pages.child; p != null; p = p.next) {
            require(p.isObject() && !Json.str(p, "name").isEmpty() && Json.str(p, "name").length() <= 24, 10002);
            Map<String, Object> page = new LinkedHashMap<>();
            for (JsonValue f = p.child; f != null; f = f.next) if (!f.name.equals("isActive")) page.put(f.name, f.isString() ? f.asString() : f);
            next.add(page);
          }
          a.runePages.clear();
          a.runePages.addAll(next);
          a.activeRune = active;
          yield null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < a.runePages.size(); i++) {
          Map<String, Object> p = new LinkedHashMap<>(a.runePages.get(i));
          p.put("isActive", i == a.activeRune);
          list.add(p);
        }
        yield o("pages", list, "activeIndex", a.activeRune);
      }
      case "inscriptions/state" -> {
        Map<String, Object> inv = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : a.insc.entrySet()) inv.put(e.getKey(), o("level", e.getValue(), "nextCost", 20 * (e.getValue() + 1)));
        yield o("inventory", inv, "dust", a.dust);
      }
      case "inscriptions/upgrade" -> {
        String id = Json.str(b, "id");
        require(a.insc.containsKey(id), 10002);
        int level = a.insc.get(id);
        require(level < 10, 10002);
        require(a.dust >= 20L * (level + 1), 15001);
        a.dust -= 20L * (level + 1);
        a.insc.put(id, level + 1);
        yield o("level", level + 1, "dust", a.dust);
      }
      case "friends" -> friends(region(a, q));
      case "friends/request" -> {
        Role me = region(a, q);
        Role other = roles.get(Json.str(b, "roleId"));
        require(other != null && other.regionId.equals(me.regionId) && other != me, 10002);
        require(!me.friends.contains(other.id), 10002);
        if (me.requests.remove(other.id) != null) {
          me.friends.add(other.id);
          other.friends.add(me.id);
        } else {
          other.requests.put(me.id, me.name + " 想与你结为仙友");
        }
        yield null;
      }
      case "friends/accept" -> {
        Role me = region(a, q);
        String from = Json.str(b, "roleId");
        require(me.requests.remove(from) != null && roles.containsKey(from), 14016);
        me.friends.add(from);
        roles.get(from).friends.add(me.id);
        yield null;
      }
      case "social/search" -> {
        Role me = region(a, q);
        String term = q.getOrDefault("q", "").trim().toLowerCase();
        require(!term.isEmpty() && term.length() <= 20, 10002);
        List<Object> list = new ArrayList<>();
        for (Role r : roles.values()) {
          if (!r.regionId.equals(me.regionId) || !(r.name.toLowerCase().contains(term) || r.id.equalsIgnoreCase(term))) continue;
          list.add(o("roleId", r.id, "name", r.name, "level", r.acc.level, "isFriend", me.friends.contains(r.id), "isSelf", r == me,
              "requestSent", r.requests.containsKey(me.id)));
          if (list.size() >= 20) break;
        }
        yield o("players", list);
      }
      case "social/sects/me" -> sectMe(region(a, q));
      case "social/sects" -> {
        Role me = region(a, q);
        List<Object> list = new ArrayList<>();
        for (Sect x : sects.values()) if (x.regionId.equals(me.regionId)) list.add(o("sectId", x.id, "nameZh", x.nameZh,
            "leaderName", roles.get(x.leaderRoleId).name, "memberCount", x.members.size(), "maxMembers", 30));
        yield o("sects", list);
      }
      case "social/sects/create" -> {
        Role me = region(a, q);
        String name = Json.str(b, "nameZh").trim();
        require(name.codePointCount(0, name.length()) >= 2 && name.codePointCount(0, name.length()) <= 16, 10002);
        require(me.sectId.isEmpty(), 14013);
        for (Sect x : sects.values()) require(!(x.regionId.equals(me.regionId) && x.nameZh.equals(name)), 11004);
        Sect x = new Sect();
        x.id = "S" + (++seq);
        x.nameZh = name;
        x.regionId = me.regionId;
        x.leaderRoleId = me.id;
        x.announcement = name + "开宗立派，欢迎道友加入。";
        x.members.add(me.id);
        sects.put(x.id, x);
        me.sectId = x.id;
        yield o("sectId", x.id);
      }
      case "social/sects/join" -> {
        Role me = region(a, q);
        Sect x = sects.get(Json.str(b, "sectId"));
        require(x != null && x.regionId.equals(me.regionId), 14003);
        require(me.sectId.isEmpty(), 14013);
        require(x.members.size() < 30, 14004);
        x.members.add(me.id);
        me.sectId = x.id;
        yield null;
      }
      case "social/sects/leave" -> {
        Role me = region(a, q);
        Sect x = sects.get(me.sectId);
        require(x != null, 14014);
        x.members.remove(me.id);
        me.sectId = "";
        me.contribution = 0;
        if (x.members.isEmpty()) sects.remove(x.id);
        else if (x.leaderRoleId.equals(me.id)) x.leaderRoleId = x.members.get(0);
        yield null;
      }
      case "social/sects/checkin" -> {
        Role me = region(a, q);
        require(sects.containsKey(me.sectId), 14014);
        require(me.sectCheckDay != today(), 16011);
        me.sectCheckDay = today();
        me.contribution += 10;
        yield o("myContribution", me.contribution);
      }
      case "mails" -> {
        Role me = region(a, q);
        yield o("mails", new ArrayList<>(me.mails));
      }
      case "social/chat/history" -> {
        Role me = region(a, q);
        String channel = q.getOrDefault("channel", "world");
        List<Map<String, Object>> log = channel.equals("sect") && me.sectId.isEmpty() ? List.of() : chatLog(me, channel);
        int limit = (int) Math.max(1, Math.min(100, parseLong(q.get("limit"), 30)));
        yield o("messages", new ArrayList<>(log.subList(Math.max(0, log.size() - limit), log.size())));
      }
      case "social/chat/send" -> {
        Role me = region(a, q);
        String t = Json.str(b, "text").trim();
        require(!t.isEmpty() && t.codePointCount(0, t.length()) <= 200, 10002);
        List<Map<String, Object>> log = chatLog(me, Json.str(b, "channel"));
        log.add(o("fromName", me.name, "fromRoleId", me.id, "text", t, "kind", "text", "at", now()));
        if (log.size() > 200) log.remove(0);
        yield null;
      }
      case "parties/recommended" -> o("parties", lobby.recommended(region(a, q), q.getOrDefault("modeId", "")));
      case "spectate/live" -> {
        Role me = region(a, q);
        List<Object> list = new ArrayList<>();
        for (Match m : matches.values()) {
          if (m.ended || !m.regionId.equals(me.regionId) || m.conns.isEmpty()) continue;
          List<String> blue = new ArrayList<>(), red = new ArrayList<>();
          for (Map.Entry<String, String> e : m.teamOf.entrySet()) ("red".equals(e.getValue()) ? red : blue).add(roles.get(e.getKey()).name);
          list.add(o("matchId", m.id, "allowed", !m.kind.equals("practice"), "showcaseTitle", m.title,
              "blueTeamName", blue.isEmpty() ? "人机" : String.join("·", blue), "redTeamName", red.isEmpty() ? "人机" : String.join("·", red),
              "elapsedSec", (int) m.time, "spectatorCount", m.spectators));
        }
        yield o("matches", list);
      }
      case "replays" -> {
        Role me = current(a);
        int limit = (int) Math.max(1, Math.min(50, parseLong(q.get("limit"), 20)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> h : me.history) {
          Match m = matches.get((String) h.get("matchId"));
          if (m == null || m.frames == 0) continue;
          list.add(o("matchId", m.id, "createdAt", stamp(m.createdAt), "durationSec", (int) m.time, "frames", m.frames));
          if (list.size() >= limit) break;
        }
        yield o("replays", list);
      }
      case "tribunal/me" -> {
        Role me = region(a, q);
        yield o("systemName", "天衡裁决", "creditScore", Math.max(0, 100 - 2 * me.cases.size()), "validReportCount", 0, "cases", new ArrayList<>(me.cases));
      }
      case "ads/status" -> welfare(a);
      case "ads/milestone" -> {
        int target = (int) Json.num(b, "target", 0);
        int[] found = null;
        for (int[] m : AD_MILESTONES) if (m[0] == target) found = m;
        require(found != null, 10002);
        require(a.adTotal >= target, 16010);
        require(a.adClaimed.add(target), 16011);
        grant(a, adMilestoneReward(found), found[1]);
        yield welfare(a);
      }
      case "ads/watch" -> {
        String id = Json.str(b, "placementId");
        String[] p = null;
        for (String[] x : PLACEMENTS) if (x[0].equals(id)) p = x;
        require(p != null, 10002);
        require(a.wechatLinked, 14009);
        require(a.adWatched.getOrDefault(id, 0) < Integer.parseInt(p[1]), 16011);
        require(now() - a.adLastAt.getOrDefault(id, 0L) >= 30_000L, 10004);
        require(!id.equals("match_double_reward") || !a.lastMatchId.isEmpty(), 16010);
        a.adWatched.merge(id, 1, Integer::sum);
        a.adLastAt.put(id, now());
        a.adTotal++;
        if (p[2].startsWith("hero_trial_")) a.trials.put(p[2].substring(11), now() + 86_400_000L);
        else grant(a, p[2], Long.parseLong(p[3]));
        yield welfare(a);
      }
      default -> throw new Fail(10001);
    };
  }

  static long parseLong(String s, long def) {
    try {
      return s == null ? def : Long.parseLong(s);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  static Map<String, Object> roleJson(Role r) {
    return o("name", r.name, "roleId", r.id, "regionId", r.regionId);
  }

  boolean blocked(Account a) {
    return a.guest && guestMinutes > 0 && a.playDay == today() && a.playedSec >= guestMinutes * 60L;
  }

  Object heartbeat(Account a, JsonValue b) {
    String region = Json.str(b, "regionId");
    require(knownRegion(region), 11018);
    Role r = role(a, region);
    if (Json.bool(b, "enter", false)) a.lastRegion = region;
    long t = now();
    if (a.playDay != today()) {
      a.playDay = today();
      a.playedSec = 0;
    } else if (a.lastBeat > 0) {
      // Time between heartbeats counts as play time, at most one missed beat's worth.
      a.playedSec += Math.min(60, (t - a.lastBeat) / 1000);
    }
    a.lastBeat = t;
    r.lastSeen = t;
    boolean blocked = blocked(a);
    return o("antiAddictionState", blocked ? "blocked" : "ok", "regionId", region, "antiAddiction", o("canPlay", !blocked,
        "playedSecToday", a.playedSec, "noticeZh", blocked ? "游客体验时长已用完，请绑定账号后继续" : ""));
  }

  Map<String, Object> assets(Account a) {
    List<Object> heroes = new ArrayList<>(), skins = new ArrayList<>(), items = new ArrayList<>();
    for (String h : a.heroes) heroes.add(o("id", h));
    for (String k : a.skins) skins.add(o("id", k));
    for (Map.Entry<String, Integer> e : a.items.entrySet()) if (e.getValue() > 0) items.add(o("itemId", e.getKey(), "quantity", e.getValue()));
    return o("balances", new LinkedHashMap<>(a.bal), "heroes", heroes, "skins", skins, "ownedHeroes", new ArrayList<>(a.heroes),
        "ownedSkins", new ArrayList<>(a.skins), "items", items, "level", a.level, "exp", a.exp);
  }

  static List<Object> offers(long stone, long jade, long coupon) {
    List<Object> list = new ArrayList<>();
    if (stone > 0) list.add(o("currency", "spirit_stone", "amount", stone));
    if (jade > 0) list.add(o("currency", "jade", "amount", jade));
    if (coupon > 0) list.add(o("currency", "coupon", "amount", coupon));
    return list;
  }

  /** Prices: [stone, jade, coupon] for a hero or skin id, or null when it is not sold. */
  long[] price(String kind, String id) {
    if (kind.equals("hero")) {
      int i = roster.indexOf(id);
      return i < 0 ? null : new long[] {1000 + 300L * (i % 4), 100 + 20L * (i % 3), 0};
    }
    if (kind.equals("skin") && id.endsWith("_skin1") && roster.contains(id.substring(0, id.length() - 6))) return new long[] {0, 100, 60};
    return null;
  }

  Object catalog() {
    List<Object> heroes = new ArrayList<>(), skins = new ArrayList<>();
    for (String h : roster) {
      long[] p = price("hero", h);
      heroes.add(o("id", h, "offers", offers(p[0], p[1], p[2])));
      long[] s = price("skin", h + "_skin1");
      skins.add(o("id", h + "_skin1", "heroId", h, "offers", offers(s[0], s[1], s[2])));
    }
    return o("weeklyFree", o("heroIds", weeklyFree()), "heroes", heroes, "skins", skins);
  }

  Object buy(Account a, JsonValue b) {
    String kind = Json.str(b, "kind"), id = Json.str(b, "id"), currency = Json.str(b, "currency"), requestId = Json.str(b, "requestId");
    require(requestId.matches("nat_[0-9a-f]{32}"), 10002);
    // A repeated requestId is the same purchase sent twice: it succeeds without charging again.
    if (a.requestIds.contains(requestId)) return assets(a);
    long[] p = price(kind, id);
    require(p != null, 10002);
    int ci = List.of(CURRENCIES).indexOf(currency);
    require(ci >= 0 && p[ci] > 0, 10002);
    Set<String> owned = kind.equals("hero") ? a.heroes : a.skins;
    require(!owned.contains(id), 15002);
    if (kind.equals("skin")) require(owns(a, id.substring(0, id.length() - 6)), 10010);
    require(a.bal.get(currency) >= p[ci], 15001);
    a.bal.merge(currency, -p[ci], Long::sum);
    owned.add(id);
    a.requestIds.add(requestId);
    a.buysToday++;
    return assets(a);
  }

  /** Daily tasks: {id, title, progress, target, reward currency, amount}. */
  Object[][] tasks(Account a) {
    return new Object[][] {
      {"t_play1", "完成 1 场对局", a.matchesToday, 1, "spirit_stone", 50},
      {"t_win1", "赢得 1 场对局", a.winsToday, 1, "spirit_stone", 80},
      {"t_checkin", "完成每日签到", a.checkDay == today() ? 1 : 0, 1, "coupon", 2},
      {"t_buy", "在仙宝商城购买 1 次", a.buysToday, 1, "jade", 5}};
  }

  /** Event missions: {id, title, progress, target, tokens}. */
  Object[] mission(Account a, String id) {
    for (Object[] m : new Object[][] {
      {"m_login", "每日签到", a.checkDay == today() ? 1 : 0, 1, 10},
      {"m_play3", "完成 3 场对局", a.matchesToday, 3, 30},
      {"m_bag", "使用 1 件背包道具", a.usesToday, 1, 10}}) if (m[0].equals(id)) return m;
    return null;
  }

  Object events(Account a) {
    List<Object> missions = new ArrayList<>();
    for (String id : List.of("m_login", "m_play3", "m_bag")) {
      Object[] m = mission(a, id);
      boolean claimed = a.claimedToday.contains("mission:" + id);
      missions.add(o("id", id, "title", m[1], "desc", "每日刷新", "claimed", claimed, "claimable", !claimed && (int) m[2] >= (int) m[3],
          "progress", Math.min((int) m[2], (int) m[3]), "target", m[3], "tokens", m[4]));
    }
    boolean checked = a.checkDay == today();
    int streak = checked || a.checkDay == today() - 1 ? a.streak : 0;
    return o("dailyCheckIn", o("checkedInToday", checked, "streak", streak, "streakDays", streak), "checkedInToday", checked, "streakDays", streak,
        "events", a(o("id", "ev_daily", "title", "仙途历练", "subtitle", "完成历练，积攒仙缘令", "summary", "每日任务刷新",
            "description", "仙缘令累计于本服", "tokenBalance", a.tokens, "missions", missions)));
  }

  Object useItem(Account a, String item, int count) {
    require(count == 1 && a.items.getOrDefault(item, 0) > 0, 10002);
    switch (item) {
      case "stone_pouch" -> grant(a, "spirit_stone", 100);
      case "jade_pouch" -> grant(a, "jade", 10);
      case "exp_card" -> addExp(a, 100);
      default -> {
        if (item.startsWith("hero_trial_") && roster.contains(item.substring(11))) a.trials.put(item.substring(11), now() + 86_400_000L);
        else throw new Fail(10002);
      }
    }
    a.items.merge(item, -1, Integer::sum);
    a.usesToday++;
    return assets(a);
  }

  String status(Role r) {
    Match m = activeMatch(r);
    if (m != null && m.joinedAny) return "in_battle";
    return now() - r.lastSeen < 60_000L || lobby.online(r.id) ? "online" : "offline";
  }

  Object friends(Role me) {
    List<Object> list = new ArrayList<>(), requests = new ArrayList<>();
    for (String id : me.friends) {
      Role f = roles.get(id);
      String st = status(f);
      list.add(o("roleId", f.id, "name", f.name, "remark", null, "roleName", f.name, "status", st, "presence", st, "online", !st.equals("offline"), "level", f.acc.level));
    }
    for (Map.Entry<String, String> e : me.requests.entrySet()) {
      Role f = roles.get(e.getKey());
      requests.add(o("fromRoleId", f.id, "roleId", f.id, "name", f.name, "message", e.getValue()));
    }
    return o("friends", list, "requests", requests);
  }

  Object sectMe(Role me) {
    Sect x = sects.get(me.sectId);
    if (x == null) return o("mySect", null, "sect", null, "members", a(), "checkedInToday", false, "myContribution", 0);
    List<Object> members = new ArrayList<>();
    for (String id : x.members) {
      Role r = roles.get(id);
      boolean leader = id.equals(x.leaderRoleId);
      members.add(o("roleId", r.id, "name", r.name, "roleLabelZh", leader ? "宗主" : "弟子", "role", leader ? "宗主" : "弟子", "status", status(r)));
    }
    Map<String, Object> sect = o("sectId", x.id, "nameZh", x.nameZh, "announcement", x.announcement, "memberCount", x.members.size(),
        "maxMembers", 30, "leaderName", roles.get(x.leaderRoleId).name, "members", members);
    return o("mySect", sect, "sect", sect, "members", members, "checkedInToday", me.sectCheckDay == today(), "myContribution", me.contribution);
  }

  Object mailAction(Account a, String path) {
    String[] p = path.split("/");
    require(p.length == 3, 10001);
    for (Role r : roles.values()) {
      if (r.acc != a) continue;
      for (Map<String, Object> m : r.mails) {
        if (!m.get("mailId").equals(p[1])) continue;
        if (p[2].equals("read")) {
          m.put("read", true);
          return null;
        }
        require(p[2].equals("claim"), 10001);
        require(!(boolean) m.get("claimed"), 16011);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> att = (List<Map<String, Object>>) m.get("attachments");
        for (Map<String, Object> x : att) grant(a, (String) (x.containsKey("currency") ? x.get("currency") : x.get("itemId")), ((Number) x.get("amount")).longValue());
        m.put("claimed", true);
        m.put("read", true);
        return assets(a);
      }
    }
    throw new Fail(10002);
  }

  List<Map<String, Object>> chatLog(Role me, String channel) {
    String key = switch (channel) {
      case "world", "recruit" -> me.regionId + "|" + channel;
      case "sect" -> {
        require(!me.sectId.isEmpty(), 14014);
        yield "sect|" + me.sectId;
      }
      default -> throw new Fail(10002);
    };
    return chat.computeIfAbsent(key, k -> new ArrayList<>());
  }

  // ------------------------------------------------------------------ rank
  Map<String, Object> rankJson(Role r) {
    int tier = Math.min(TIERS.length - 1, r.rankPoints / 12);
    int div = tier == TIERS.length - 1 ? 2 : (r.rankPoints % 12) / 4;
    int stars = tier == TIERS.length - 1 ? r.rankPoints - 12 * tier : r.rankPoints % 4;
    return o("placement", r.rankGames < 5, "placementLeft", Math.max(0, 5 - r.rankGames), "tierName", TIERS[tier], "divisionLabel", DIVISIONS[div],
        "stars", stars, "maxStars", 3, "games", r.rankGames, "wins", r.rankWins, "points", r.rankPoints);
  }

  Object leaderboard(Role me, int limit) {
    List<Role> list = new ArrayList<>();
    for (Role r : roles.values()) if (r.regionId.equals(me.regionId) && r.rankGames > 0) list.add(r);
    list.sort((x, y) -> x.rankPoints != y.rankPoints ? y.rankPoints - x.rankPoints : y.rankWins - x.rankWins);
    List<Object> entries = new ArrayList<>();
    for (int i = 0; i < Math.min(limit, list.size()); i++) {
      Role r = list.get(i);
      entries.add(o("pos", i + 1, "name", r.name, "roleId", r.id, "rank", rankJson(r), "games", r.rankGames, "wins", r.rankWins));
    }
    return o("entries", entries);
  }

  // ------------------------------------------------------------------ matches
  Match activeMatch(Role r) {
    for (Match m : matches.values()) if (!m.ended && m.heroOf.containsKey(r.id)) return m;
    return null;
  }

  Map<String, Object> matchJson(Match m, Role r) {
    return o("matchId", m.id, "wsPath", "/ws/battle", "modeId", m.modeId, "mapMode", m.mapMode, "ruleset", m.ruleset, "aiTier", m.aiTier,
        "heroId", m.heroOf.getOrDefault(r.id, ""), "playerId", "r_" + r.id, "spectate", false);
  }

  Match newMatch(String kind, String queueMode, String modeId, String mapMode, String ruleset, String regionId) {
    Match m = new Match();
    m.id = "MT" + (++seq) + hex(2);
    m.kind = kind;
    m.queueMode = queueMode;
    m.modeId = modeId;
    m.mapMode = mapMode;
    m.ruleset = ruleset;
    m.regionId = regionId;
    m.createdAt = m.emptySince = now();
    m.title = switch (kind) {
      case "practice" -> "人机演武";
      case "custom" -> "自定义房间";
      case "ranked" -> "问道排位";
      default -> "联网匹配";
    };
    matches.put(m.id, m);
    return m;
  }

  Object practice(Account a, JsonValue b) {
    Role r = current(a);
    require(activeMatch(r) == null, 14013);
    require(!blocked(a), 14009);
    String hero = Json.str(b, "heroId"), mapMode = Json.str(b, "mapMode"), ruleset = Json.str(b, "ruleset"), tier = Json.str(b, "aiTier");
    if (mapMode.isEmpty()) mapMode = "5v5";
    if (ruleset.isEmpty()) ruleset = "bot";
    if (tier.isEmpty()) tier = "normal";
    require(List.of("5v5", "3v3", "1v1").contains(mapMode), 10002);
    require(List.of("novice", "normal", "hard", "nightmare", "doom").contains(tier), 10002);
    require(roster.contains(hero), 10002);
    require(owns(a, hero), 10010);
    String modeId = switch (ruleset) {
      case "aram" -> "aram";
      case "urf" -> "urf";
      default -> mapMode.equals("3v3") ? "classic_3v3" : mapMode.equals("1v1") ? "classic_1v1" : "classic_5v5";
    };
    Match m = newMatch("practice", "", modeId, mapMode, ruleset, r.regionId);
    m.aiTier = tier;
    m.heroOf.put(r.id, hero);
    m.teamOf.put(r.id, "blue");
    return matchJson(m, r);
  }

  /** Called by the battle socket with every state packet a host sends. */
  void onHostState(Match m, JsonValue f) {
    m.frames++;
    m.time = f.getDouble("time", m.time);
    JsonValue sb = f.get("scoreboard");
    if (sb != null && sb.isArray()) m.scoreboard = sb;
    if (f.getBoolean("ended", false) && !m.ended) {
      m.winner = f.getString("winner", "");
      finish(m, f.getBoolean("invalid", false));
    }
  }

  /** Ends a match and books its results for every human in it. */
  void finish(Match m, boolean invalid) {
    m.ended = true;
    m.endedAt = now();
    for (Map.Entry<String, String> e : m.heroOf.entrySet()) {
      Role r = roles.get(e.getKey());
      JsonValue row = rowOf(m, r);
      String team = row != null ? row.getString("team", m.teamOf.get(r.id)) : m.teamOf.get(r.id);
      boolean win = !invalid && !m.winner.isEmpty() && m.winner.equals(team);
      boolean counted = !invalid && !m.winner.isEmpty();
      r.history.add(0, o("matchId", m.id, "win", win, "invalid", !counted, "heroId", row != null ? row.getString("heroId", e.getValue()) : e.getValue(),
          "mapMode", m.mapMode, "modeId", m.modeId, "kills", row != null ? row.getInt("k", 0) : 0, "deaths", row != null ? row.getInt("d", 0) : 0,
          "assists", row != null ? row.getInt("a", 0) : 0, "createdAt", stamp(m.createdAt), "durationSec", (int) m.time));
      if (r.history.size() > 50) r.history.remove(r.history.size() - 1);
      if (!counted) continue;
      Account a = r.acc;
      roll(a);
      a.matchesToday++;
      if (win) a.winsToday++;
      a.lastMatchId = m.id;
      addExp(a, win ? 120 : 80);
      a.dust += 20;
      grant(a, "spirit_stone", win ? 60 : 30);
      if (m.kind.equals("ranked")) {
        r.rankGames++;
        if (win) r.rankWins++;
        r.rankPoints = Math.max(0, r.rankPoints + (win ? (r.rankGames <= 5 ? 2 : 1) : -1));
      }
      if (!lobby.inBattle(m, r.id)) r.cases.add(0, o("categoryLabel", "消极比赛", "verdictSummary", stamp(m.endedAt) + " 对局结束时不在场，信誉分 -2"));
    }
  }

  /** The host's scoreboard row of a role: by the seat it was given, else by name and hero. */
  JsonValue rowOf(Match m, Role r) {
    if (m.scoreboard == null) return null;
    Long unit = null;
    for (Map.Entry<String, String> e : m.roleOfNonce.entrySet()) if (e.getValue().equals(r.id) && m.unitOfNonce.containsKey(e.getKey())) unit = m.unitOfNonce.get(e.getKey());
    for (JsonValue row = m.scoreboard.child; row != null; row = row.next) if (unit != null && row.getLong("id", -1) == unit) return row;
    for (JsonValue row = m.scoreboard.child; row != null; row = row.next) if (row.getString("name", "").equals(r.name) && row.getString("heroId", "").equals(m.heroOf.get(r.id))) return row;
    // The host is seated by nobody: its row is the one with its hero that no seat claims.
    for (JsonValue row = m.scoreboard.child; row != null; row = row.next) {
      if (unit == null && row.getString("heroId", "").equals(m.heroOf.get(r.id)) && !m.unitOfNonce.containsValue(row.getLong("id", -1))) return row;
    }
    return null;
  }

  /** Matches nobody plays any more end without a result. */
  void expireMatches() {
    long t = now();
    for (Match m : matches.values()) {
      if (m.ended || !m.conns.isEmpty()) continue;
      if (m.joinedAny ? t - m.emptySince > 20_000L : t - m.createdAt > 180_000L) finish(m, true);
    }
  }

  // ------------------------------------------------------------------ welfare
  static String adMilestoneReward(int[] m) {
    return m[0] == 3 ? "spirit_stone" : m[0] == 6 ? "jade" : "coupon";
  }

  Object welfare(Account a) {
    List<Object> placements = new ArrayList<>(), milestones = new ArrayList<>();
    for (String[] p : PLACEMENTS) {
      int limit = Integer.parseInt(p[1]);
      int remaining = limit - a.adWatched.getOrDefault(p[0], 0);
      long cooldown = Math.max(0, 30 - (now() - a.adLastAt.getOrDefault(p[0], 0L)) / 1000);
      boolean canWatch = a.wechatLinked && remaining > 0 && cooldown == 0 && (!p[0].equals("match_double_reward") || !a.lastMatchId.isEmpty());
      placements.add(o("id", p[0], "remainingToday", remaining, "dailyLimit", limit, "paused", false, "cooldownRemainingSec", cooldown,
          "canWatch", canWatch, "rewards", a(o("currency", p[2], "id", p[2], "amount", Integer.parseInt(p[3])))));
    }
    for (int[] m : AD_MILESTONES) milestones.add(o("target", m[0], "rewards", a(o("currency", adMilestoneReward(m), "amount", m[1])),
        "reached", a.adTotal >= m[0], "claimed", a.adClaimed.contains(m[0])));
    // No WeChat mini-program stands behind this service, so there is no link to open.
    return o("balances", new LinkedHashMap<>(a.bal), "totalToday", a.adTotal, "adFreeActive", false, "wechatReady", a.wechatLinked,
        "wechatUrl", "", "matchId", a.lastMatchId, "placements", placements, "milestones", milestones);
  }

  // ------------------------------------------------------------------ scene saves and staff
  final Map<String, String> sceneData = new HashMap<>();

  /** stage/... and world/...: a per-account JSON store; POST keeps the body, GET returns it. */
  Object scene(Account a, String path, String method, String text) {
    String key = a.id + "|" + path;
    if (method.equals("POST")) {
      JsonValue body = Json.parse(text);
      require(text.isBlank() || body.child != null || text.trim().equals("{}"), 10002);
      sceneData.put(key, text.isBlank() ? "{}" : text.trim());
      return "{\"ok\":true,\"path\":" + Json.write(path) + ",\"data\":" + sceneData.get(key) + "}";
    }
    String stored = sceneData.get(key);
    return "{\"ok\":true,\"path\":" + Json.write(path) + ",\"data\":" + (stored == null ? "null" : stored) + "}";
  }

  Object staff(String path, JsonValue b) {
    if (path.equals("announcements")) {
      String title = Json.str(b, "title"), body = Json.str(b, "body");
      require(!title.isEmpty() && !body.isEmpty(), 10002);
      announcements.add(o("title", title, "body", body, "regionId", Json.str(b, "regionId")));
      return null;
    }
    if (path.startsWith("feedback/")) return Feedback.staffReply(this, path.substring(9), b);
    throw new Fail(10001);
  }
}
