/*
 * Renders a life feed item as a simple card with a title and URL inside an ETADLayout that takes
 * care of ad parameters and report URLs. A tap opens the bound item through the layout. A long
 * press posts a LifeItemEvent marked as coming from collect on the default EventBus.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.eventbus.event.LifeItemEvent;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

public class LifeWebViewCard implements View.OnClickListener
{
	private Activity activity;
	private View rootView;
	private ETADLayout cardLayout;
	private TextView titleView;
	private TextView urlView;
	private Life_ItemBean item;

	public LifeWebViewCard(Activity activity)
	{
		this.activity = activity;
		this.rootView = LayoutInflater.from(activity).inflate(R.layout.life_webview_card, null);
		initViews();
	}

	private void initViews()
	{
		this.cardLayout = this.rootView.findViewById(R.id.et_layout);
		this.titleView = this.rootView.findViewById(R.id.tv_title);
		this.urlView = this.rootView.findViewById(R.id.tv_url);
		this.cardLayout.setOnClickListener(this);
		// Returning true consumes the long press, so it does not also fire the normal click. With
		// no bound item nothing is posted.
		this.cardLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (item != null) {
					EventBus.getDefault().post(new LifeItemEvent(item, ArticleRequestEvent.fromCollect));
				}
				return true;
			}
		});
	}

	public View getView()
	{
		return rootView;
	}

	public void bindAd(String adId, String adSize, String extra)
	{
		cardLayout.setPosInfo(adId, adSize, extra);
	}

	/**
	 * item must be non-null. Any exception, including a null item, is caught and printed, which
	 * may leave the card partly bound.
	 */
	public void bindItem(Life_ItemBean item, int pos, int scrollUpTimes)
	{
		try
		{
			titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
			this.item = item;
			cardLayout.setAdParams(item.itemId, scrollUpTimes, item.isAnchor);
			cardLayout.setReportUrls(item.thirdStatsView, item.thirdStatsClick);
			if (!TextUtils.isEmpty(item.title)) {
				this.titleView.setText(item.title);
			} else {
				// An empty title falls back to the no_title string, so the title row never shows
				// blank.
				this.titleView.setText(R.string.no_title);
			}
			if (!TextUtils.isEmpty(item.clickUrl)) {
				this.urlView.setVisibility(View.VISIBLE);
				this.urlView.setText(item.clickUrl);
			}else {
				// INVISIBLE rather than GONE keeps the URL row's space, so cards with and without
				// a URL keep the same height.
				this.urlView.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the card layout is registered for clicks. Before bindItem, item is null when passed
		// to openItem.
		if (v == cardLayout) {
			cardLayout.openItem(item);
		}
	}
}
