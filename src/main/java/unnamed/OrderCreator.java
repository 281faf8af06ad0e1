/*
 * Parcelable creator for orders: createFromParcel delegates to the Order(Parcel) constructor,
 * which must read fields in the order Order writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.model.Order;

/**
 * Order的Parcelable creator
 */
public class OrderCreator implements Parcelable.Creator<Order> {

    @Override
    public Order createFromParcel(Parcel source) {
        return new Order(source);
    }

    @Override
    public Order[] newArray(int size) {
        return new Order[size];
    }
}
