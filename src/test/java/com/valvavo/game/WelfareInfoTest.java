/*
 * Feeds hand-written welfare JSON to WelfareInfo and checks the text it prepares: the balance
 * line, placement rows, milestone entries and whether the WeChat link is kept. A node missing a
 * required part must be rejected.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.JsonReader;
import java.io.IOException;
import org.junit.Test;

public class WelfareInfoTest {
    private static WelfareInfo parse(String json) throws IOException {
        return new WelfareInfo(new JsonReader().parse(json));
    }

    @Test
    public void buildsBalancesPlacementRowsMilestonesAndAVettedLink() throws IOException {
        // Four placements go in and three rows come out, so unknown_slot yields none.
        // match_double_reward with an empty matchId reads 暂无对局, and a placement with nothing left
        // today reads 今日已领完.
        WelfareInfo info = parse("{balances:{spirit_stone:120,jade:3,coupon:0},totalToday:2,wechatReady:true,"
            + "wechatUrl:\"https://wxaurl.cn/abc\",matchId:\"\","
            + "placements:[{id:daily_gold_supply,remainingToday:2,dailyLimit:5,canWatch:true,rewards:[{currency:spirit_stone,amount:100}]},"
            + "{id:match_double_reward,remainingToday:1,canWatch:true,rewards:[]},"
            + "{id:unknown_slot,remainingToday:1},"
            + "{id:daily_coupon_welfare,remainingToday:0,rewards:[]}],"
            + "milestones:[{target:1,reached:true,rewards:[{id:coupon,amount:5}]},{target:2,rewards:[]},{target:3,rewards:[]},{target:4,rewards:[]}]}");

        assertEquals("灵石  120       灵玉  3       点券  0", info.balanceText);
        assertEquals("https://wxaurl.cn/abc", info.wechatUrl);
        assertEquals(3, info.placementItems.size());
        assertEquals(new StringPair("灵石 × 100", "剩 2 / 5 次"), info.placementItems.get(0));
        assertEquals(new StringPair("战后 ", "暂无对局"), info.placementItems.get(1));
        assertEquals(new StringPair("", "今日已领完"), info.placementItems.get(2));
        // Four milestones go in and three are kept.
        assertEquals(3, info.milestones.size());
        assertEquals(new TeamSlotKey(1, "点券 × 5", true, false), info.milestones.get(0));
    }

    @Test
    public void dropsLinksOffTheMiniProgramHostsAndRejectsAnIncompleteNode() throws IOException {
        String rest = ",placements:[],milestones:[],balances:{}}";
        // The link survives only for the exact host with no port, and only while wechatReady is
        // true. A host with an extra suffix, an explicit port or wechatReady false each give an
        // empty URL.
        assertEquals("", parse("{wechatReady:true,wechatUrl:\"https://wxaurl.cn.evil.com/a\"" + rest).wechatUrl);
        assertEquals("", parse("{wechatReady:true,wechatUrl:\"https://wxaurl.cn:8443/a\"" + rest).wechatUrl);
        assertEquals("", parse("{wechatReady:false,wechatUrl:\"https://wxa.qq.com/a\"" + rest).wechatUrl);
        try {
            // A node without milestones makes the constructor throw IOException.
            parse("{balances:{},placements:[]}");
            fail("accepted without milestones");
        } catch (IOException expected) {
        }
    }
}
