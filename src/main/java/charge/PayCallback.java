package charge;

/**
 * The pay panel's choices: the pay type tapped ("5" Alipay, "4" WeChat) and the pay button.
 */
public interface PayCallback {
    void onPayTypeSelected(String payType);

    void onPaySubmit();
}
