/*
 * Builds the header of a topic detail page: the cover, participant count, title, a collapsible
 * description and, depending on the topic's vote type, an embedded vote view. bindTopic fills the
 * views and puts the matching vote view into voteLayout; each vote view is created the first time
 * it is needed and reused on later binds. onClick switches the description between four lines and
 * the full text.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.Topic;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class TopicVoteHeader extends BaseLayoutView {

	private TextView peopleCountText;
    private TextView titleText;
    public ETNetworkImageView coverImage;
    private LinearLayout voteLayout;
    private TextView topicDesc;
    private TextView expandButton;
    private TextView foldButton;
    private ViewGroup expandLayout;
    private TopicDetailResponse topicData;
    /** 投票状态，传给投票视图 */
    private int voteMode = 1;
    private LinearLayout.LayoutParams voteParams;
    /** 投票类型（0:不能投票 1:单选 3:图片pk 其余:多选） */
    private int voteType = 0;
    private VoteSelectView textVoteView;
    private PkVoteView pictureVoteView;
    private boolean expanded = false;
    
	public TopicVoteHeader(Activity activity) {
		super(activity);
		initViews();
	}

	/**
	 * 初始化VIEW
	 */
	@Override
	public void initViews() {

		// Vote views fill voteLayout in both directions.
		voteParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		coverImage = (ETNetworkImageView)findView(R.id.iv_cover);
		coverImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
		coverImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 2.0F));
		peopleCountText = (TextView)findView(R.id.tv_peoples);
		titleText = (TextView)findView(R.id.tv_title);
		voteLayout = (LinearLayout)findView(R.id.ll_vote);
		topicDesc = (TextView)findView(R.id.tv_topic_des);
		expandButton = (TextView)findView(R.id.tv_expand);
		expandButton.setOnClickListener(this);
		expandButton.setVisibility(View.VISIBLE);
		foldButton = (TextView)findView(R.id.tv_fold);
		foldButton.setOnClickListener(this);
		foldButton.setVisibility(View.GONE);
		expandLayout = (ViewGroup)findView(R.id.rl_expand);
		voteLayout.setOnClickListener(this);
	}
	
	private View findView(int id){
		return contentView.findViewById(id);
	}
	
	/** 绑定数据源 */
	public void bindTopic(TopicDetailResponse topicRes) {
		// The text fields are filled only when a topic is present, but the vote section below
		// still reads topicRes.topic.
		topicData = topicRes;
		final Topic topic = topicRes.topic;
		if(topic != null) {
			coverImage.loadImage(topic.cover, R.drawable.blank);
			// Shows the focus count followed by a localized suffix, for example 120 followed by
			// that suffix.
			peopleCountText.setText(topic.focusNum + activity.getResources().getString(R.string.people_canyu));
			
			titleText.setText("#" + topic.name + "#");
			topicDesc.setText(topic.abst);
			voteType = topic.voteType;
			
			// Posted so that getLineCount is read after the description has been laid out.
			topicDesc.post(new Runnable(){

				@Override
				public void run() {
					String[] descs = topic.abst.split("\\n");//段落
					// Each extra paragraph counts as one more line. Example: 3 laid-out lines in 3
					// paragraphs give 3+3-1=5, which is above 4, so the expand controls show.
					// Otherwise they hide and the text gets a 12dp bottom margin instead.
					if(topicDesc.getLineCount() + descs.length - 1 > 4) {
						expandLayout.setVisibility(View.VISIBLE);
					} else {
						expandLayout.setVisibility(View.GONE);
						LinearLayout.LayoutParams params = 
								(LinearLayout.LayoutParams)topicDesc.getLayoutParams();
						params.setMargins(0, 0, 0, CommonUtils.dpToPx(activity, 12.0F));
						topicDesc.setLayoutParams(params);
					}
					
				}
				
			});
	
  
		}
		voteMode = topicRes.isVote;
		// Type 0 leaves voteLayout untouched. Type 3 shows the picture PK view, type 1 a
		// single-choice list and any other non-zero type a multiple-choice list, each replacing
		// whatever voteLayout held before.
		if (voteType != 0) {
			if (voteType == 3) {
				if (pictureVoteView == null) {
					pictureVoteView = new PkVoteView(activity);
				}
				pictureVoteView.showPk("" + topicRes.topic.topicId,
						topicRes.voteList, voteMode, false);
				voteLayout.removeAllViews();
				voteLayout.addView(pictureVoteView.getView(), voteParams);
			} else {
				if (textVoteView == null) {
					textVoteView = new VoteSelectView(activity);
				}
				textVoteView.showOptions(
						"" + topicRes.topic.topicId,
						topicRes.voteList,
						voteType == 1 ? VoteSelectView.MODE_SINGLE
								: VoteSelectView.MODE_MULTIPLE, voteMode,
						false);
				voteLayout.removeAllViews();
				voteLayout.addView(textVoteView.getView(), voteParams);
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_topic_detail_vote;
	}

	@Override
	public void onClick(View v) {
		// Clicks on voteLayout also arrive here; they match neither button and change nothing.
		if(v == expandButton) {
			// 1000 lines lets the whole description show. Folding restores 4, the same limit that
			// bindTopic tests against.
			topicDesc.setMaxLines(1000);
			expanded = true;
            expandButton.setVisibility(View.GONE);
            foldButton.setVisibility(View.VISIBLE);
		} else {
			if(v == foldButton) {
				topicDesc.setMaxLines(4);
				expanded = false;
	            expandButton.setVisibility(View.VISIBLE);
	            foldButton.setVisibility(View.GONE);
			}
		}
	}
}
