package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.RcmTopicListResponseBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.RecommendTopicLoader;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

/**
 * The recommended-topics card of the community feed. refresh() loads the recommended topics and
 * lists their names; a tap on one opens that topic's circle.
 */
public class TopicCardView extends BaseLayoutView {

    private LinearLayout topicLayout;
    private RecommendTopicLoader loader;

    public TopicCardView(Activity activity) {
        super(activity);
        loader = new RecommendTopicLoader(activity);
        initViews();
    }

    @Override
    public void initViews() {
        topicLayout = contentView.findViewById(R.id.ll_topics);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_card;
    }

    public void refresh() {
        loader.loadRecommendTopics(new NetRequestHelper.NetCallback<RcmTopicListResponseBean>() {
            @Override
            public void onSuccess(RcmTopicListResponseBean response) {
                if (response.data == null || response.data.list == null) return;
                topicLayout.removeAllViews();
                for (final CycleItemBean topic : response.data.list) {
                    TextView item = new TextView(activity);
                    item.setText("#" + topic.name);
                    item.setPadding(0, 8, 0, 8);
                    item.setOnClickListener(v -> LifeCycleDetailsActivity.openLifeCycleDetailsActivity(activity, topic.id, topic.name));
                    topicLayout.addView(item);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
