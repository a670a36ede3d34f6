/*
 * Runs one network task for a BattleScreen context, with the meaning of target chosen by mode. Mode
 * 0 searches social data and writes the JSON into a one-element JsonValue array. Mode 1 posts query
 * as chat text to the LobbyPanel's channel. Any other mode stores recommended parties in the
 * array. A wrong target or context type fails with a ClassCastException.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.JsonValue;
import okhttp3.HttpUrl;
import app.support.AppUtils;

import java.io.IOException;

public final class ServerRequest implements IoTask {
  public final int mode;
  public final Object target;
  public final Palette context;
  public final String query;

  public ServerRequest(Object target, Palette context, String query, int mode) {
    this.mode = mode;
    this.target = target;
    this.context = context;
    this.query = query;
  }

  @Override
  public final void run() throws IOException {
    switch (mode) {
      case 0: {
        JsonValue[] out = (JsonValue[]) target;
        BattleScreen screen = (BattleScreen) context;
        ApiClient account = screen.account;
        // only the encoded query of this URL is used
        HttpUrl.Builder url = new HttpUrl.Builder();
        url.scheme("https");
        url.host("x");
        url.addQueryParameter("regionId", account.regionId);
        // A null query becomes an empty string, so the q parameter is always sent.
        url.addQueryParameter("q", query == null ? "" : query);
        out[0] = account.getJson("social/search?" + url.build().encodedQuery());
        break;
      }
      case 1: {
        LobbyPanel panel = (LobbyPanel) target;
        BattleScreen screen = (BattleScreen) context;
        ApiClient account = screen.account;
        String channel = panel.chatChannel;
        // Besides the channel, the body carries the query as "text" and a fixed kind of "text",
        // then goes by POST to the regionId path.
        JsonValue body = new JsonValue(JsonValue.ValueType.object);
        body.addChild("channel", new JsonValue(channel));
        body.addChild("text", new JsonValue(query));
        body.addChild("kind", new JsonValue("text"));
        String path = AppUtils.concatPair("social/chat/send?regionId=", account.regionId);
        account.callAuthorized("POST", path, body.toJson(JsonWriter.OutputType.json));
        break;
      }
      default: {
        JsonValue[] out = (JsonValue[]) target;
        BattleScreen screen = (BattleScreen) context;
        try {
          // Any exception here is caught, so out[0] keeps its earlier value and run completes
          // normally.
          out[0] = screen.account.getRecommendedParties(query);
        } catch (Exception ex) {
        }
        break;
      }
    }
  }
}
