/*
 * Handles share, report and like actions for items in the short-video detail list. shareVideo
 * needs a logged-in user and complete holder data. It configures a SharePopWindow with content,
 * share URL, image, a stats hook and a report option, then shows it. Choosing the report option
 * opens ReportReasonDialog; its submission sends the report on a background pool and shows the
 * result as a toast on the UI thread. praiseVideo flips the like on the visible row at once and
 * sends the change, reverting the row if the request fails. likedStates stops a second tap on the
 * same position until the first request ends.
 */
package cn.ralvitor.ecalendar.shortvideo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageFileUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.shortvideo.adapter.ShortVideoViewHolder;
import cn.ralvitor.ecalendar.shortvideo.model.VideoDataHolder;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.LifeRelatedReads;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.lannenia.story.R;

import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * User action handler for the short-video detail page.
 */
public class ShortVideoActions {

    private Activity activity;
    /**
     * Holds the positions with a like request in flight; an entry is put before the request and
     * removed in either callback.
     */
    private SparseArray<Boolean> likedStates = new SparseArray<>();
    private RecyclerView recyclerView;
    /**
     * Kept in a field so showReportDialog and the background copy task reach the same window.
     */
    private SharePopWindow sharePopWindow;

    public ShortVideoActions(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * Show the share window for a video, including the report option.
     */

    public void shareVideo(VideoDataHolder holder) {
        // Login is checked first; when requireLogin returns false the method stops here.
        if (!LoginHelper.requireLogin(activity)) {
            return;
        }
        if(holder == null){
            return;
        }
        DetailsBean graphBean = holder.getDetailsBean();
        Life_ItemBean itemBean = holder.getItemBean();
        if (graphBean == null || itemBean == null) {
            return;
        }
        // The post id becomes a string by concatenation, for example 123 becomes "123".
        final String postId = holder.getPostId() + "";
        final long itemId = holder.getVideoId();

        // Any exception inside the try, such as a null graphBean.type at the equals call below, is
        // printed, and because show is the last step the window then does not appear.
        try {
            sharePopWindow = new SharePopWindow(activity, "ContactAndOtherStyle");
            sharePopWindow.setShareTypeAndRefresh("ShareVideo", postId, 0);
            sharePopWindow.setShareExtraIds(graphBean.extraInt, itemBean.showNum, 1);
            sharePopWindow.setAwardEnabled(true);
            sharePopWindow.setItemInfo(itemId, graphBean.type, 0);
            // A positive item id marks a read-coin item: share mode 0 is set, the coin link may
            // replace the URL, and the share image is copied in the background.
            boolean readCoinAvail = itemId > 0;
            if (readCoinAvail) {
                sharePopWindow.setShareMode(0);
            }
            sharePopWindow.enableSilentMode();
            sharePopWindow.dismiss();
            sharePopWindow.registerAndRefresh();
            sharePopWindow.setCustomStats("click", -1091L, 53, "");
            sharePopWindow.setStatsParams("", 0L, 0);

            String photoPath = "";
            String imgUrl = "";
            // The thumbnail width is one third of screenWidth after 36dp is taken off. For example, with
            // screenWidth 1080 and 36dp = 108px, the width is (1080-108)/3 = 324.
            int mWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 36f)) / 3;
            // The first image is preferred and the cover URL is the fallback; when both are empty,
            // both strings stay "" and no share image is set later.
            if (graphBean.imgs != null && graphBean.imgs.length > 0) {
                imgUrl = graphBean.imgs[0];
                photoPath = ImageLoaderManager.getInstance(activity).getImagePath(graphBean.imgs[0], mWidth);
            } else if (!TextUtils.isEmpty(graphBean.coverUrl)) {
                imgUrl = graphBean.coverUrl;
                photoPath = ImageLoaderManager.getInstance(activity).getImagePath(graphBean.coverUrl, mWidth);
            }
            if (!graphBean.type.equals("PHOTO")) {
                String shareUrl = graphBean.coverUrl;
                // Example: for a read-coin item with shareCoinLink set, the URL comes from
                // appendUserParam on that link; otherwise the cover URL is the share URL.
                if (readCoinAvail && !TextUtils.isEmpty(graphBean.shareCoinLink)) {
                    shareUrl = CommonUtils.appendUserParam(activity, graphBean.shareCoinLink);
                }
                String title = graphBean.authName;
                String content = "";
                sharePopWindow.setShareContentWithExtra(title, content, photoPath, shareUrl, graphBean.shareSourceLink);
                sharePopWindow.setShareFooter(title + activity.getString(R.string.share_from_zhwnl));
                if (readCoinAvail) {
                    // Each share creates a new cached pool to run the copy off the UI thread, and
                    // the image path is read from the window's shareManager when the task runs.
                    Executors.newCachedThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            ImageFileUtils.copyFileToShare(sharePopWindow.shareManager.getImagePath());
                        }
                    });
                }
            } else {
                // A PHOTO item with a local image path shares that path; without one, the
                // share_comment drawable is used instead.
                if (!TextUtils.isEmpty(photoPath)) {
                    sharePopWindow.setShareContent(
                            activity.getString(R.string.share_from_lifecircle),
                            graphBean.authName, photoPath, graphBean.coverUrl);
                } else {
                    sharePopWindow.setShareContentWithUrl(
                            activity.getString(R.string.share_from_lifecircle),
                            graphBean.authName, R.drawable.share_comment, graphBean.coverUrl);
                }
                sharePopWindow.setShareFooter(graphBean.authName);
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                sharePopWindow.shareManager.setShareImage(imgUrl);
            }
            sharePopWindow.initShareStrategies();
            // Only a click on tv_ok records a share stat, using the captured itemId and the
            // holder's title.
            sharePopWindow.setClickHook(v -> {
                if (v.getId() == R.id.tv_ok) {
                    ShortVideoStats.statShare(itemId, holder.getTitle());
                }
            });
            // The report option is registered before show, so it is present when the window
            // appears.
            showReportDialog(postId);
            sharePopWindow.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReportDialog(final String postId) {
        int[] arr = new int[]{1};
        // There is one option with id 1; any other id is ignored.
        sharePopWindow.showOtherOptions(arr, (v, id) -> {
            if (id == 1) {
                ShortVideoStats.statClick(-1092L, "", "");
                new ReportReasonDialog(activity, new ReportReasonDialog.ReportListener() {
                    @Override
                    public void submit(String content, int reportType, String other) {
                        reportVideo(reportType, content, postId);
                    }
                }).show();
            }
        });
    }

    /**
     * Report a piece of video content.
     */
    private void reportVideo(final int type, String content, final String postId) {
        // The report request runs on the shared cached pool, off the UI thread.
        ApplicationManager.getInstance().executeInCachedPool(() -> {
            // Stays 0 when the response is empty, is not JSON or lacks status, which selects the
            // failure text. Status 1000, 1005 and 4010 each pick their own string.
            int reportCode = 0;
            try {
                String response = PostInteractionManager
                        .getInstance().reportPost(activity, postId, type, content);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    reportCode = jsonObject.optInt("status", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String toast;
            switch (reportCode) {
                case 1000:
                    toast = activity.getString(R.string.jubao_success);
                    break;
                case 1005:
                    toast = activity.getString(R.string.jubao_exist);
                    break;
                case 4010:
                    toast = activity.getString(R.string.jubao_thread_delete);
                    break;
                default:
                    toast = activity.getString(R.string.jubao_failed);
                    break;
            }
            // The toast is posted to the UI thread only if the activity is still alive when the
            // request finishes.
            if (CommonUtils.isContextAlive(activity)) {
                activity.runOnUiThread(() -> CommonUtils.showToast(toast));
            }
        });
    }

    /**
     * Toggle the like state of a short-video item.
     */
    public void praiseVideo(VideoDataHolder holder, final int position) {
        if (holder == null || holder.getDetailsBean() == null) {
            return;
        }

        // A repeat tap while a request for this position is pending returns here; the key is the
        // list position, not the video id.
        if (likedStates.get(position, null) != null) {
            return;
        }
        likedStates.put(position, true);
        // isLike == 0 means the item is currently not liked, so this tap likes it; only a like is
        // counted in stats.
        boolean isLike = holder.getDetailsBean().isLike == 0;
        if (isLike) {
            ShortVideoStats.statLike(holder.getVideoId(), holder.getTitle());
        }

        // findViewHolderForAdapterPosition returns null for an off-screen row; then the UI is left
        // alone but the request is still sent.
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (vh instanceof ShortVideoViewHolder) {
            updateLikeState((ShortVideoViewHolder) vh, isLike, holder.getVideoId());
        }

        LifeRelatedReads.submitDetails(activity, holder.getDetailsBean(), holder.getVideoId(), isLike,
                new LifeRelatedReads.Callback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (likedStates.get(position, null) != null) {
                            likedStates.remove(position);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        CommonUtils.showResToast(R.string.praise_failed);
                        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                        if (vh instanceof ShortVideoViewHolder) {
                            // On failure the row is set back to the opposite state, restoring what
                            // it showed before the tap.
                            updateLikeState((ShortVideoViewHolder) vh, !isLike, holder.getVideoId());
                        }
                        if (likedStates.get(position, null) != null) {
                            likedStates.remove(position);
                        }
                    }
                });
    }

    private void updateLikeState(ShortVideoViewHolder vh, boolean isLike, long videoId) {
        // The id check keeps the toggle off a row that now shows a different item, since the
        // holder found at this position may have been rebound.
        if (vh.getItemBean() != null && vh.getItemBean().itemId == videoId) {
            vh.toggleLike(isLike);
        }
    }

}
