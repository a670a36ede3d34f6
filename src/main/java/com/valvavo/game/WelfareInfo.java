/*
 * Builds a display model of the welfare state from one com.badlogic.gdx.utils.JsonValue node: a balance line, two flags, a
 * daily total, a checked mini-program link, status rows for recognised placements and at most
 * three milestones. The constructor does all the work and throws IOException unless the node has
 * balances, placements and milestones, so every constructed object is complete. The two static
 * helpers turn reward lists and balances into display strings.
 */
package com.valvavo.game;

import java.io.IOException;
import java.util.ArrayList;

public final class WelfareInfo {
    public final String balanceText;
    public final boolean adFree;
    public final boolean bonusEnabled;
    public final int totalToday;
    public final String wechatUrl;
    public final ArrayList placementItems = new ArrayList();
    public final ArrayList milestones = new ArrayList();

    /**
     * All fields are final and set only here; callers get an IOException whose message is meant
     * for the user when a required key fails the check.
     */
    public WelfareInfo(com.badlogic.gdx.utils.JsonValue welfare) throws IOException {
        if (!welfare.has("balances") || !welfare.has("placements") || !welfare.has("milestones")) {
            throw new IOException("福利信息未同步，请稍后刷新");
        }
        balanceText = describeBalances(welfare.get("balances"));
        totalToday = welfare.getInt("totalToday", 0);
        adFree = welfare.getBoolean("adFreeActive", false);
        // The bonus counts as enabled whenever ad-free is active, even if wechatReady is false;
        // when it is disabled, every placement row reads 暂停开放 and no link is kept.
        bonusEnabled = adFree || welfare.getBoolean("wechatReady", false);
        String safeWechatUrl = "";
        if (bonusEnabled) {
            String candidateUrl = welfare.getString("wechatUrl", "");
            if (candidateUrl != null && candidateUrl.matches("(?i)https://(?:wxaurl[.]cn|wxa[.]qq[.]com)/[^/?#\\s\\\\][^\\s\\\\]*")) {
                okhttp3.HttpUrl url = null;
                try {
                    url = okhttp3.HttpUrl.get(candidateUrl);
                } catch (IllegalArgumentException illegalUrl) {
                    // an unparsable link is dropped
                }
                // only a parsed https link to a WeChat mini-program host on port 443 with a non-empty path is kept
                if (url != null && url.scheme().equals("https") && url.port() == 443
                        && url.username().isEmpty() && url.password().isEmpty()
                        && (url.host().equals("wxaurl.cn") || url.host().equals("wxa.qq.com"))
                        && !url.encodedPath().replace("/", "").isEmpty()) {
                    safeWechatUrl = url.toString();
                }
            }
        }
        // Stays empty unless both the pattern and the parsed checks pass, so an empty string means
        // there is no usable link.
        wechatUrl = safeWechatUrl;
        for (com.badlogic.gdx.utils.JsonValue item = welfare.get("placements").child; item != null; item = item.next) {
            String id = item.getString("id", "");
            // Ids outside the six listed produce no row, so placementItems can be shorter than the
            // placements list.
            switch (id) {
                case "daily_gold_supply", "daily_diamond_supply", "daily_coupon_welfare",
                        "hero_trial_unlock", "daily_fragment_box", "match_double_reward" -> {
                    boolean afterMatch = id.equals("match_double_reward");
                    int remaining = item.getInt("remainingToday", 0);
                    String status;
                    // The first matching check wins: a paused item with no uses left shows 暂停开放,
                    // not 今日已领完, and 暂无对局 applies only to match_double_reward when matchId is
                    // empty.
                    if (!bonusEnabled || item.getBoolean("paused", false)) {
                        status = "暂停开放";
                    } else if (remaining <= 0) {
                        status = "今日已领完";
                    } else if (afterMatch && welfare.getString("matchId", "").isEmpty()) {
                        status = "暂无对局";
                    } else if (item.getInt("cooldownRemainingSec", 0) > 0) {
                        status = "冷却中";
                    } else if (!item.getBoolean("canWatch", false)) {
                        status = "暂不可领";
                    } else {
                        // With remainingToday 2 and dailyLimit 5 the row reads 剩 2 / 5 次.
                        status = "剩 " + remaining + " / " + item.getInt("dailyLimit") + " 次";
                    }
                    placementItems.add(new StringPair(
                            (afterMatch ? "战后 " : "") + describeRewards(item), status));
                }
            }
        }
        // The loop stops after three entries, so any later milestones are ignored.
        for (com.badlogic.gdx.utils.JsonValue milestone = welfare.get("milestones").child;
             milestone != null && milestones.size() < 3;
             milestone = milestone.next) {
            milestones.add(new TeamSlotKey(
                    milestone.getInt("target"),
                    describeRewards(milestone),
                    milestone.getBoolean("reached", false),
                    milestone.getBoolean("claimed", false)));
        }
    }

    /**
     * Names each reward from its currency, falling back to its id, with unknown types shown as 道具;
     * spirit_stone 100 and coupon 5 give 灵石 × 100  +  点券 × 5, and an empty list gives an empty
     * string.
     */
    public static String describeRewards(com.badlogic.gdx.utils.JsonValue target) {
        StringBuilder result = new StringBuilder();
        for (com.badlogic.gdx.utils.JsonValue reward = target.get("rewards").child; reward != null; reward = reward.next) {
            String type = reward.getString("currency", reward.getString("id", ""));
            String name = switch (type) {
                case "spirit_stone" -> "灵石";
                case "jade" -> "灵玉";
                case "coupon" -> "点券";
                case "exp_double" -> "双倍经验卡";
                case "gold_double", "double_stone_card" -> "双倍灵石卡";
                case "hero_fragment" -> "英雄碎片";
                case "skin_fragment" -> "皮肤碎片";
                case "hero_trial_pk_daomei" -> "青岚体验卡";
                case "hero_trial_pk_jianxian" -> "玄霄体验卡";
                default -> "道具";
            };
            if (result.length() > 0) {
                result.append("  +  ");
            }
            result.append(name).append(" × ").append(reward.getInt("amount"));
        }
        return result.toString();
    }

    /**
     * The three currencies always appear in the order 灵石, 灵玉, 点券, separated by wide runs of
     * spaces.
     */
    public static String describeBalances(com.badlogic.gdx.utils.JsonValue b) {
        return "灵石  " + b.getLong("spirit_stone", 0L)
                + "       灵玉  " + b.getLong("jade", 0L)
                + "       点券  " + b.getLong("coupon", 0L);
    }

}
