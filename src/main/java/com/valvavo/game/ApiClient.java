/*
 * Talks to the game's HTTP API under baseUrl and keeps the signed-in session in memory, with the
 * refresh and guest tokens kept in store under keys scoped by baseUrl. Sign-in runs authenticate,
 * then saveSession, then loadAccount, which fills the account and role fields. Most calls go
 * through requestWithRetry or callAuthorized, which build a bearer-token request and retry once
 * after refreshSession when the reply carries code 11003. Requests read accountId, accessToken and
 * regionId, so sign-in must have succeeded before region-scoped calls make sense. An empty baseUrl
 * turns every network call into an IOException.
 */
package com.valvavo.game;

import app.support.AppUtils;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ApiClient {
  public final okhttp3.OkHttpClient httpClient;
  public final PlatformBridge store;
  public final String baseUrl;
  /**
   * Set by saveSession and checked by loadAccount, hasGuestSession and refreshSession; empty means
   * no signed-in account.
   */
  public String accountId;
  public String username;
  public boolean wechatLinked;
  public boolean isGuest;
  public boolean hasRecoveryKey;
  public int level;
  public String roleName;
  public String roleId;
  public String regionId;
  /**
   * Volatile because other threads read the token and the notice fields while requests update
   * them.
   */
  public volatile String accessToken;
  public volatile String noticeText;
  public volatile boolean antiAddictionBlocked;
  /**
   * Wall-clock milliseconds when accessToken lapses; zero after clearSession, so
   * refreshTokenIfNeeded always refreshes then.
   */
  public long accessExpiresAt;

  public ApiClient(PlatformBridge store, String baseUrl) {
    okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
    TimeUnit unit = TimeUnit.SECONDS;
    if (unit == null) {
      throw new NullPointerException("unit == null");
    }
    // 15 second timeout
    long timeoutMillis = unit.toMillis(15L);
    if (timeoutMillis > 2147483647L) {
      throw new IllegalArgumentException("timeout too large.");
    }
    if (timeoutMillis == 0L) {
      throw new IllegalArgumentException("timeout too small.");
    }
    clientBuilder.callTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
    clientBuilder.followRedirects(false);
    this.httpClient = clientBuilder.build();
    accountId = "";
    username = "";
    roleName = "";
    roleId = "";
    regionId = "";
    accessToken = "";
    noticeText = "";
    this.store = store;
    if (!baseUrl.isEmpty() && !baseUrl.matches("http://127[.]0[.]0[.]1:[0-9]+") && !isValidOrigin(baseUrl)) {
      throw new IllegalArgumentException("需要 HTTPS 服务域名");
    }
    this.baseUrl = baseUrl;
  }

  /**
   * Accepts only a bare https origin. A parse failure counts as a rejection.
   */
  public static boolean isValidOrigin(String origin) {
    okhttp3.HttpUrl parsed;
    try {
      parsed = okhttp3.HttpUrl.get(origin);
    } catch (IllegalArgumentException exception) {
      parsed = null;
    }
    if (parsed == null || !"https".equals(parsed.scheme()) || !parsed.username().isEmpty() || !parsed.password().isEmpty()) {
      return false;
    }
    // The parsed form must equal origin plus "/" and the path must be exactly "/", so an input
    // that already carries a path or a trailing slash fails the comparison.
    if (!parsed.toString().equals(AppUtils.concatPair(origin, "/")) || !"/".equals(parsed.encodedPath())) {
      return false;
    }
    String query = null;
    if (parsed.query() != null) {
      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder.append(parsed.query());
      query = queryBuilder.toString();
    }
    // The origin must also have no query and nothing in the last component checked.
    return query == null && parsed.fragment() == null;
  }

  public final boolean hasGuestSession() {
    if (accountId.isEmpty()) return false;
    try {
      // The guest entry is stored as "accountId:guestToken", so the prefix check ties it to the
      // current account; any failure from the store reads as false.
      return readStored("guest").startsWith(accountId + ":");
    } catch (RuntimeException exception) {
      return false;
    }
  }

  public final void enterAdventure(String regionId) {
    // Does nothing for a null or empty id or for the region already entered.
    if (regionId == null || regionId.isEmpty() || regionId.equals(this.regionId)) return;
    try {
      com.badlogic.gdx.utils.JsonValue roles = getJson("roles").get("roles");
      if (roles == null) return;
      for (com.badlogic.gdx.utils.JsonValue role = roles.child; role != null; role = role.next) {
        // Picks the first role whose regionId matches, sends an entering heartbeat for it, and
        // only then adopts its name, id and region; an IOException is swallowed and leaves the old
        // role in place.
        if (!regionId.equals(role.getString("regionId", ""))) continue;
        requestWithRetry("presence/heartbeat", true, "regionId", role.getString("regionId"), "enter", "true");
        roleName = role.getString("name");
        roleId = role.getString("roleId");
        this.regionId = role.getString("regionId");
        return;
      }
    } catch (IOException ignored) {}
  }

  public final com.badlogic.gdx.utils.JsonValue getSocialSect() throws IOException {
    return getJson("social/sects/me?regionId=" + regionId);
  }

  public final com.badlogic.gdx.utils.JsonValue listFriends() throws IOException {
    return getJson("friends?regionId=" + regionId);
  }

  public final com.badlogic.gdx.utils.JsonValue feedbackRequest(String path, String... nativeBody) throws IOException {
    try {
      // A POST is sent only when a body was given; otherwise this is a GET.
      return requestWithRetry("feedback" + path, nativeBody.length > 0, nativeBody);
    } catch (ApiException exception) {
      // Code 10008 becomes a plain IOException carrying a user message; all other server codes
      // pass through unchanged.
      if (exception.code == 10008) throw new IOException("工单已更新，请刷新我的工单后再试");
      throw exception;
    }
  }

  public final void authenticate(String path, String ... nativeBody) throws IOException {
    // Sent without a bearer token. The empty fallback lets saveSession accept any account, and
    // loadAccount then checks that the account matches the new accountId.
    com.badlogic.gdx.utils.JsonValue data = doRequest("auth/".concat(path), false, true, nativeBody);
    saveSession(data, "");
    loadAccount();
  }

  public final void buyStoreItem(String kind, String id, String currency) throws IOException {
    com.badlogic.gdx.utils.JsonValue body = new com.badlogic.gdx.utils.JsonValue(com.badlogic.gdx.utils.JsonValue.ValueType.object);
    body.addChild("kind", new com.badlogic.gdx.utils.JsonValue(kind));
    body.addChild("id", new com.badlogic.gdx.utils.JsonValue(id));
    body.addChild("currency", new com.badlogic.gdx.utils.JsonValue(currency));
    // A fresh id per call: "nat_" followed by the 32 hex characters of a UUID with its dashes
    // removed.
    body.addChild("requestId", new com.badlogic.gdx.utils.JsonValue(AppUtils.concatPair("nat_", UUID.randomUUID().toString().replace("-", ""))));
    callAuthorized("POST", "store/buy", body.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json));
  }

  public final void claimMail(String mailId, String action) throws IOException {
    callAuthorized("POST", "mails/" + mailId + "/" + action, "{}");
  }

  public final void friendAction(String action, String role) throws IOException {
    com.badlogic.gdx.utils.JsonValue body = new com.badlogic.gdx.utils.JsonValue(com.badlogic.gdx.utils.JsonValue.ValueType.object);
    body.addChild("roleId", new com.badlogic.gdx.utils.JsonValue(role));
    callAuthorized("POST", "friends/" + action + "?regionId=" + regionId, body.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json));
  }

  public final void checkAntiAddiction() throws IOException {
    // Skipped until both a region and a token exist.
    if (regionId.isEmpty() || accessToken.isEmpty()) return;
    com.badlogic.gdx.utils.JsonValue data = requestWithRetry("presence/heartbeat", true, "regionId", regionId);
    com.badlogic.gdx.utils.JsonValue anti = data.get("antiAddiction");
    // Blocked when the state field says "blocked", or when an antiAddiction object is present and
    // canPlay is false.
    boolean blocked = "blocked".equals(data.getString("antiAddictionState", ""))
        || (anti != null && !anti.isNull() && !anti.getBoolean("canPlay", true));
    // Cleared on every check that is not blocked, but noticeText keeps its last value.
    antiAddictionBlocked = blocked;
    if (blocked) {
      // Uses the server's noticeZh when the object has one, else a fixed message.
      noticeText = anti == null || anti.isNull() ? "当前处于未成年人防沉迷受限时段，无法继续对局" : anti.getString("noticeZh", "当前处于未成年人防沉迷受限时段，无法继续对局");
    }
  }

  public final String requestScene(String path, String body) throws IOException {
    // Only stage/ or world/ paths with an optional query are sent, e.g. "/stage/a-1?x=2"; a
    // leading slash is stripped when the URL is built.
    if (baseUrl.isEmpty() || !path.matches("/?(stage|world)/[A-Za-z0-9_/-]+(\\?[^#]*)?")) {
      throw new IOException("场景服务路径无效");
    }
    refreshTokenIfNeeded();
    String url = AppUtils.concatTriple(baseUrl, "/api/v1/", path.startsWith("/") ? path.substring(1) : path);
    for (int attempt = 0; attempt < 2; attempt++) {
      okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
      builder.url(url);
      builder.header("Authorization", AppUtils.concatPair("Bearer ", accessToken));
      if (body != null) {
        okhttp3.MediaType mediaType = null;
        try {
          mediaType = okhttp3.MediaType.get("application/json");
        } catch (IllegalArgumentException ignored) {}
        builder.method("POST", okhttp3.RequestBody.create(mediaType, body));
      }
      okhttp3.Response response = httpClient.newCall(builder.build()).execute();
      try (response) {
        okhttp3.ResponseBody content = response.body();
        String responseBody = content == null ? "" : content.string();
        // Returns the raw body unless the first attempt carries code 11003; in that case the
        // session is refreshed and the second attempt's body is returned whatever it holds.
        if (attempt > 0 || parseJson(responseBody).getInt("code", 0) != 11003) {
          return responseBody;
        }
      }
      refreshSession();
    }
    throw new IOException("登录已失效");
  }

  public final String battleWebSocketUrl(String path) {
    return AppUtils.concatPair(baseUrl.replaceFirst("^http", "ws"), path);
  }

  public final com.badlogic.gdx.utils.JsonValue getActiveMatch() throws IOException {
    refreshTokenIfNeeded();
    com.badlogic.gdx.utils.JsonValue value = getJson("battle/active").get("match");
    // Returns null when there is no usable match entry.
    return value == null || value.isNull() ? null : value;
  }

  public final String createTransferCode(String password, boolean includeWechat) throws IOException {
    return requestWithRetry("account/transfer", true, "linkWechat", String.valueOf(includeWechat),
        "password", password.isEmpty() ? null : password).getString("transferCode");
  }

  public final void loadAccount() throws IOException {
    com.badlogic.gdx.utils.JsonValue account = getJson("account/me").get("account");
    // Requires accountId to be set already by saveSession; a reply for another account aborts
    // before any field changes.
    if (!accountId.equals(account.getString("accountId"))) throw new IOException("玩家身份不匹配");
    username = account.getString("username", "");
    isGuest = account.getBoolean("isGuest");
    wechatLinked = account.getBoolean("wechatLinked");
    level = account.getInt("level");
    hasRecoveryKey = account.getBoolean("hasRecoveryKey");
    // Drops a leftover guest entry once the account is no longer a guest.
    if (!isGuest && hasGuestSession()) saveStored("guest", "");
    // Role data comes from a separate POST, so a failure here leaves the account fields updated
    // but the role fields unchanged.
    com.badlogic.gdx.utils.JsonValue role = requestWithRetry("roles/resume", true).get("role");
    roleName = role.getString("name");
    roleId = role.getString("roleId");
    regionId = role.getString("regionId");
  }

  public final void clearGuestSession() {
    String guest = "";
    try {
      guest = readStored("guest");
    } catch (RuntimeException ignored) {}
    try {
      // If the stored refresh token belongs to the guest account, the whole session is cleared. A
      // failure while reading it also clears the session, so a broken entry cannot survive.
      if (!guest.isEmpty() && readStored("refresh").startsWith(guest.split(":", 2)[0] + ":")) clearSession();
    } catch (RuntimeException exception) {
      clearSession();
    }
    saveStored("guest", "");
  }

  public final com.badlogic.gdx.utils.JsonValue getJson(String path) throws IOException {
    return requestWithRetry(path, false);
  }

  /** Retries once after refreshing the session when the server rejects the token (code 11003). */
  public final com.badlogic.gdx.utils.JsonValue requestWithRetry(String path, boolean post, String ... nativeBody) throws IOException {
    try {
      return doRequest(path, true, post, nativeBody);
    } catch (ApiException exception) {
      if (exception.code != 11003) throw exception;
      refreshSession();
      return doRequest(path, true, post, nativeBody);
    }
  }

  public final void refreshSession() throws IOException {
    String[] refresh = readStored("refresh").split(":", 2);
    // Fails when the stored value has no colon, or when a signed-in account differs from the
    // account that owns the token.
    if (refresh.length != 2 || !accountId.isEmpty() && !refresh[0].equals(accountId)) {
      throw new IOException("请重新登录");
    }
    // The "id:token" pair is split at the first colon only, so "42:ab:cd" yields token "ab:cd".
    // Passing the id as fallback makes saveSession reject a reply for any other account.
    saveSession(doRequest("auth/refresh", false, true, "refreshToken", refresh[1]), refresh[0]);
  }

  public final void refreshTokenIfNeeded() throws IOException {
    // Refreshes when 60 seconds or less remain; with the default 900-second lifetime that is about
    // 840 seconds after sign-in.
    if (accessExpiresAt - System.currentTimeMillis() <= 60_000L) refreshSession();
  }

  public final void saveSession(com.badlogic.gdx.utils.JsonValue data, String fallback) throws IOException {
    String id = data.getString("accountId");
    // All three of accountId, accessToken and refreshToken must be present, otherwise nothing is
    // stored.
    if (id.isEmpty() || data.getString("accessToken", "").isEmpty() || data.getString("refreshToken", "").isEmpty()) {
      throw new IOException("登录信息不完整，请重新登录");
    }
    if (!fallback.isEmpty() && !id.equals(fallback)) {
      throw new IOException("玩家身份不匹配");
    }
    String guest = data.getString("guestToken", "");
    // A guest token is stored only when the reply has one; an earlier entry stays otherwise.
    if (!guest.isEmpty()) saveStored("guest", id + ":" + guest);
    saveStored("refresh", id + ":" + data.getString("refreshToken"));
    accountId = id;
    accessToken = data.getString("accessToken");
    // accessExpiresIn is in seconds, defaulting to 900, so the expiry is now plus 900000 ms.
    accessExpiresAt = data.getLong("accessExpiresIn", 900L) * 1_000L + System.currentTimeMillis();
  }

  public final com.badlogic.gdx.utils.JsonValue doRequest(String path, boolean token, boolean post, String ... nativeBody) throws IOException {
    if (baseUrl.isEmpty()) throw new IOException("当前版本仅开放本地演武");
    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
    builder.url(baseUrl + "/api/v1/" + path);
    if (token) builder.header("Authorization", AppUtils.concatPair("Bearer ", accessToken));
    if (post) {
      com.badlogic.gdx.utils.JsonValue body = new com.badlogic.gdx.utils.JsonValue(com.badlogic.gdx.utils.JsonValue.ValueType.object);
      // Auth calls and account upgrades also send the device class from store.
      if (path.startsWith("auth/") || "account/upgrade".equals(path)) {
        body.addChild("deviceClass", new com.badlogic.gdx.utils.JsonValue(store.device()));
      }
      // nativeBody holds key and value pairs and must have an even length; pairs with a null value
      // are left out.
      for (int i = 0; i < nativeBody.length; i += 2) {
        if (nativeBody[i + 1] == null) continue;
        com.badlogic.gdx.utils.JsonValue fragment;
        // These keys are sent as JSON numbers; a value that is not a number throws
        // NumberFormatException.
        if ((path.startsWith("feedback/") && ("revision".equals(nativeBody[i]) || "rating".equals(nativeBody[i])))
            || ("ads/milestone".equals(path) && "target".equals(nativeBody[i]))) {
          fragment = new com.badlogic.gdx.utils.JsonValue(Long.parseLong(nativeBody[i + 1]));
        } else if ("linkWechat".equals(nativeBody[i]) || "enter".equals(nativeBody[i])) {
          fragment = new com.badlogic.gdx.utils.JsonValue(Boolean.parseBoolean(nativeBody[i + 1]));
        } else {
          fragment = new com.badlogic.gdx.utils.JsonValue(nativeBody[i + 1]);
        }
        body.addChild(nativeBody[i], fragment);
      }
      okhttp3.MediaType mediaType = null;
      try {
        mediaType = okhttp3.MediaType.get("application/json");
      } catch (IllegalArgumentException ignored) {}
      builder.method("POST", okhttp3.RequestBody.create(mediaType, body.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json)));
    }
    okhttp3.Response response = this.httpClient.newCall(builder.build()).execute();
    try (response) {
      okhttp3.ResponseBody content = response.body();
      com.badlogic.gdx.utils.JsonValue result = parseJson(content == null ? "" : content.string());
      // Any non-2xx status, or a body without ok set to true, becomes a ApiException carrying
      // the body's code (0 when the code is missing).
      if (response.code() < 200 || response.code() >= 300 || !result.getBoolean("ok", false)) throw new ApiException(result.getInt("code", 0));
      return result;
    }
  }

  public static com.badlogic.gdx.utils.JsonValue parseJson(String body) throws IOException {
    // An empty or blank body is an IOException rather than a parse error.
    if (body == null || body.trim().isEmpty()) throw new IOException("服务端返回空响应，请稍后重试");
    try {
      com.badlogic.gdx.utils.JsonReader parser = new com.badlogic.gdx.utils.JsonReader();
      char[] chars = body.toCharArray();
      com.badlogic.gdx.utils.JsonValue result = parser.parse(chars, 0, chars.length);
      if (result == null) throw new IOException("服务端返回异常，请稍后重试");
      return result;
    } catch (com.badlogic.gdx.utils.SerializationException exception) {
      throw new IOException("服务端返回格式异常，请稍后重试", exception);
    }
  }

  public final String readStored(String key) {
    String scoped = baseUrl + "/" + key;
    return store.read(scoped);
  }

  public final void saveStored(String key, String value) {
    String scoped = baseUrl + "/" + key;
    store.save(scoped, value);
  }

  public final void clearSession() {
    // Forgets the refresh token and all in-memory account state; the guest entry, noticeText and
    // antiAddictionBlocked are left as they are.
    saveStored("refresh", "");
    regionId = "";
    roleId = "";
    roleName = "";
    accessToken = "";
    username = "";
    accountId = "";
    hasRecoveryKey = false;
    wechatLinked = false;
    isGuest = false;
    accessExpiresAt = 0L;
    level = 0;
  }

  public final void claimMilestone(String milestoneId) throws IOException {
    com.badlogic.gdx.utils.JsonValue body = new com.badlogic.gdx.utils.JsonValue(com.badlogic.gdx.utils.JsonValue.ValueType.object);
    body.addChild("milestoneId", new com.badlogic.gdx.utils.JsonValue(milestoneId));
    callAuthorized("POST", AppUtils.concatPair("rank/milestones/claim?regionId=", regionId), body.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json));
  }

  public final com.badlogic.gdx.utils.JsonValue getRecommendedParties(String mode) throws IOException {
    String region = AppUtils.concatPair("regionId=", regionId);
    // With mode "m" and region "r1" the query is "regionId=r1&modeId=m"; a null or empty mode
    // sends the region alone.
    return getJson("parties/recommended?" + (mode != null && !mode.isEmpty() ? AppUtils.concatTriple(region, "&modeId=", mode) : region));
  }

  public final com.badlogic.gdx.utils.JsonValue callAuthorized(String method, String path, String body) throws IOException {
    if (baseUrl.isEmpty()) throw new IOException("当前版本仅开放本地演武");
    for (int attempt = 0; attempt < 2; attempt++) {
      okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
      builder.url(baseUrl + "/api/v1/" + (path.startsWith("/") ? path.substring(1) : path));
      builder.header("Authorization", AppUtils.concatPair("Bearer ", accessToken));
      okhttp3.MediaType mediaType = null;
      try {
        mediaType = okhttp3.MediaType.get("application/json");
      } catch (IllegalArgumentException ignored) {}
      okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(mediaType, body == null ? "{}" : body);
      // Only "PUT" is sent as PUT; any other method string goes out as POST.
      if ("PUT".equals(method)) builder.method("PUT", requestBody); else builder.method("POST", requestBody);
      okhttp3.Response response = httpClient.newCall(builder.build()).execute();
      try (response) {
        okhttp3.ResponseBody content = response.body();
        com.badlogic.gdx.utils.JsonValue data = parseJson(content == null ? "" : content.string());
        // Code 11003 is checked before the status code and only on the first attempt; the retry
        // reports it as a ApiException like any other failure.
        if (attempt == 0 && data.getInt("code", 0) == 11003) { refreshSession(); continue; }
        if (response.code() < 200 || response.code() >= 300 || !data.getBoolean("ok", false)) throw new ApiException(data.getInt("code", 0));
        return data;
      }
    }
    throw new IOException("登录已失效，请重新登录");
  }

  /** Cancels all calls, closes idle connections and stops the dispatcher's executor. */
  public final void shutdown() {
    okhttp3.Dispatcher dispatcher = httpClient.dispatcher();
    // Cancels every call in the three dispatcher queues (ready and running async, running sync).
    dispatcher.cancelAll();
    // Only connections with no call on them are taken out of the pool and closed.
    httpClient.connectionPool().evictAll();
    ((ThreadPoolExecutor) httpClient.dispatcher().executorService()).shutdown();
  }
}
