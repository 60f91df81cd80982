package c.b;

/**
 * Stand-in for the pay SDK's payment listener (vendor jar, not served): the outcomes BP.pay reports.
 */
public interface PListener {

    void unknow();

    void succeed();

    void orderId(String orderId);

    void fail(int code, String reason);
}
