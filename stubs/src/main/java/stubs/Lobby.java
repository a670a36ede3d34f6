/*
 * WebSockets of the game-service stand-in (Java-WebSocket), reached through GameService's port:
 * /ws/lobby speaks what LobbyClient (party, queue, ready check, draft) and LobbyClient2 (custom
 * room) send: {t, rid, ...} in, pushes {t, ...} out, a reply{rid, ok, code} per request.
 * /ws/battle and /ws/world relay frames among the players of one match (or one region's world):
 * the first frame of a connection is battle.js's join packet {t:"join", matchId, token, nonce,
 * spectate}; the service answers {t:"error"} / {t:"kicked"} / {t:"refresh"} itself, hands a
 * newcomer the join packets of the peers already there, and passes every other frame on unchanged (binary as binary, text as text), reading the host's "seat" and
 * "state" packets to book the result when the match ends.
 */
package stubs;

import static stubs.GameService.require;
import static stubs.Json.o;

import com.badlogic.gdx.utils.JsonValue;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class Lobby extends WebSocketServer {
  static final long QUEUE_WAIT_MS = 3000, READY_MS = 15000, BAN_MS = 25000, PICK_MS = 45000, FINAL_MS = 15000;
  static final List<String> LANES = List.of("top", "jungle", "mid", "bot", "support");
  static final List<String> SPELLS = List.of("s_flash", "s_ignite", "s_heal", "s_smite", "s_tp", "s_barrier", "s_exhaust", "s_cleanse", "s_ghost");

  /** One socket. */
  static final class Conn {
    final WebSocket ws;
    final String path;
    GameService.Session session;
    GameService.Role role;
    boolean welcomed, spectate;
    String kind = "", nonce = "", worldKey = "", refreshedFor = "", joinText;
    byte[] joinBytes;
    GameService.Match match;

    Conn(WebSocket ws, String path) {
      this.ws = ws;
      this.path = path;
    }
  }

  static final class Party {
    String code, modeId, leader, regionId;
    boolean openRecruit = true;
    long queuedSince;
    final List<Conn> members = new ArrayList<>();
    final Map<String, Boolean> ready = new HashMap<>();
    final Map<String, List<String>> lanes = new HashMap<>();
    Draft check;
    Draft draft;
  }

  /** A seat of a ready check and of the draft that follows it. */
  static final class Seat {
    String side, name, heroId = "", intent = "", lane = "", avatar = "";
    Conn conn;
    boolean accepted, locked, ready, banned;
    List<String> spells = new ArrayList<>(List.of("s_flash", "s_ignite"));
  }

  /** A ready check (phase "ready") that becomes the draft. */
  static final class Draft {
    String queueMode, kind, phase = "ready", regionId;
    long deadline;
    final List<Seat> seats = new ArrayList<>();
    final List<Party> parties = new ArrayList<>();
    final Map<String, List<String>> bans = new LinkedHashMap<>(Map.of("blue", new ArrayList<>(), "red", new ArrayList<>()));
  }

  static final class Slot {
    String kind = "empty", roleId = "", name = "", heroId = "";
    boolean ready;
    Conn conn;
  }

  static final class Room {
    String code, owner, regionId, ruleset;
    final Slot[][] sides = new Slot[2][5];
  }

  final GameService svc;
  final CountDownLatch started = new CountDownLatch(1);
  final ExecutorService closer = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "lobby-close");
    t.setDaemon(true);
    return t;
  });
  final Set<Conn> conns = new HashSet<>();
  final Map<String, Party> parties = new LinkedHashMap<>();
  final Map<String, Room> rooms = new LinkedHashMap<>();
  final List<Draft> drafts = new ArrayList<>();

  Lobby(GameService svc) {
    super(new InetSocketAddress("127.0.0.1", 0));
    this.svc = svc;
    setReuseAddr(true);
  }

  void startAndWait() throws InterruptedException {
    start();
    if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("WebSocket server did not start");
  }

  @Override
  public void onStart() {
    started.countDown();
  }

  @Override
  public void onOpen(WebSocket ws, ClientHandshake hs) {
    String path = hs.getResourceDescriptor().split("\\?")[0];
    if (!List.of("/ws/lobby", "/ws/battle", "/ws/world").contains(path)) {
      ws.close(1008, "unknown path");
      return;
    }
    Conn c = new Conn(ws, path);
    ws.setAttachment(c);
    synchronized (svc) {
      conns.add(c);
    }
  }

  @Override
  public void onClose(WebSocket ws, int code, String reason, boolean remote) {
    Conn c = ws.getAttachment();
    if (c == null) return;
    synchronized (svc) {
      conns.remove(c);
      gone(c);
    }
  }

  @Override
  public void onError(WebSocket ws, Exception ex) {
    if (ws == null) ex.printStackTrace();
  }

  @Override
  public void onMessage(WebSocket ws, String text) {
    Conn c = ws.getAttachment();
    if (c == null) return;
    synchronized (svc) {
      if (c.path.equals("/ws/lobby")) lobbyMessage(c, text);
      else relay(c, text, null);
    }
  }

  @Override
  public void onMessage(WebSocket ws, ByteBuffer bytes) {
    Conn c = ws.getAttachment();
    if (c == null || c.path.equals("/ws/lobby")) return;
    byte[] b = new byte[bytes.remaining()];
    bytes.get(b);
    synchronized (svc) {
      relay(c, new String(b, StandardCharsets.UTF_8), b);
    }
  }

  /**
   * Closes outside the service lock: Java-WebSocket holds a connection's lock while it reports a
   * close, and the report needs the service lock. Frames queued before still go out first.
   */
  void closeLater(Conn c, String reason) {
    closer.execute(() -> c.ws.close(1000, reason));
  }

  static void push(Conn c, Object msg) {
    if (c != null) send(c, Json.write(msg), null);
  }

  static void pushBinary(Conn c, Object msg) {
    if (c != null) send(c, null, Json.write(msg).getBytes(StandardCharsets.UTF_8));
  }

  /** A socket that closed meanwhile just misses the frame. */
  static void send(Conn c, String text, byte[] bytes) {
    try {
      if (!c.ws.isOpen()) return;
      if (bytes != null) c.ws.send(bytes);
      else c.ws.send(text);
    } catch (org.java_websocket.exceptions.WebsocketNotConnectedException ignored) {
      // closed between the check and the send
    }
  }

  // ------------------------------------------------------------------ lobby protocol
  void lobbyMessage(Conn c, String text) {
    JsonValue m = Json.parse(text);
    String t = Json.str(m, "t");
    long rid = Json.num(m, "rid", 0);
    if (t.equals("ping")) return;
    try {
      if (!c.welcomed) {
        require(t.equals("hello"), 11002);
        hello(c, m);
        return;
      }
      if (c.kind.isEmpty()) {
        c.kind = t.startsWith("custom.") ? "custom" : "party";
        // One connection of each kind per role: an older one is told so and closed.
        for (Conn o : new ArrayList<>(conns)) {
          if (o != c && o.welcomed && o.role == c.role && o.kind.equals(c.kind)) {
            push(o, o("t", "kicked", "reason", "duplicate_connection"));
            closeLater(o, "duplicate");
          }
        }
      }
      if (c.kind.equals("custom")) custom(c, t, m);
      else party(c, t, m);
      push(c, o("t", "reply", "rid", rid, "ok", true, "code", 0));
    } catch (GameService.Fail f) {
      push(c, o("t", "reply", "rid", rid, "ok", false, "code", f.code));
    }
  }

  void hello(Conn c, JsonValue m) {
    GameService.Session s = svc.byAccess.get(Json.str(m, "token"));
    if (s != null && !s.revoked.isEmpty()) {
      push(c, o("t", "kicked", "reason", s.revoked));
      closeLater(c, "kicked");
      return;
    }
    require(s != null, 11002);
    require(s.accessExp > GameService.now(), 11003);
    String region = Json.str(m, "regionId");
    require(svc.knownRegion(region), 11018);
    c.session = s;
    c.role = svc.role(s.acc, region);
    c.welcomed = true;
    push(c, o("t", "welcome", "roleId", c.role.id, "serverTime", GameService.now()));
  }

  /** Closes the sockets of a session that has ended. */
  void kick(GameService.Session s, String reason) {
    for (Conn c : new ArrayList<>(conns)) {
      if (c.session != s) continue;
      if (c.path.equals("/ws/lobby")) push(c, o("t", "kicked", "reason", reason));
      else pushBinary(c, o("t", "kicked", "reason", reason));
      closeLater(c, "kicked");
    }
  }

  boolean online(String roleId) {
    for (Conn c : conns) if (c.role != null && c.role.id.equals(roleId) && c.ws.isOpen()) return true;
    return false;
  }

  boolean inBattle(GameService.Match m, String roleId) {
    for (Object o : m.conns) if (((Conn) o).role.id.equals(roleId) && !((Conn) o).spectate) return true;
    return false;
  }

  static int teamSize(String mode) {
    return switch (mode) {
      case "ranked_3v3" -> 3;
      case "ranked_1v1" -> 1;
      default -> 5;
    };
  }

  Party partyOf(Conn c) {
    for (Party p : parties.values()) if (p.members.contains(c)) return p;
    return null;
  }

  String avatar(GameService.Role r) {
    return r.history.isEmpty() ? r.acc.heroes.iterator().next() : (String) r.history.get(0).get("heroId");
  }

  Map<String, Object> partyJson(Party p) {
    List<Object> members = new ArrayList<>();
    for (Conn c : p.members) members.add(o("roleId", c.role.id, "name", c.role.name, "isLeader", c.role.id.equals(p.leader),
        "ready", p.ready.getOrDefault(c.role.id, false), "avatarHeroId", avatar(c.role), "lanes", p.lanes.getOrDefault(c.role.id, List.of("mid", "top")),
        "rank", svc.rankJson(c.role), "level", c.role.acc.level));
    return o("code", p.code, "modeId", p.modeId, "leaderRoleId", p.leader, "openRecruit", p.openRecruit, "maxSize", teamSize(p.modeId), "members", members);
  }

  void sendParty(Party p) {
    for (Conn c : p.members) push(c, o("t", "party", "party", partyJson(p)));
  }

  void sendQueue(Party p) {
    Object q = p.queuedSince == 0 ? null : o("since", p.queuedSince, "modeId", p.modeId, "serverTime", GameService.now());
    for (Conn c : p.members) push(c, o("t", "queue", "queue", q));
  }

  void leaveParty(Conn c, boolean tell) {
    Party p = partyOf(c);
    if (p == null) return;
    if (p.check != null) cancelCheck(p.check, Set.of(p));
    if (p.draft != null) abortDraft(p.draft);
    p.members.remove(c);
    p.ready.remove(c.role.id);
    p.queuedSince = 0;
    if (tell) push(c, o("t", "party", "party", null));
    if (p.members.isEmpty()) {
      parties.remove(p.code);
      return;
    }
    if (p.leader.equals(c.role.id)) p.leader = p.members.get(0).role.id;
    sendQueue(p);
    sendParty(p);
  }

  void party(Conn c, String t, JsonValue m) {
    Party p = partyOf(c);
    switch (t) {
      case "party.create" -> {
        String mode = Json.str(m, "modeId");
        if (mode.isEmpty()) mode = "match_5v5";
        require(List.of("match_5v5", "ranked_5v5", "ranked_3v3", "ranked_1v1").contains(mode), 14009);
        leaveParty(c, false);
        p = new Party();
        do p.code = svc.digits(6); while (parties.containsKey(p.code));
        p.modeId = mode;
        p.leader = c.role.id;
        p.regionId = c.role.regionId;
        p.members.add(c);
        parties.put(p.code, p);
        sendParty(p);
      }
      case "party.join" -> {
        Party q = parties.get(Json.str(m, "code"));
        require(q != null, 14014);
        require(q.regionId.equals(c.role.regionId), 14003);
        if (q == p) {
          sendParty(p);
          return;
        }
        require(q.members.size() < teamSize(q.modeId), 14004);
        require(q.queuedSince == 0 && q.check == null && q.draft == null, 14013);
        leaveParty(c, false);
        q.members.add(c);
        sendParty(q);
      }
      case "party.leave" -> leaveParty(c, true);
      case "party.mode" -> {
        require(p != null, 14014);
        require(p.leader.equals(c.role.id), 14008);
        require(p.queuedSince == 0 && p.draft == null && p.check == null, 14013);
        String mode = Json.str(m, "modeId");
        require(List.of("match_5v5", "ranked_5v5", "ranked_3v3", "ranked_1v1").contains(mode), 14009);
        require(p.members.size() <= teamSize(mode), 14004);
        p.modeId = mode;
        p.ready.clear();
        sendParty(p);
      }
      case "party.settings" -> {
        require(p != null, 14014);
        require(p.leader.equals(c.role.id), 14008);
        p.openRecruit = Json.bool(m, "openRecruit", p.openRecruit);
        sendParty(p);
      }
      case "party.lanes" -> {
        require(p != null, 14014);
        List<String> lanes = Json.strings(m, "lanes");
        require(lanes.size() == 2 && LANES.containsAll(lanes), 10002);
        p.lanes.put(c.role.id, lanes);
        sendParty(p);
      }
      case "party.ready" -> {
        require(p != null, 14014);
        require(p.queuedSince == 0, 14013);
        p.ready.put(c.role.id, Json.bool(m, "ready", true));
        sendParty(p);
      }
      case "party.invite" -> {
        require(p != null, 14014);
        GameService.Role to = svc.roles.get(Json.str(m, "roleId"));
        require(to != null && to.regionId.equals(c.role.regionId) && to != c.role, 14016);
        require(p.members.size() < teamSize(p.modeId), 14004);
        svc.mail(to, "组队邀请", c.role.name + " 邀请你加入队伍，房号 " + p.code, List.of());
      }
      case "party.remindReady" -> {
        require(p != null, 14014);
        require(p.leader.equals(c.role.id), 14008);
        for (Conn x : p.members) push(x, o("t", "chat", "line", o("channel", "party", "fromName", "系统", "text", c.role.name + " 提醒大家尽快准备")));
      }
      case "party.recruit" -> {
        require(p != null, 14014);
        require(p.members.size() < teamSize(p.modeId), 14004);
        p.openRecruit = true;
        svc.chatLog(c.role, "recruit").add(o("fromName", c.role.name, "fromRoleId", c.role.id, "text", "招募队友，房号 " + p.code, "kind", "recruit",
            "code", p.code, "at", GameService.now()));
        sendParty(p);
      }
      case "chat.send" -> chatSend(c, p, Json.str(m, "channel"), Json.str(m, "text").trim());
      case "queue.start" -> {
        require(p != null, 14014);
        require(p.leader.equals(c.role.id), 14008);
        require(p.queuedSince == 0 && p.check == null && p.draft == null, 14013);
        for (Conn x : p.members) {
          require(x.role.id.equals(p.leader) || p.ready.getOrDefault(x.role.id, false), 14022);
          require(!svc.blocked(x.role.acc), 14009);
          require(!p.modeId.startsWith("ranked_") || x.role.acc.level >= 15, 14012);
          require(svc.activeMatch(x.role) == null, 14013);
        }
        p.queuedSince = GameService.now();
        sendQueue(p);
      }
      case "queue.cancel" -> {
        require(p != null, 14014);
        p.queuedSince = 0;
        sendQueue(p);
      }
      case "ready.accept", "ready.decline" -> {
        require(p != null && p.check != null, 14013);
        Seat s = seatOf(p.check, c);
        if (t.equals("ready.decline")) {
          cancelCheck(p.check, Set.of(p));
          return;
        }
        s.accepted = true;
        sendCheck(p.check);
        if (p.check.seats.stream().allMatch(x -> x.accepted)) startDraft(p.check);
      }
      case "draft.intent", "draft.ban", "draft.pick", "draft.loadout", "draft.ready" -> {
        require(p != null && p.draft != null, 14013);
        draftAction(p.draft, seatOf(p.draft, c), t, m);
      }
      default -> throw new GameService.Fail(10002);
    }
  }

  void chatSend(Conn c, Party p, String channel, String text) {
    require(!text.isEmpty() && text.codePointCount(0, text.length()) <= 100, 10002);
    Map<String, Object> line = o("channel", channel, "fromName", c.role.name, "text", text);
    switch (channel) {
      case "party" -> {
        require(p != null, 14014);
        for (Conn x : p.members) push(x, o("t", "chat", "line", line));
      }
      case "draft" -> {
        require(p != null && p.draft != null, 14013);
        Seat me = seatOf(p.draft, c);
        for (Seat s : p.draft.seats) if (s.conn != null && s.side.equals(me.side)) push(s.conn, o("t", "chat", "line", line));
      }
      case "recruit" -> svc.chatLog(c.role, "recruit").add(o("fromName", c.role.name, "fromRoleId", c.role.id, "text", text, "kind", "text", "at", GameService.now()));
      default -> throw new GameService.Fail(10002);
    }
  }

  List<Object> recommended(GameService.Role me, String modeId) {
    List<Object> list = new ArrayList<>();
    for (Party p : parties.values()) {
      if (!p.openRecruit || !p.regionId.equals(me.regionId) || p.members.size() >= teamSize(p.modeId) || p.queuedSince != 0 || p.draft != null
          || p.check != null || !modeId.isEmpty() && !modeId.equals(p.modeId)) continue;
      if (p.members.stream().anyMatch(x -> x.role == me)) continue;
      String leader = svc.roles.get(p.leader).name;
      list.add(o("code", p.code, "title", leader + "的队伍", "leaderName", leader, "memberCount", p.members.size(), "maxSize", teamSize(p.modeId), "modeId", p.modeId));
    }
    return list;
  }

  // ------------------------------------------------------------------ matchmaking, ready check, draft
  Seat seatOf(Draft d, Conn c) {
    for (Seat s : d.seats) if (s.conn != null && s.conn.role == c.role) return s;
    throw new GameService.Fail(14013);
  }

  /** Parties waiting in one region and mode are put on two sides; bots fill what is left. */
  void matchmake() {
    long now = GameService.now();
    Map<String, List<Party>> groups = new LinkedHashMap<>();
    for (Party p : parties.values()) if (p.queuedSince > 0 && p.check == null && p.draft == null) groups.computeIfAbsent(p.regionId + "|" + p.modeId, k -> new ArrayList<>()).add(p);
    for (List<Party> group : groups.values()) {
      group.sort((x, y) -> Long.compare(x.queuedSince, y.queuedSince));
      int n = teamSize(group.get(0).modeId);
      List<Party> blue = new ArrayList<>(), red = new ArrayList<>();
      int nb = 0, nr = 0;
      for (Party p : group) {
        if (nb + p.members.size() <= n) {
          blue.add(p);
          nb += p.members.size();
        } else if (nr + p.members.size() <= n) {
          red.add(p);
          nr += p.members.size();
        }
      }
      if (nb + nr < 2 * n && now - group.get(0).queuedSince < QUEUE_WAIT_MS) continue;
      Draft d = new Draft();
      d.queueMode = group.get(0).modeId;
      d.regionId = group.get(0).regionId;
      d.kind = d.queueMode.startsWith("ranked_") ? "ranked" : "blind";
      d.deadline = now + READY_MS;
      for (String side : List.of("blue", "red")) {
        int humans = 0;
        for (Party p : side.equals("blue") ? blue : red) {
          d.parties.add(p);
          p.check = d;
          for (Conn c : p.members) {
            Seat s = new Seat();
            s.side = side;
            s.conn = c;
            s.name = c.role.name;
            s.avatar = avatar(c.role);
            d.seats.add(s);
            humans++;
          }
        }
        for (int i = humans; i < n; i++) {
          Seat s = new Seat();
          s.side = side;
          s.name = "人机" + (i + 1);
          s.accepted = true;
          s.avatar = svc.roster.get(svc.random.nextInt(svc.roster.size()));
          d.seats.add(s);
        }
      }
      drafts.add(d);
      for (Party p : d.parties) {
        for (Conn c : p.members) push(c, o("t", "queue", "queue", null));
      }
      sendCheck(d);
    }
  }

  void sendCheck(Draft d) {
    long accepted = d.seats.stream().filter(s -> s.accepted).count();
    List<Object> seats = new ArrayList<>();
    for (Seat s : d.seats) seats.add(o("side", s.side, "accepted", s.accepted, "name", s.name, "avatarHeroId", s.avatar));
    for (Seat s : d.seats) {
      if (s.conn == null) continue;
      push(s.conn, o("t", "ready", "ready", o("deadline", d.deadline, "serverTime", GameService.now(), "modeId", d.queueMode, "total", d.seats.size(),
          "accepted", accepted, "meAccepted", s.accepted, "seats", seats)));
    }
  }

  /** A ready check that fails: the given parties leave the queue, the others queue on. */
  void cancelCheck(Draft d, Set<Party> out) {
    drafts.remove(d);
    for (Party p : d.parties) {
      p.check = null;
      if (out.contains(p)) p.queuedSince = 0;
      for (Conn c : p.members) push(c, o("t", "ready", "ready", null));
      sendQueue(p);
    }
  }

  void startDraft(Draft d) {
    for (Party p : d.parties) {
      p.check = null;
      p.draft = d;
      p.queuedSince = 0;
    }
    phase(d, d.kind.equals("ranked") ? "ban" : "pick");
  }

  void phase(Draft d, String phase) {
    d.phase = phase;
    d.deadline = GameService.now() + switch (phase) {
      case "ban" -> BAN_MS;
      case "pick" -> PICK_MS;
      default -> FINAL_MS;
    };
    if (phase.equals("final")) {
      for (Seat s : d.seats) {
        if (s.conn == null) {
          s.heroId = freeHero(d, s);
          s.locked = s.ready = true;
        }
      }
    }
    sendDraft(d);
  }

  String freeHero(Draft d, Seat s) {
    List<String> options = new ArrayList<>();
    for (String h : svc.roster) if (available(d, s, h)) options.add(h);
    // A ranked draft that runs out of heroes no one plays still keeps bans and one hero per side.
    if (options.isEmpty()) for (String h : svc.roster) if (!d.bans.get("blue").contains(h) && !d.bans.get("red").contains(h)
        && d.seats.stream().noneMatch(x -> x.side.equals(s.side) && h.equals(x.heroId))) options.add(h);
    return options.isEmpty() ? svc.roster.get(0) : options.get(svc.random.nextInt(options.size()));
  }

  boolean available(Draft d, Seat me, String hero) {
    if (d.bans.get("blue").contains(hero) || d.bans.get("red").contains(hero)) return false;
    for (Seat s : d.seats) if (s != me && hero.equals(s.heroId) && (d.kind.equals("ranked") || s.side.equals(me.side))) return false;
    return true;
  }

  void sendDraft(Draft d) {
    List<Object> seats = new ArrayList<>(), meta = new ArrayList<>();
    for (Seat s : d.seats) {
      boolean human = s.conn != null;
      boolean acting = human && switch (d.phase) {
        case "ban" -> !s.banned;
        case "pick" -> !s.locked;
        default -> !s.ready;
      };
      seats.add(o("side", s.side, "name", s.name, "heroId", s.heroId, "intent", s.intent, "lane", s.lane, "locked", s.locked, "acting", acting,
          "ready", s.ready, "spells", new ArrayList<>(s.spells), "bot", !human));
      meta.add(o("avatarHeroId", s.avatar, "rank", human ? svc.rankJson(s.conn.role) : null));
    }
    for (int i = 0; i < d.seats.size(); i++) {
      Conn c = d.seats.get(i).conn;
      if (c == null) continue;
      push(c, o("t", "draft", "draft", o("kind", d.kind, "phase", d.phase, "mySeat", i, "deadline", d.deadline, "serverTime", GameService.now(),
          "modeId", d.queueMode, "seats", seats, "bans", d.bans), "seatsMeta", meta));
    }
  }

  void draftAction(Draft d, Seat s, String t, JsonValue m) {
    String hero = Json.str(m, "heroId");
    switch (t) {
      case "draft.intent" -> {
        require(!d.phase.equals("final") && !s.locked, 14015);
        require(svc.roster.contains(hero), 10002);
        s.intent = hero;
      }
      case "draft.ban" -> {
        require(d.phase.equals("ban") && !s.banned, 14015);
        require(svc.roster.contains(hero) && available(d, s, hero), 10002);
        d.bans.get(s.side).add(hero);
        s.banned = true;
        if (d.seats.stream().allMatch(x -> x.conn == null || x.banned)) {
          phase(d, "pick");
          return;
        }
      }
      case "draft.pick" -> {
        require(d.phase.equals("pick") && !s.locked, 14015);
        require(svc.roster.contains(hero), 10002);
        require(available(d, s, hero), 14015);
        require(svc.owns(s.conn.role.acc, hero), 10010);
        s.heroId = s.intent = hero;
        s.locked = true;
        if (d.seats.stream().allMatch(x -> x.conn == null || x.locked)) {
          phase(d, "final");
          return;
        }
      }
      case "draft.loadout" -> {
        JsonValue loadout = m.get("loadout");
        List<String> spells = Json.strings(loadout, "spells");
        require(spells.size() == 2 && SPELLS.containsAll(spells) && !spells.get(0).equals(spells.get(1)), 10002);
        s.spells = spells;
      }
      case "draft.ready" -> {
        require(d.phase.equals("final"), 14015);
        s.ready = true;
        if (d.seats.stream().allMatch(x -> x.ready)) {
          launch(d);
          return;
        }
      }
      default -> throw new GameService.Fail(10002);
    }
    sendDraft(d);
  }

  /** Deadlines: a ban phase ends as it is, a pick phase locks each player's intent or a free hero. */
  void draftDeadline(Draft d) {
    switch (d.phase) {
      case "ready" -> {
        Set<Party> out = new HashSet<>();
        for (Seat s : d.seats) if (!s.accepted) out.add(partyOf(s.conn));
        cancelCheck(d, out);
      }
      case "ban" -> phase(d, "pick");
      case "pick" -> {
        for (Seat s : d.seats) {
          if (s.conn == null || s.locked) continue;
          String hero = !s.intent.isEmpty() && available(d, s, s.intent) && svc.owns(s.conn.role.acc, s.intent) ? s.intent : null;
          if (hero == null) for (String h : svc.roster) if (hero == null && available(d, s, h) && svc.owns(s.conn.role.acc, h)) hero = h;
          s.heroId = hero == null ? freeHero(d, s) : hero;
          s.locked = true;
        }
        phase(d, "final");
      }
      default -> launch(d);
    }
  }

  void abortDraft(Draft d) {
    if (!drafts.remove(d)) return;
    for (Party p : d.parties) {
      p.draft = null;
      p.ready.clear();
      for (Conn c : p.members) push(c, o("t", "draft.end", "reason", "aborted"));
      sendParty(p);
    }
  }

  void launch(Draft d) {
    drafts.remove(d);
    String mapMode = switch (d.queueMode) {
      case "ranked_3v3" -> "3v3";
      case "ranked_1v1" -> "1v1";
      default -> "5v5";
    };
    GameService.Match match = svc.newMatch(d.kind.equals("ranked") ? "ranked" : "match", d.queueMode, "classic_" + mapMode, mapMode,
        d.kind.equals("ranked") ? "ranked" : "standard", d.regionId);
    for (Seat s : d.seats) {
      if (s.conn == null) {
        match.bots.add(new String[] {s.side, s.heroId});
        continue;
      }
      match.heroOf.put(s.conn.role.id, s.heroId);
      match.teamOf.put(s.conn.role.id, s.side);
      match.spellsOf.put(s.conn.role.id, s.spells);
    }
    for (Party p : d.parties) {
      p.draft = null;
      p.ready.clear();
    }
    for (Seat s : d.seats) {
      if (s.conn == null) continue;
      push(s.conn, o("t", "draft.end", "reason", "completed"));
      push(s.conn, o("t", "match.start", "match", svc.matchJson(match, s.conn.role)));
    }
  }

  void tick() {
    synchronized (svc) {
      long now = GameService.now();
      matchmake();
      for (Draft d : new ArrayList<>(drafts)) if (now > d.deadline) draftDeadline(d);
      svc.expireMatches();
      // A battle socket whose access token lapsed asks battle.js for a refresh once per token.
      for (Conn c : conns) {
        if (c.match != null && c.session != null && c.session.accessExp - now < 60_000L && !c.refreshedFor.equals(c.session.access)) {
          c.refreshedFor = c.session.access;
          pushBinary(c, o("t", "refresh"));
        }
      }
    }
  }

  // ------------------------------------------------------------------ custom room
  Room roomOf(Conn c) {
    for (Room r : rooms.values()) for (Slot[] side : r.sides) for (Slot s : side) if (s.conn == c) return r;
    return null;
  }

  Slot slotOf(Room r, Conn c) {
    for (Slot[] side : r.sides) for (Slot s : side) if (s.conn == c) return s;
    return null;
  }

  Map<String, Object> roomJson(Room r) {
    Map<String, Object> out = o("code", r.code, "ownerRoleId", r.owner, "mapMode", "5v5", "ruleset", r.ruleset, "roster", "native");
    for (int i = 0; i < 2; i++) {
      List<Object> seats = new ArrayList<>();
      // The owner has no ready button (the room screen gives the owner the start button instead): the owner's seat counts as ready.
      for (Slot s : r.sides[i]) seats.add(o("kind", s.kind, "roleId", s.roleId, "name", s.name, "heroId", s.heroId, "ready", s.ready || s.roleId.equals(r.owner)));
      out.put(i == 0 ? "blue" : "red", seats);
    }
    return out;
  }

  void sendRoom(Room r) {
    Map<String, Object> json = roomJson(r);
    for (Slot[] side : r.sides) for (Slot s : side) if (s.conn != null) push(s.conn, o("t", "custom", "room", json));
  }

  static Slot clear(Slot s) {
    s.kind = "empty";
    s.roleId = s.name = s.heroId = "";
    s.ready = false;
    s.conn = null;
    return s;
  }

  void leaveRoom(Conn c) {
    Room r = roomOf(c);
    if (r == null) return;
    clear(slotOf(r, c));
    Conn next = null;
    for (Slot[] side : r.sides) for (Slot s : side) if (s.conn != null && next == null) next = s.conn;
    if (next == null) {
      rooms.remove(r.code);
      return;
    }
    if (r.owner.equals(c.role.id)) r.owner = next.role.id;
    sendRoom(r);
  }

  Slot target(Room r, JsonValue m) {
    String side = Json.str(m, "side");
    long slot = Json.num(m, "slot", -1);
    require((side.equals("blue") || side.equals("red")) && slot >= 0 && slot < 5, 10002);
    return r.sides[side.equals("blue") ? 0 : 1][(int) slot];
  }

  void seat(Slot s, Conn c) {
    s.kind = "player";
    s.conn = c;
    s.roleId = c.role.id;
    s.name = c.role.name;
    s.heroId = avatar(c.role);
    s.ready = false;
  }

  void custom(Conn c, String t, JsonValue m) {
    Room r = roomOf(c);
    switch (t) {
      case "custom.create" -> {
        require(Json.str(m, "mapMode").equals("5v5") && Json.str(m, "roster").equals("native"), 10002);
        leaveRoom(c);
        r = new Room();
        do r.code = svc.digits(6); while (rooms.containsKey(r.code));
        r.owner = c.role.id;
        r.regionId = c.role.regionId;
        r.ruleset = Json.str(m, "ruleset").isEmpty() ? "match" : Json.str(m, "ruleset");
        for (Slot[] side : r.sides) for (int i = 0; i < 5; i++) side[i] = new Slot();
        seat(r.sides[0][0], c);
        rooms.put(r.code, r);
        sendRoom(r);
      }
      case "custom.join" -> {
        Room q = rooms.get(Json.str(m, "code"));
        require(q != null && q.regionId.equals(c.role.regionId), 14003);
        if (q == r) {
          sendRoom(r);
          return;
        }
        Slot free = null;
        for (Slot[] side : q.sides) for (Slot s : side) if (free == null && s.kind.equals("empty")) free = s;
        require(free != null, 14004);
        leaveRoom(c);
        seat(free, c);
        sendRoom(q);
      }
      case "custom.move" -> {
        require(r != null, 14003);
        Slot to = target(r, m), from = slotOf(r, c);
        require(to.kind.equals("empty"), 14004);
        seat(to, c);
        to.heroId = from.heroId;
        clear(from);
        sendRoom(r);
      }
      case "custom.addBot", "custom.removeBot" -> {
        require(r != null, 14003);
        require(r.owner.equals(c.role.id), 14008);
        Slot s = target(r, m);
        if (t.equals("custom.addBot")) {
          require(s.kind.equals("empty"), 14004);
          s.kind = "bot";
          s.name = "人机";
          s.heroId = svc.roster.get(svc.random.nextInt(svc.roster.size()));
          s.ready = true;
        } else {
          require(s.kind.equals("bot"), 10002);
          clear(s);
        }
        sendRoom(r);
      }
      case "custom.update" -> {
        require(r != null, 14003);
        Slot s = slotOf(r, c);
        String hero = Json.str(m, "heroId");
        if (!hero.isEmpty()) {
          require(svc.roster.contains(hero), 10002);
          require(svc.owns(c.role.acc, hero), 10010);
          s.heroId = hero;
        }
        s.ready = Json.bool(m, "ready", s.ready);
        sendRoom(r);
      }
      case "custom.start" -> {
        require(r != null, 14003);
        require(r.owner.equals(c.role.id), 14008);
        for (Slot[] side : r.sides) for (Slot s : side) {
          require(!s.kind.equals("player") || s.ready || s.roleId.equals(r.owner), 14022);
          if (s.conn != null) require(svc.activeMatch(s.conn.role) == null, 14013);
        }
        GameService.Match match = svc.newMatch("custom", "", "classic_5v5", "5v5", r.ruleset, r.regionId);
        for (int i = 0; i < 2; i++) for (Slot s : r.sides[i]) if (s.conn != null) {
          match.heroOf.put(s.roleId, s.heroId);
          match.teamOf.put(s.roleId, i == 0 ? "blue" : "red");
        } else if (s.kind.equals("bot")) match.bots.add(new String[] {i == 0 ? "blue" : "red", s.heroId});
        rooms.remove(r.code);
        for (Slot[] side : r.sides) for (Slot s : side) if (s.conn != null) push(s.conn, o("t", "match.start", "match", svc.matchJson(match, s.conn.role)));
      }
      default -> throw new GameService.Fail(10002);
    }
  }

  // ------------------------------------------------------------------ battle and world relay
  void relay(Conn c, String text, byte[] binary) {
    if (c.match == null && c.worldKey.isEmpty()) {
      join(c, Json.parse(text), binary != null);
      if (c.match == null && c.worldKey.isEmpty()) return;
      // A player plays what the match booked for the role, whatever the client's config named: the
      // join packet names its hero (the draft's pick), its role name, its role id (the key of its
      // seat, kept when it rejoins) and every seat of the match (side, hero, spells, name; key ""
      // for an AI seat), to the peers and, echoed, to the player.
      if (c.match != null && !c.spectate) {
        JsonValue j = Json.parse(text);
        String booked = c.match.heroOf.get(c.role.id);
        List<Object> seats = new ArrayList<>();
        for (Map.Entry<String, String> e : c.match.heroOf.entrySet()) {
          seats.add(o("key", e.getKey(), "team", c.match.teamOf.get(e.getKey()), "hero", e.getValue(), "name", svc.roles.get(e.getKey()).name,
              "spells", c.match.spellsOf.get(e.getKey())));
        }
        for (String[] b : c.match.bots) seats.add(o("key", "", "team", b[0], "hero", b[1]));
        JsonValue booking = Json.parse(Json.write(o("hero", booked.isEmpty() ? Json.str(j, "hero") : booked, "name", c.role.name, "key", c.role.id, "seats", seats)));
        for (JsonValue x = booking.child, next; x != null; x = next) {
          next = x.next;
          j.remove(x.name);
          j.addChild(x.name, x);
        }
        text = j.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json);
        binary = binary == null ? null : text.getBytes(StandardCharsets.UTF_8);
        send(c, text, binary);
      }
      c.joinText = text;
      c.joinBytes = binary;
      // A newcomer also gets the join packets of those already there, so every peer knows every
      // other one whoever connected first.
      for (Conn o : peers(c)) send(c, o.joinText, o.joinBytes);
    } else if (c.match != null && !c.spectate) {
      if (text.startsWith("{\"t\":\"state\"")) {
        JsonValue f = Json.parse(text).get("f");
        if (f != null) svc.onHostState(c.match, f);
      } else if (text.startsWith("{\"t\":\"seat\"")) {
        JsonValue s = Json.parse(text);
        c.match.unitOfNonce.put(Json.str(s, "to"), Json.num(s, "id", -1));
      }
    }
    for (Conn o : peers(c)) send(o, text, binary);
  }

  List<Conn> peers(Conn c) {
    List<Conn> out = new ArrayList<>();
    for (Conn o : conns) {
      if (o == c || !o.ws.isOpen()) continue;
      if (c.match != null ? o.match == c.match : !c.worldKey.isEmpty() && c.worldKey.equals(o.worldKey)) out.add(o);
    }
    return out;
  }

  void join(Conn c, JsonValue j, boolean binary) {
    // A token that a refresh has replaced still names its session (battle.js may rejoin with it).
    GameService.Session s = svc.byAccess.getOrDefault(Json.str(j, "token"), svc.retiredAccess.get(Json.str(j, "token")));
    Object error = null;
    if (!Json.str(j, "t").equals("join")) error = o("t", "error", "code", 10002);
    else if (s == null) error = o("t", "error", "code", 11002);
    else if (!s.revoked.isEmpty()) error = o("t", "kicked", "reason", s.revoked);
    if (error == null && c.path.equals("/ws/battle")) {
      GameService.Match m = svc.matches.get(Json.str(j, "matchId"));
      GameService.Role r = m == null ? null : svc.role(s.acc, m.regionId);
      boolean spectate = Json.bool(j, "spectate", false);
      if (m == null || m.ended) error = o("t", "error", "code", 14014);
      else if (spectate ? m.kind.equals("practice") : !m.heroOf.containsKey(r.id)) error = o("t", "error", "code", 14004);
      else {
        c.match = m;
        c.role = r;
        c.spectate = spectate;
        c.nonce = Json.str(j, "nonce");
        m.conns.add(c);
        m.joinedAny = true;
        if (spectate) m.spectators++;
        else m.roleOfNonce.put(c.nonce, r.id);
      }
    } else if (error == null) {
      c.role = svc.current(s.acc);
      c.worldKey = "world|" + c.role.regionId;
    }
    if (error != null) {
      if (binary) pushBinary(c, error);
      else push(c, error);
      closeLater(c, "refused");
      return;
    }
    c.session = s;
    if (s.accessExp <= GameService.now()) {
      c.refreshedFor = s.access;
      if (binary) pushBinary(c, o("t", "refresh"));
      else push(c, o("t", "refresh"));
    }
  }

  /** A socket closed: its party, room, ready check, draft or match seat is given up. */
  void gone(Conn c) {
    if (c.path.equals("/ws/lobby")) {
      if (c.kind.equals("custom")) leaveRoom(c);
      else if (c.welcomed) {
        Party p = partyOf(c);
        if (p != null && p.draft != null) abortDraft(p.draft);
        leaveParty(c, false);
      }
      return;
    }
    if (c.match != null) {
      c.match.conns.remove(c);
      if (c.spectate) c.match.spectators--;
      if (c.match.conns.isEmpty()) c.match.emptySince = GameService.now();
    }
    Object leave = o("t", "leave", "roleId", c.role == null ? "" : c.role.id, "nonce", c.nonce);
    if (c.match != null || !c.worldKey.isEmpty()) for (Conn o : peers(c)) {
      if (c.match != null) pushBinary(o, leave);
      else push(o, leave);
    }
  }
}
