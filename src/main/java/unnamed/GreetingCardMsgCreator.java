/*
 * Parcelable creator that rebuilds a greeting card message through its Parcel constructor and
 * sizes typed arrays for unparceling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.model.GreetingCardMsg;

/**
 * 贺卡消息的Parcel读写
 */
public class GreetingCardMsgCreator implements Parcelable.Creator<GreetingCardMsg> {

    @Override
    public GreetingCardMsg createFromParcel(Parcel in) {
        return new GreetingCardMsg(in);
    }

    @Override
    public GreetingCardMsg[] newArray(int size) {
        // Slots start as null and are filled by the caller.
        return new GreetingCardMsg[size];
    }
}
