/*
 * Plain holder for one page of orders: the total count, a start-row marker kept as a string, and
 * the order list.
 */
package unnamed;

import com.alibaba.mobileim.model.Order;

import java.util.List;

/**
 * 一页订单
 */
public class OrderListResult {

    private int total;

    private String lastStartRow;

    /**
     * Null until setOrders is called, so callers should check before iterating.
     */
    private List<Order> orders;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLastStartRow() {
        return lastStartRow;
    }

    public void setLastStartRow(String lastStartRow) {
        this.lastStartRow = lastStartRow;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
