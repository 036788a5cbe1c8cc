/*
 * Stand-in for the phone's premium-SMS billing: the operator service through which a paid
 * purchase sends each of its messages and which answers whether that message was paid. This
 * machine has no such service, so every message is answered unpaid. Only a test's own call to
 * answerPaidForTest makes it answer paid; no start command, property, setting or date does.
 */
package billing;

public final class SmsBilling {
    private static boolean paid;

    // 发送商品 offer 的一条计费信息, 返回是否已付费
    public static boolean send(int offer) {
        return paid;
    }

    // 只由测试调用
    public static void answerPaidForTest(boolean answer) {
        paid = answer;
    }
}
