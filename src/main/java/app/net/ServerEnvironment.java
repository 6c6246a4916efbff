/*
 * Named server choices, each pairing a display label with a base address; Develpod3 holds
 * "isCustom" in place of an address.
 */
package app.net;

public enum ServerEnvironment {
    Produce("生产环境", "https://cs.example"),
    Test("阿里云测试环境", "http://test-cs.example"),//阿里云测试环境
    Test2("阿里云预投产环境", "http://pre-cs.example"),//阿里云预投生产环境
    Test3("custom环境", "https://custom-car.example"),
    COUPON_Test("公众号测试环境", "http://test.wx.example"),
    Develpod3("开发环境","isCustom");

    public String name;
    public String url;

    ServerEnvironment(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
