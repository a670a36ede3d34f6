/*
 * Validates a support ticket and packages it for sending, and formats ticket details as display
 * lines. The account and role IDs are copied at construction, and verifySession checks them
 * against the live ApiClient before submit validates the fields and builds payload. select turns
 * one entry of tickets into rows of at most 36 chars in lines and scrolls to the last page.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import app.support.AppUtils;

/** 客服与反馈: 工单提交前的校验与工单详情的分行显示. */
public final class SupportTicket {
  /** {key, 分类名称, 描述填写提示} 六类反馈. */
  public static final String[][] CATEGORIES = {
    {"bug", "BUG 反馈", "操作步骤、实际及预期结果"},
    {"complaint", "投诉举报", "被投诉角色、时间与事件经过"},
    {"suggestion", "产品建议", "希望调整的功能和理由"},
    {"support", "问题咨询", "遇到的问题、场景和时间"},
    {"partnership", "商务合作", "团队、合作方向与计划"},
    {"other", "其他问题", "问题和希望获得的帮助"},
  };
  public final ApiClient account;
  public final String channel, accountId, role, platform;
  public boolean loading, reportMode;
  public String[] payload;
  public final ArrayList tickets = new ArrayList();
  public final ArrayList lines = new ArrayList();
  /**
   * selected is the index last passed to select, and select sets scrollOffset to a multiple of 8.
   */
  public int current = -1, selected = -1, scrollOffset;

  public SupportTicket(ApiClient account, String device, String channel) {
    this.account = account;
    this.channel = channel;
    accountId = account.accountId;
    role = account.roleId;
    // Any device other than mobile maps to windows.
    platform = device.equals("mobile") ? "android" : "windows";
  }

  public static String categoryLabel(JsonValue ticket) {
    String c = ticket.getString("category");
    // Unknown category keys are shown as they are; bug with status assigned gives BUG 反馈  ·  处理中,
    // and any status other than resolved or assigned reads as 待受理.
    for (String[] entry : CATEGORIES) if (entry[0].equals(c)) { c = entry[1]; break; }
    String s = ticket.getString("status");
    return AppUtils.concatTriple(c, "  ·  ", s.equals("resolved") ? "已解决" : s.equals("assigned") ? "处理中" : "待受理");
  }

  public final void verifySession() throws IOException {
    // Fails when either copied ID is empty or no longer matches the account, so submit never
    // builds a payload under a changed identity.
    if (accountId.isEmpty() || !accountId.equals(account.accountId) || role.isEmpty() || !role.equals(account.roleId))
      throw new IOException("账号或角色已切换，请重新打开客服与反馈");
  }

  public final void submit(String category, String content, String matchId, String contact) throws IOException {
    verifySession();
    String body = content.trim(), match = matchId.trim(), reply = contact.trim();
    // Length is counted in code points, so a character outside the BMP counts once; the contact
    // limit below counts UTF-16 units instead.
    if (body.codePointCount(0, body.length()) < 4 || body.codePointCount(0, body.length()) > 1000)
      throw new IOException("请填写 4 至 1000 字的问题描述");
    // An empty match ID is allowed; otherwise it must be 1 to 64 letters, digits, underscores or
    // hyphens.
    if (!match.isEmpty() && !match.matches("[A-Za-z0-9_-]{1,64}")) throw new IOException("请检查对局编号");
    if (reply.length() > 64) throw new IOException("联系方式不能超过 64 字");
    // Key and value pairs in sequence; empty optional fields become null, each call makes a new
    // UUID requestId, and category goes in unchecked.
    payload = new String[] {
      "category", category, "content", body,
      "contact", reply.isEmpty() ? null : reply,
      "matchId", match.isEmpty() ? null : match,
      "regionId", account.regionId, "platform", platform,
      "requestId", UUID.randomUUID().toString()
    };
  }

  public final void select(int index) {
    selected = index;
    lines.clear();
    JsonValue ticket = (JsonValue) tickets.get(index);
    // Report entries show the title and then the body, scrolled to the top.
    if (reportMode) {
      wrapLines(ticket.getString("title"));
      wrapLines(ticket.getString("body"));
      scrollOffset = 0;
      return;
    }
    wrapLines("我    " + ticket.getString("content"));
    // Messages follow the ticket's own content in list order, each one labelled by sender.
    for (JsonValue cursor = ticket.get("messages").child; cursor != null; cursor = cursor.next) {
      String who = cursor.getString("by").equals("staff") ? "客服" : cursor.getBoolean("reopened", false) ? "我申请重开" : "我";
      wrapLines(who + "    " + cursor.getString("text"));
    }
    // Jumps to the page of 8 that holds the last line: 19 lines give (18/8)*8 = 16.
    scrollOffset = Math.max(0, (lines.size() - 1) / 8 * 8);
  }

  public final void wrapLines(String text) {
    // Splits on LF or CRLF; blank lines produce no rows, and String.split also drops trailing
    // empty pieces.
    for (String part : text.split("\\r?\\n")) {
      for (int start = 0; start < part.length(); ) {
        int end = Math.min(start + 36, part.length());
        // A cut that would split a surrogate pair moves back one char: with a high surrogate at
        // index 35 of a 40-char piece, the row ends at 35 and the pair starts the next row.
        if (Character.isHighSurrogate(part.charAt(end - 1)) && end < part.length()) end--;
        lines.add(part.substring(start, end));
        start = end;
      }
    }
  }
}
