package uts.sdk.modules.wtWechatContactCard;

public final class R {
  private R() {
  }
}
