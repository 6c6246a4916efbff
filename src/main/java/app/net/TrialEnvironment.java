package app.net;

/**
 * Trial counterparts of ServerEnvironment. TRIAL_Develop holds "isCustom" instead of an address.
 */
public enum TrialEnvironment {
    TRIAL_Produce("体验-生产环境", "https://tcs.example"),
    TRIAL_Test("体验-测试环境", "http://bridge.example:8087"), //体验测试环境
    TRIAL_Develop("体验-开发环境","isCustom");

    public String name;
    public String url;

    TrialEnvironment(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
