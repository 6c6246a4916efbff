package config;

/**
 * The WeChat registration under the name that the payment screens use; WeChatConfig holds it.
 */
public class WxConstants extends WeChatConfig {
}
