/*
 * Immutable value for one recharge order as a list shows it. The time, order id, state and amount
 * are fixed at construction and only read back. The time comes back as decimal text, and the state
 * is a nested State that pairs a numeric code with its display text.
 */
package cn.m4399.recharge.model;

/**
 * One recharge order as the record list shows it.
 */
public class OrderRecord {

    /**
     * An order's state: its code and the text shown for it.
     */
    public static class State {

        private final int code;
        private final String text;

        public State(int code, String text) {
            this.code = code;
            this.text = text;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // Returns the display text, so a list that shows the state through String.valueOf or
            // string concatenation prints this text, not the code.
            return text;
        }
    }

    private final long time;
    private final String orderId;
    private final State state;
    private final String money;

    /**
     * @param time    when the order was made, in ms
     * @param orderId the order number
     * @param state   the order's state
     * @param money   the amount as shown
     */
    public OrderRecord(long time, String orderId, State state, String money) {
        this.time = time;
        this.orderId = orderId;
        this.state = state;
        this.money = money;
    }

    /**
     * When the order was made, in ms, as text.
     */
    public String getTime() {
        // Returns the raw millisecond count in decimal, not a formatted date: a time of 1500 gives
        // "1500".
        return String.valueOf(time);
    }

    public String getOrderId() {
        return orderId;
    }

    public State getState() {
        return state;
    }

    public String getMoney() {
        return money;
    }
}
