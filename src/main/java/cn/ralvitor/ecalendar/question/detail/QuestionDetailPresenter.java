/*
 * Turns user actions on the question detail screen into QuestionDetailApi calls and reports their
 * results to a QuestionDetailView. Each public method sends one request. Its anonymous callback
 * maps a success reply, a non-success reply (onFail) and a transport error (onError) onto view
 * callbacks and onto toasts shown through showError. Voting is optimistic: the answer bean is
 * changed and redrawn first, then restored from saved values if the request fails. The shared
 * loading flag lets only one vote be pending at a time across all answers.
 */
package cn.ralvitor.ecalendar.question.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.OpinionBean;
import cn.ralvitor.ecalendar.bean.net.OpinionResultBean;
import cn.ralvitor.ecalendar.bean.net.QuesAnswerBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailResultBean;
import cn.ralvitor.ecalendar.bean.net.ReportResultBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class QuestionDetailPresenter {

    private QuestionDetailApi api;
    private QuestionDetailView view;

    /**
     * 是否在等待服务器响应
     */
    private boolean loading = false;

    public QuestionDetailPresenter(QuestionDetailView view) {
        this.view = view;
        api = new QuestionDetailApi();
    }

    /**
     * 加载问答详情
     */
    public void loadDetail(Context context, int pageIndex, String quesId) {
        // The callback captures pageIndex and context, so every outcome is reported against the
        // page that was requested.
        api.loadDetail(context, pageIndex, quesId, new NetRequestHelper.ContextCallback<QuesDetailResultBean>(context) {
            @Override
            public void onFail(@NonNull QuesDetailResultBean d) {
                // A reply whose status is not success (for example 9058, a question taken down).
                handleFailed(d);
            }

            @Override
            public void onSuccess(@NonNull QuesDetailResultBean d) {
                handleLoaded(d);
            }

            public void handleLoaded(@NonNull QuesDetailResultBean d) {
                // A success reply that carries no data is still treated as a failure: the view
                // gets an empty message and the toast uses desc.
                if (d.data != null) {
                    // When answers is null, hasNext stays false, which tells the view there is no
                    // further page.
                    boolean hasNext = false;
                    if (d.data.answers != null) {
                        hasNext = d.data.answers.has_next;
                    }
                    view.onDetailLoaded(pageIndex, d, hasNext);
                } else {
                    view.onDetailFailed(pageIndex, "");
                    showError(context, d.desc);
                }
            }

            public void handleFailed(@NonNull QuesDetailResultBean bean) {
                // Status 9058 gets its own view callback and no toast; every other failing status
                // passes desc to both the view and the toast.
                if (bean.status == 9058) {
                    view.onDetailUnavailable();
                } else {
                    view.onDetailFailed(pageIndex, bean.desc);
                    showError(context, bean.desc);
                }
            }

            @Override
            public void onError(VolleyError e) {
                // The exception text goes only to the view. The toast gets an empty string, so
                // showError falls back to a generic system or network message.
                view.onDetailFailed(pageIndex, e != null ? e.getMessage() : "");
                showError(context, "");
            }
        });
    }

    /**
     * 赞同/反对 回答
     */
    public void voteOpinion(final QuesAnswerBean bean, final int position, final Context context, final int opinion) {
        // While a vote is pending, taps are dropped without feedback, even on a different answer,
        // because the flag covers the whole presenter.
        if (loading) return;

        loading = true;
        // The three values are saved before the local change so that both failure paths can
        // restore the bean exactly.
        final int originOpinion = bean.opinion;
        final int originAgreeCount = bean.agree_count;
        final int originAgainstCount = bean.against_count;

        // The change is applied and redrawn before the request is sent, so the row updates without
        // waiting for the server.
        applyOpinionLocally(bean, opinion);
        view.onAnswerUpdated(bean, position);

        final int type;
        // Tapping the opinion the answer already has sends OPINION_NONE to withdraw it. For
        // example, an answer already agreed with plus a tap on agree sends 0, and an answer
        // disagreed with plus a tap on agree sends 1. Any opinion other than OPINION_AGREE is
        // handled as a disagree tap.
        if (opinion == QuestionDetailApi.OPINION_AGREE) {
            type = originOpinion == QuestionDetailApi.OPINION_AGREE ? QuestionDetailApi.OPINION_NONE : QuestionDetailApi.OPINION_AGREE;
        } else {
            // 反对
            type = originOpinion == QuestionDetailApi.OPINION_DISAGREE ? QuestionDetailApi.OPINION_NONE : QuestionDetailApi.OPINION_DISAGREE;
        }
        api.submitOpinion(context, bean.id, type, new NetRequestHelper.ContextCallback<OpinionResultBean>(context) {
            @Override
            public void onFail(@NonNull OpinionResultBean d) {
                handleOpinionFailed(d);
            }

            @Override
            public void onSuccess(@NonNull OpinionResultBean d) {
                handleOpinionSuccess(d);
            }

            public void handleOpinionSuccess(@NonNull OpinionResultBean d) {
                // Every outcome clears loading first, so the next vote is accepted whatever the
                // result.
                loading = false;
                OpinionBean data = d.data;
                // On success the counts come from the server, but bean.opinion keeps the local
                // value. If data is missing, the counts go back to the saved values while the
                // opinion stays as changed.
                bean.against_count = data != null ? data.against_count : originAgainstCount;
                bean.agree_count = data != null ? data.agree_count : originAgreeCount;
                view.onAnswerUpdated(bean, position);
            }

            public void handleOpinionFailed(@NonNull OpinionResultBean d) {
                loading = false;
                showError(context, d.desc);
                // A rejected vote restores counts and opinion together, so the row matches its
                // state before the tap.
                bean.against_count = originAgainstCount;
                bean.agree_count = originAgreeCount;
                bean.opinion = originOpinion;
                view.onAnswerUpdated(bean, position);
            }

            @Override
            public void onError(VolleyError e) {
                loading = false;
                bean.against_count = originAgainstCount;
                bean.agree_count = originAgreeCount;
                bean.opinion = originOpinion;
                view.onAnswerUpdated(bean, position);
                showError(context, "");
            }
        });
    }

    /**
     * 模拟在本地更新点赞一手后的数据
     */
    private void applyOpinionLocally(QuesAnswerBean bean, int opinion) {
        // Tapping the current opinion clears it and decrements its count; tapping a different one
        // sets it, increments its count and decrements the old one. Example: disagree with agree 5
        // and against 2, then a tap on agree gives opinion 1, agree 6, against 1. A second tap on
        // agree gives opinion 0, agree 5. From OPINION_NONE nothing is decremented.
        int originOpinion = bean.opinion;
        if (originOpinion == opinion) {
            bean.opinion = QuestionDetailApi.OPINION_NONE;
            if (originOpinion == QuestionDetailApi.OPINION_AGREE) {
                bean.agree_count--;
                // The clamp keeps a count from going below zero when the count shown was already
                // 0.
                if (bean.agree_count < 0) {
                    bean.agree_count = 0;
                }
            } else if (originOpinion == QuestionDetailApi.OPINION_DISAGREE) {
                bean.against_count--;
                if (bean.against_count < 0) {
                    bean.against_count = 0;
                }
            }
        } else {
            bean.opinion = opinion;
            if (opinion == QuestionDetailApi.OPINION_AGREE) {
                bean.agree_count++;
            } else if (opinion == QuestionDetailApi.OPINION_DISAGREE) {
                bean.against_count++;
            }

            if (originOpinion == QuestionDetailApi.OPINION_AGREE) {
                bean.agree_count--;
                if (bean.agree_count < 0) {
                    bean.agree_count = 0;
                }
            } else if (originOpinion == QuestionDetailApi.OPINION_DISAGREE) {
                bean.against_count--;
                if (bean.against_count < 0) {
                    bean.against_count = 0;
                }
            }
        }
    }

    /**
     * 删除回答
     */
    public void deleteAnswer(final QuesAnswerBean bean, final int position, final Context context) {
        // Nothing changes locally before the reply. The view removes the row only on success, and
        // repeated taps send repeated requests because there is no loading guard here.
        api.deleteAnswer(context, bean.id, new NetRequestHelper.ContextCallback<NetResponse>(context) {
            @Override
            public void onFail(@NonNull NetResponse d) {
                showError(context, d.desc);
            }

            @Override
            public void onSuccess(@NonNull NetResponse d) {
                view.onAnswerRemoved(bean, position);
            }

            @Override
            public void onError(VolleyError e) {
                showError(context, "");
            }
        });
    }

    /**
     * 举报回答
     */
    public void reportAnswer(final Context context, int targetType, final QuesAnswerBean bean, final int position, String reason, String remark) {
        // bean.id is sent as the target id, while targetType decides whether the server treats it
        // as an answer or a question.
        api.submitFeedback(context, targetType, bean.id, reason, remark, new NetRequestHelper.ContextCallback<ReportResultBean>(context) {
            @Override
            public void onFail(@NonNull ReportResultBean d) {
                handleReportFailed(d);
            }

            @Override
            public void onSuccess(@NonNull ReportResultBean d) {
                handleReportSuccess(d);
            }

            public void handleReportSuccess(@NonNull ReportResultBean d) {
                // Only status 1000 reaches the view; a success reply with any other status does
                // nothing and shows no toast. hide counts as false when data is missing.
                if (d.status == 1000) {
                    view.onAnswerOperated(bean, position, d.data != null ? d.data.hide : false);
                }
            }

            public void handleReportFailed(@NonNull ReportResultBean d) {
                showError(context, d.desc);
            }

            @Override
            public void onError(VolleyError e) {
                showError(context, "");
            }
        });
    }

    /**
     * 举报问题
     */
    public void reportQuestion(final Context context, int targetType, String questionId, String reason, String remark) {
        api.submitFeedback(context, targetType, questionId, reason, remark, new NetRequestHelper.ContextCallback<ReportResultBean>(context) {
            @Override
            public void onFail(@NonNull ReportResultBean d) {
                handleReportFailed(d);
            }

            @Override
            public void onSuccess(@NonNull ReportResultBean d) {
                handleReportSuccess(d);
            }

            public void handleReportSuccess(@NonNull ReportResultBean d) {
                // As with answer reports, onReportSucceeded fires only for status 1000.
                if (d.status == 1000) {
                    view.onReportSucceeded();
                }
            }

            public void handleReportFailed(@NonNull ReportResultBean d) {
                showError(context, d.desc);
            }

            @Override
            public void onError(VolleyError e) {
                showError(context, "");
            }
        });
    }

    /**
     * 采纳回答
     */
    public void adoptAnswer(final QuesAnswerBean bean, final int position, final Context context) {
        api.adoptAnswer(context, bean.id, new NetRequestHelper.ContextCallback<NetResponse>(context) {
            @Override
            public void onFail(@NonNull NetResponse d) {
                showError(context, d.desc);
            }

            @Override
            public void onSuccess(@NonNull NetResponse d) {
                // Successful adoption is reported through onAnswerPosted with the same bean and
                // position.
                view.onAnswerPosted(bean, position);
            }

            @Override
            public void onError(VolleyError e) {
                showError(context, "");
            }
        });
    }

    /**
     * Offline, the network message is always shown, whatever msg says. Online, a null or empty msg
     * gives the generic system message and any other msg is shown as it is.
     */
    private void showError(Context context, String msg) {
        if (CommonUtils.isNetworkConnected(context)) {
            if (TextUtils.isEmpty(msg)) {
                CommonUtils.showResToast(R.string.system_error_try_again);
            } else {
                CommonUtils.showToast(msg);
            }
        } else {
            CommonUtils.showResToast(R.string.net_error_try_again);
        }
    }
}
