/*
 * An IOException that carries a numeric server error code, with its message looked up from that
 * code. messageFor maps known codes to fixed user-facing text and builds a generic retry message
 * for any other code.
 */
package com.valvavo.game;

import app.support.AppUtils;

import java.io.IOException;

public final class ApiException extends IOException {
  public final int code;

  public ApiException(int code) {
    // messageFor is static, so it can run before the super constructor and give the message at
    // construction.
    super(messageFor(code));
    this.code = code;
  }
  /**
   * It is public so callers can get the text for a code without creating an exception.
   */
  public static String messageFor(int code) {
    switch (code) {
      // Some codes share one message: 11001–11003 all mean the login has expired, 11018 and 11019
      // share a region message, and 14022 and 16022 both ask to wait for teammates.
      case 11001:
      case 11002:
      case 11003:
        return "登录已失效，请重新登录";
      case 11004:
        return "账号名已使用，原进度保留";
      case 11005:
        return "账号限 4 至 20 位字母、数字或下划线";
      case 11006:
        return "密码限 8 至 64 位，须包含字母和数字";
      case 11007:
        return "凭据无效，请重新登录";
      case 11008:
        return "账号受限";
      case 14003:
        return "未找到房间，请核对大区和房间号";
      case 14004:
        return "位置已满，请换个位置";
      case 14005:
        return "未达到当前赛季排位赛条件";
      case 14006:
        return "你已被暂时禁止匹配，请稍后再试";
      case 14007:
        return "信誉分不足，暂不可参与当前模式";
      case 14008:
        return "请等待队长操作";
      case 14009:
        return "该模式当前暂未开放";
      case 14010:
        return "队伍成员段位差距过大，暂不可排位";
      case 14011:
        return "可用英雄数量不足";
      case 14012:
        return "账号等级未达到该模式要求";
      case 14013:
        return "已有对局或操作进行中";
      case 14014:
        return "队伍已解散或房号有误";
      case 14015:
        return "当前不可执行此操作，请等待轮次";
      case 14016:
        return "邀请已失效";
      case 14022:
        return "请等待所有队友准备";
      case 16022:
        return "请等待所有队友准备";
      case 16010:
        return "尚未达到领取条件，请刷新进度";
      case 16011:
        return "已在其他设备领取，请刷新余额";
      case 11020:
        return "微信已关联其他进度";
      case 11021:
        return "该玩家已绑定账号";
      case 11022:
        return "换机码失效，请在原设备重新生成";
      case 11024:
        return "找回密钥已失效";
      case 10002:
        return "请检查输入的内容与长度";
      case 10004:
        return "操作频繁，请稍后再试";
      case 10010:
        return "该英雄尚未解锁，请换一位";
      case 11013:
        return "您的账号已在其他设备登录，当前连接已断开；如非本人操作请及时修改密码";
      case 11018:
      case 11019:
        return "大区暂不可用，请稍后再试";
      default:
        // An unknown code, for example 12345, gets a generic retry message with the code joined
        // between the two text pieces, so the number stays visible.
        return AppUtils.joinWithInt("操作未完成，请重试（", code, "）");
    }
  }
}
