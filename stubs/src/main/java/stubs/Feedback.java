/*
 * Support tickets of the game-service stand-in: create, list (5 a page), append, reopen and rate,
 * each change raising the ticket's revision; a request carrying an older revision gets 10008.
 * Staff replies come in through the operator call staff/feedback/<id>.
 */
package stubs;

import static stubs.GameService.require;
import static stubs.Json.o;

import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Feedback {
  private Feedback() {}

  static final List<String> CATEGORIES = List.of("bug", "complaint", "suggestion", "support", "partnership", "other");

  static Map<String, Object> json(GameService.Ticket t) {
    return o("id", t.id, "revision", t.revision, "category", t.category, "status", t.status, "content", t.content, "matchId", t.matchId,
        "contact", t.contact, "rating", t.rating, "createdAt", GameService.stamp(t.createdAt), "messages", new ArrayList<>(t.messages));
  }

  static int length(String s) {
    return s.codePointCount(0, s.length());
  }

  static Object route(GameService svc, GameService.Account a, String path, Map<String, String> q, JsonValue b) {
    if (path.equals("feedback")) {
      if (b.child == null) {
        List<GameService.Ticket> mine = new ArrayList<>();
        for (int i = svc.tickets.size() - 1; i >= 0; i--) if (svc.tickets.get(i).owner.equals(a.id)) mine.add(svc.tickets.get(i));
        int offset = (int) Math.max(0, GameService.parseLong(q.get("offset"), 0));
        List<Object> items = new ArrayList<>();
        for (int i = offset; i < Math.min(mine.size(), offset + 5); i++) items.add(json(mine.get(i)));
        return o("items", items, "more", offset + 5 < mine.size(), "total", mine.size());
      }
      String requestId = Json.str(b, "requestId");
      String category = Json.str(b, "category"), content = Json.str(b, "content").trim(), matchId = Json.str(b, "matchId"), contact = Json.str(b, "contact");
      require(CATEGORIES.contains(category), 10002);
      require(length(content) >= 4 && length(content) <= 1000, 10002);
      require(matchId.isEmpty() || matchId.matches("[A-Za-z0-9_-]{1,64}"), 10002);
      require(contact.length() <= 64, 10002);
      require(!requestId.isEmpty(), 10002);
      // The same requestId twice is one ticket.
      for (GameService.Ticket t : svc.tickets) if (t.owner.equals(a.id) && requestId.equals(t.requestId)) return o("ticketId", t.id);
      GameService.Ticket t = new GameService.Ticket();
      t.id = "TK-" + (++svc.seq) + svc.hex(3);
      t.owner = a.id;
      t.requestId = requestId;
      t.category = category;
      t.content = content;
      t.matchId = matchId;
      t.contact = contact;
      t.createdAt = GameService.now();
      svc.tickets.add(t);
      return o("ticketId", t.id);
    }
    GameService.Ticket t = find(svc, path.substring("feedback/".length()));
    require(t != null && t.owner.equals(a.id), 10002);
    require(Json.num(b, "revision", -1) == t.revision, 10008);
    String action = Json.str(b, "action"), text = Json.str(b, "text").trim();
    switch (action) {
      case "append" -> {
        require(!t.status.equals("resolved"), 10002);
        require(length(text) >= 2 && length(text) <= 1000 && t.messages.size() < 80, 10002);
        t.messages.add(o("by", "player", "text", text, "reopened", false));
      }
      case "reopen" -> {
        require(t.status.equals("resolved"), 10002);
        require(length(text) >= 2 && length(text) <= 1000 && t.messages.size() < 80, 10002);
        t.messages.add(o("by", "player", "text", text, "reopened", true));
        t.status = "pending";
        t.rating = 0;
      }
      case "rate" -> {
        require(t.status.equals("resolved"), 10002);
        long rating = Json.num(b, "rating", 0);
        require(rating >= 1 && rating <= 5, 10002);
        t.rating = (int) rating;
      }
      default -> throw new GameService.Fail(10002);
    }
    t.revision++;
    return o("ticket", json(t));
  }

  static GameService.Ticket find(GameService svc, String id) {
    for (GameService.Ticket t : svc.tickets) if (t.id.equals(id)) return t;
    return null;
  }

  /** Operator call: a staff message, optionally with a new status (assigned / resolved). */
  static Object staffReply(GameService svc, String id, JsonValue b) {
    GameService.Ticket t = find(svc, id);
    require(t != null, 10002);
    String text = Json.str(b, "text").trim(), status = Json.str(b, "status");
    require(!text.isEmpty() || !status.isEmpty(), 10002);
    require(status.isEmpty() || List.of("pending", "assigned", "resolved").contains(status), 10002);
    if (!text.isEmpty()) t.messages.add(o("by", "staff", "text", text, "reopened", false));
    if (!status.isEmpty()) t.status = status;
    t.revision++;
    return o("ticket", json(t));
  }
}
