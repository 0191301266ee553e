package cn.ralvitor.ecalendar.question.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.chatroom.QuestionChatRoomFragment;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.lannenia.story.R;

/**
 * One question with its answers; when the question asks for its chat room, the room opens below
 * it. Both fragments get this screen's extras ("question_id", and "from").
 */
public class QuestionDetailAndChatRoomActivity extends EFragmentActivity implements QuestionDetailCallback {
    public static final String EXTRA_QUESTION_ID = "question_id";

    private Bundle args;
    private QuestionChatRoomFragment chatRoomFragment;

    public static void open(Context context, String questionId) {
        Intent intent = new Intent(context, QuestionDetailAndChatRoomActivity.class);
        intent.putExtra(EXTRA_QUESTION_ID, questionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail_chat_room);
        args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        QuestionDetailFragment detailFragment = new QuestionDetailFragment();
        detailFragment.setArguments(args);
        detailFragment.setDetailCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, detailFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onQuestionLoaded(QuesDetailBean question) {
    }

    @Override
    public void onChatRoomRequested() {
        if (chatRoomFragment != null) {
            return;
        }
        chatRoomFragment = QuestionChatRoomFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_chat_room, chatRoomFragment)
                .commitAllowingStateLoss();
        // The room fragment joins its room when it is told it is seen.
        getSupportFragmentManager().executePendingTransactions();
        chatRoomFragment.setUserVisibleHint(true);
        findViewById(R.id.layout_chat_room).setVisibility(android.view.View.VISIBLE);
    }
}
