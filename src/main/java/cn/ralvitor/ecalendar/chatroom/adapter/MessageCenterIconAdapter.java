/*
 * Shows a grid of message-center icons from one MessageCenterDataBean, one cell per icon_list
 * entry. When an entry of type 1 is bound, the cell shows the remaining volunteer count. When that
 * count is 0, it also starts a per-second CountDownTimer over volunteer_info.ttl_time, which
 * updates the time label and posts CountDownFinishEvent on EventBus when it ends. The adapter has
 * a single timer, which cancelTimer stops. Binding also reports a view event for each icon and
 * routes clicks to the ViewIndexListener with the bound position.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.MessageCenterResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageCenterResultBean.MessageCenterDataBean;
import cn.ralvitor.ecalendar.chatroom.bean.CountDownFinishEvent;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MessageCenterIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private CountDownTimer countDownTimer;
    /**
     * Remaining milliseconds of the running countdown; onTick keeps it current and onFinish sets
     * it to 0.
     */
    private long countDownMillis = -1;
    private ViewIndexListener listener;
    private int itemWidth;
    /**
     * Starts as an empty bean so getItemCount can read icon_list without first checking data for
     * null; setData keeps this true by replacing null with a new empty bean.
     */
    private MessageCenterResultBean.MessageCenterDataBean data = new MessageCenterResultBean.MessageCenterDataBean();

    public MessageCenterIconAdapter(Activity context) {
        this.context = context;
        // One ninth of the screen width; each cell is laid out at twice this, e.g. a 1080 px
        // screen gives 120 and a 240 px wide cell.
        itemWidth = AppConstants.screenWidth / 9;
    }

    public void setData(MessageCenterResultBean.MessageCenterDataBean data) {
        this.data = data == null ? new MessageCenterResultBean.MessageCenterDataBean() : data;
        notifyDataSetChanged();
    }

    public void setListener(ViewIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null icon_list shows no cells.
        return data.icon_list == null ? 0 : data.icon_list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_center_icon, parent, false);
        return new MessageCenterIconHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageCenterIconHolder viewHolder = (MessageCenterIconHolder) holder;
        viewHolder.bind(data, position);
    }

    /**
     * Stops the shared timer if one exists; countDownMillis keeps its last value.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public class MessageCenterIconHolder extends RecyclerView.ViewHolder {

        private ETNetworkImageView iconImage;
        private TextView timeView;
        private TextView contentView;
        private FrameLayout redPoint;

        public MessageCenterIconHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.et_image);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            redPoint = itemView.findViewById(R.id.fl_red_point);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth * 2, CommonUtils.dpToPx(context, 109F)));
        }

        /**
         * The holder has no data field of its own, so the assignment below replaces the adapter's
         * data with the passed bean. Any exception during binding is logged, and the row may be
         * left partly bound.
         */
        public void bind(Object o, final int position) {
            try {
                if (o instanceof MessageCenterDataBean) {
                    data = (MessageCenterDataBean) o;
                    iconImage.loadImage(data.icon_list.get(position).icon_url, R.drawable.message_img_tool_default);
                    String title = data.icon_list.get(position).title;
                    contentView.setText(title);
                    if (data.icon_list.get(position).have_new_msg) {
                        redPoint.setVisibility(View.VISIBLE);
                    } else {
                        redPoint.setVisibility(View.GONE);
                    }

                    // Type 1 entries read volunteer_info and show the title followed by the
                    // remaining count in red.
                    if (data.icon_list.get(position).type == 1) {
                        if (data.volunteer_info.remain_times > 0) {
                            String text = title + "(<font color=\"#e80000\">" + data.volunteer_info.remain_times + "</font>)";
                            contentView.setText(Html.fromHtml(text));
                            timeView.setVisibility(View.GONE);
                            iconImage.setAlpha(1f);
                        } else {
                            String text = title + "(<font color=\"#e80000\">" + 0 + "</font>)";
                            contentView.setText(Html.fromHtml(text));
                            timeView.setVisibility(View.VISIBLE);
                            iconImage.setAlpha(0.5f);
                            // One extra second is added, so the timer starts a second above
                            // ttl_time: ttl_time 59 gives 60000 ms. A ttl_time of -1 gives 0, and
                            // no timer is started.
                            countDownMillis = (data.volunteer_info.ttl_time + 1) * 1000;
                            if (countDownMillis != 0) {
                                // One timer field is shared by all holders, so any earlier
                                // countdown is cancelled before the new one replaces it. The new
                                // timer's ticks update this holder's timeView.
                                if (null != countDownTimer) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                                countDownTimer = new CountDownTimer(countDownMillis, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        countDownMillis = millisUntilFinished;
                                        // ttl_time is written back into the bean on each tick, so
                                        // a rebind restarts the countdown from the seconds that
                                        // remain rather than from the original value.
                                        data.volunteer_info.ttl_time = (int) (millisUntilFinished / 1000);
                                        updateTime(data);
                                    }

                                    @Override
                                    public void onFinish() {
                                        countDownMillis = 0;
                                        data.volunteer_info.ttl_time = 0;
                                        updateTime(data);
                                        EventBus.getDefault().post(new CountDownFinishEvent());
                                        MLog.e("倒计时结束，发消息");
                                    }
                                };
                                countDownTimer.start();
                            } else {
                                MLog.e("倒计时中，时间是" + 0);
                            }
                        }
                    } else {
                        timeView.setVisibility(View.GONE);
                    }

                    // Id -1007 reports a view event with an empty extra string, id 0 reports
                    // nothing, and any other id reports with a JSON extra holding data.type as a
                    // string.
                    int id = data.icon_list.get(position).id;
                    if (id == -1007) {
                        EventReporter.report("view", id, 35, 0, "", "");
                    } else if (id == 0) {
                    } else {
                        JSONObject object = new JSONObject();
                        object.put("type", data.type + "");
                        EventReporter.report("view", id, 35, 0, "", object.toString());
                    }

                    // The listener is read at click time, but the position is the one captured at
                    // this bind.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onItemClick(itemView, position);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        private void updateTime(MessageCenterDataBean data) {
            int totalTime = data.volunteer_info.ttl_time;
            String time = formatTime(totalTime);
            timeView.setText(time);
        }

        /**
         * Splits a count of seconds into minutes and seconds, e.g. 125 gives 2 and 5; each part
         * goes through CommonUtils.getLunarName before the two are joined with a colon.
         */
        private String formatTime(int time) {
            int minute = time / 60;
            int second = time % 60;
            second = second == 0 ? 0 : second;
            return CommonUtils.getLunarName(minute) + ":" + CommonUtils.getLunarName(second);
        }
    }
}
