package cn.ralvitor.ecalendar.tools.life.message;

public interface MessageConstants {
	// message view 类型
	public interface ViewType {
		int TIME = 0;// 消息item时间View
		int TIP = 1;
		int LEFT = 2;// 消息item左侧会话view
		int RIGHT = 3;// 消息item右侧会话view
		/**
		 * Not accepted by PrivateMessageListAdapter, which handles only 0..3.
		 */
		int PRIVATE_MESSAGE_ITEM = 4;
	}

	// 消息类型
	public interface MessageType {
		int TEXT = 1;
		int IMAGE = 2;// 图片
		int VOICE = 3;
		int VIDEO = 4;
		/**
		 * Values 100 and up are local markers rather than server message kinds.
		 */
		int TIP_HEADER = 100;
		int TIP_TIME = 101;
	}

	// 用户屏蔽状态
	public interface ShieldState {
		int NORMAL = 1;
		int HIDDEN = 2;
	}
}
