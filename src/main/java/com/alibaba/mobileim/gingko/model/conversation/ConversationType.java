/*
 * Holds the sort orders for conversation lists and the conversation kinds. Each kind carries an
 * integer code; getValue gives the code and valueOf(int) turns a stored code back into the kind.
 */
package com.alibaba.mobileim.gingko.model.conversation;

public class ConversationType {

    /**
     * 先按时间排序，再按id排序
     */
	public enum SortType {
        /**
         * 先按置顶时间降序排序，再按时间降序排序，最后按id降序排序，id大的更新的记录
         */
        dbId_des,
        /**
         * 先按置顶时间降序排序，再按时间升序排序，最后按id升序排序，id小的更旧的记录
         */
        dbId_asc,
        /**
         * 会话时间越晚，越靠前
         */
        time_des,
        /**
         * 会话时间越晚，越靠后
         */
        time_asc,
        /**
         * 先按置顶时间降序排序，再按时间降序排序
         */
        topTime_des,
        /**
         * 先按置顶时间降序排序，再按时间升序排序
         */
        topTime_asc,
    }
	
    public enum WxConversationType {
        /**
         * 默认（不正确）
         */
		unknow(-1),
        /**
         * 单聊(双方聊天)
         */
		P2P(1),

        /**
         * 群聊（在线）
         */
		Room(2),

        /**
         * 群聊（离线）
         */
		Tribe(3),

        /**
         * 好友请求
         */
		SysFrdReq(4),
        /**
         * 系统群-好友请求、加群
         */
		SysTribe(5),
        /**
         * 百帐号
         */
		Public(6),
		
		/**
		 * 插件消息，比如邮件、Blog评论
		 */
		Plugin(7),
		
		/**
		 * 手机联系人
		 */
        Phone(9),
        
        /**
         * 店铺
         */
        SHOP(16);

		/**
		 * Integer code for the kind. valueOf(int) maps it back, so valueOf(k.getValue()) returns k
		 * for every constant, unknow included.
		 */
		private final int value;

        WxConversationType(int value) {
            this.value = value;
        }

		/**
		 * Overloads the enum's built-in valueOf(String). Any code with no case falls to unknow:
		 * -1, 0, 8, 10 to 15, and anything above 16.
		 */
		public static WxConversationType valueOf(int value) {
			switch (value) {
			case 1:
				return P2P;
			case 2:
				return Room;
			case 16:
				return SHOP;
			case 3:
				return Tribe;
			case 4:
				return SysFrdReq;
			case 5:
				return SysTribe;
			case 6:
				return Public;
			case 7:
				return Plugin;
			case 9:
				return Phone;
			default:
				return unknow;
			}

		}

		public int getValue() {
			return value;
		}

	}
}
