package com.taltanix.daijia.consumer.sxsbzcclient.data;

/**
 * 订单，type 为订单类型：0 代驾，1 专车，2 货运，3 代办，4 专线
 */
public class ShenBuOrder {
    /**
     * There is no range check; values outside 0 to 4 are stored as given.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
