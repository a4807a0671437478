package uts.sdk.modules.wtMomentIntentShare;

public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static int wt_moment_intent_file_paths = 2131886089;
  }
}
