package tw.com.calmenix.andlawbankbigsixlaw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG =  false;
  public static final String APPLICATION_ID =  "tw.com.calmenix.andlawbankbigsixlaw";
  public static final String BUILD_TYPE =  "release";
  public static final String VERSION_NAME =  "1.3.175";
  public static final int VERSION_CODE =  205;
}
