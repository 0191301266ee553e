/*
 * Image button whose icon is chosen by an integer type, either read from the layout attribute or
 * set later through setButtonType. Each constant maps to one drawable; the code-only constructor
 * leaves the type at 0, so it shows the message icon.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.lannenia.story.R;

/**
 * 图标按钮
 */
public class ETIconButtonTextView extends ImageView {

	/**
	 * Values accepted by setButtonType and the layout attribute; numbers without a case, such as
	 * 17, 20 or 21, fall to default and leave the current image unchanged.
	 */
	public final static int MESSAGE = 0;      //信箱
	public final static int MORE = 1; //更多
	public final static int BACK = 2; //返回
	public final static int COLLECT = 3;
	public final static int HOME_DOWN = 4; //向下箭头
	public final static int REFRESH = 5;   //刷新
	public final static int REMIND_CLOSE = 6;   //推送关闭
	public final static int REMIND = 7;   //推送开启
	public final static int FIND = 8;   //放大镜
	public final static int SHARE = 9;     //分享
	public final static int SETTING = 10; //设置
	public final static int NOTEHUB = 11; //本地通知
	public final static int SEARCH_CLOSE = 12; //搜索关闭按钮
	public final static int CALENDAR_DATE = 13;
	public final static int COLLECT_ALT = 14;
	public final static int EDIT = 15;
	public final static int SURE =16; //打钩
	public final static int HOME_ALT= 18;
	public final static int MY = 19; //我
	public final static int CALENDAR_ALL = 22; //所有信息
	public final static int LOCATION = 23 ;//自定义城市，定位
	public final static int GARDEN_HOME = 24;
	public final static int USERS =25; //添加群成员 头像 +

	/**
	 * Only used to pass the layout value to setButtonType; setButtonType itself does not store its
	 * argument here.
	 */
	private int buttonType;

	public ETIconButtonTextView(Context context) {
		super(context);
		// buttonType is still 0 here, so the message icon is set.
		applyButtonType();
	}

	public ETIconButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ETIconButtonTextView);
		// Index 0 of the styleable array holds the button type; 0 (message) is used when the
		// attribute is absent.
		buttonType = a.getInt(0, 0);
		a.recycle();
		applyButtonType();
	}

	private void applyButtonType() {
		setButtonType(buttonType);
	}

	/**
	 * 设置按钮图标模式
	 * Sets ButtonType
	 */
	public void setButtonType(int buttonType) {
		// Each case replaces the whole image, so calling this again switches the icon.
		switch (buttonType) {
			case MESSAGE:
				setImageResource(R.drawable.icon_message_black);
				break;
			case MORE:
				setImageResource(R.drawable.icon_more_black);
				break;
			case BACK:
				setImageResource(R.drawable.icon_back_black2);
				break;
			case COLLECT:
				setImageResource(R.drawable.icon_collect_black);
				break;
			case HOME_DOWN:
				setImageResource(R.drawable.icon_home_xiangxiajiantou);
				break;
			case REFRESH:
				setImageResource(R.drawable.icon_refresh_black);
				break;
			case REMIND_CLOSE:
				setImageResource(R.drawable.icon_calendar_remind_close);
				break;
			case REMIND:
				setImageResource(R.drawable.icon_calendar_remind);
				break;
			case FIND:
				setImageResource(R.drawable.icon_calendar_find);
				break;
			case SHARE:
				setImageResource(R.drawable.icon_theme_share_white);
				break;
			case SETTING:
				setImageResource(R.drawable.icon_setting_white);
				break;
			case NOTEHUB:
				setImageResource(R.drawable.icon_home_notehub);
				break;
			case SEARCH_CLOSE:
				setImageResource(R.drawable.icon_search_close);
				break;
			case CALENDAR_DATE:
				setImageResource(R.drawable.icon_riqi);
				break;
			case COLLECT_ALT:
				setImageResource(R.drawable.icon_collect_shi);
				break;
			case EDIT:
				setImageResource(R.drawable.icon_edit_black);
				break;
			case SURE:
				setImageResource(R.drawable.icon_sure);
				break;
			case HOME_ALT:
				setImageResource(R.drawable.icon_home_jin);
				break;
			case MY:
				setImageResource(R.drawable.icon_my);
				break;
			case CALENDAR_ALL:
				setImageResource(R.drawable.icon_calendar_all);
				break;
			case LOCATION:
				setImageResource(R.drawable.icon_location);
				break;
			case GARDEN_HOME:
				setImageResource(R.drawable.garden_home);
				break;
			case USERS:
				setImageResource(R.drawable.im_icon_users);
				break;
			// Unknown types keep whatever image was already set.
			default:
				break;
		}
	}

}
