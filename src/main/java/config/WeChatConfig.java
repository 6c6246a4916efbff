package config;

/**
 * The app's WeChat registration. This build is registered with no WeChat app, so the id is
 * empty; with no WeChat app on the device the SDK sends nothing either way.
 */
public class WeChatConfig {
    public static final String APP_ID = "";
    public static final String appId = APP_ID;
}
