package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.dialog.CommentInputDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.listener.CommentPublishListener;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One comment with all its replies (extra "comment_id"; "userKey" marks the post author). The
 * replies come from the comment list API asked for that comment; tapping one answers it, and a
 * published answer reloads the list and sets RESULT_OK for the caller.
 */
public class LifeCommentDetailsActivity extends EFragmentActivity implements View.OnClickListener {
    private static final int REQUEST_LOGIN = 2001;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<CommentBean> comments = new ArrayList<>();
    private CommentListAdapter adapter;
    private CommentInputDialog commentDialog;
    private int commentId;

    private final CommentPublishListener publishListener = new CommentPublishListener() {
        @Override
        public void onCommentPublished(PublishCommentResult.PublishCommentResultBean result, String topicTitle) {
            setResult(RESULT_OK);
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
            loadReplies();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_hot_comments);
        commentId = getIntent().getIntExtra("comment_id", 0);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.ll_bottom_bar).setVisibility(View.GONE);
        findViewById(R.id.loading).setVisibility(View.GONE);
        ListView listView = findViewById(R.id.lv_comments);
        adapter = new CommentListAdapter(this, true);
        adapter.setRequestCode(REQUEST_LOGIN);
        adapter.setUserKey(getIntent().getStringExtra("userKey"));
        adapter.setData(comments);
        adapter.setActionListener(new CommentListAdapter.CommentActionListener() {
            @Override
            public void onCommentCountChanged(int commentCount, int needJump) {
                setResult(RESULT_OK);
            }

            @Override
            public void onZanClicked(int position, int status, boolean needJump) {
                setResult(RESULT_OK);
            }

            @Override
            public void onZanCountChanged(int position, int zanCount) {
            }

            @Override
            public void onReplyClicked(String topicId, String replyCommentId, String hintString) {
                if (commentDialog == null) {
                    commentDialog = new CommentInputDialog(LifeCommentDetailsActivity.this, publishListener);
                }
                String postId = comments.isEmpty() ? "" : comments.get(0).postId + "";
                commentDialog.setReplyTarget(commentId + "", postId, replyCommentId, hintString);
                commentDialog.show();
            }

            @Override
            public void onCancel() {
            }
        });
        listView.setAdapter(adapter);
        loadReplies();
    }

    private void loadReplies() {
        ApplicationManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CommentBean> loaded = new ArrayList<>();
                boolean success = false;
                try {
                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("comment_id", commentId + "");
                    params.put("order_type", "3");
                    params.put("page", "1");
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    params.put("app_sign", CommonUtils.signParams(params));
                    JSONObject json = new JSONObject(CommonParams.getInstance().request("https://api.example/app/api/comments/listv4", params));
                    if (json.optInt("status") == 1000) {
                        JSONArray array = json.optJSONArray("data");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            CommentBean bean = new CommentBean();
                            bean.fromJson(array.getJSONObject(i));
                            loaded.add(bean);
                        }
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            CommonUtils.showToast(getString(R.string.net_error));
                            return;
                        }
                        comments.clear();
                        comments.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            loadReplies();
        }
    }
}
