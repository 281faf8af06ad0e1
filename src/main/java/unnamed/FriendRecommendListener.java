/*
 * Callback contract that receives a packed list of recommended friends.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendList;

/**
 * 好友推荐
 */
public interface FriendRecommendListener {

    void onFriendRecommend(FriendRecommendList list);
}
