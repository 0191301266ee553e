/*
 * Shows a chat room's text messages in an auto-scrolling list on a short-video detail page.
 * setMessages rebuilds the list with two empty head rows and two empty foot rows around the text
 * messages, then starts polling. appendMessages adds new text messages either before the foot rows
 * or after them, depending on whether the viewer has scrolled to the end. The adapter picks a row
 * layout from each ChatItem's type. A decoration draws the list into an offscreen layer and fades
 * out its top edge. After messages are shown, reportExposure sends a view event while the fragment
 * is visible and the last row is not yet on screen.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短视频详情页聊天记录（仅显示文本消息）
 */
public class ShortVideoDetailChatHistoryView {
    private Activity activity;
    private Fragment fragment;
    private AutoPollRecyclerView recyclerView;
    private MyRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * These three values serve as both ChatItem.type and the adapter's view types. A new ChatItem
     * is a message row unless its type is changed.
     */
    private final int messageType = 0;
    private final int headType = 1;
    private final int footType = 2;
    private ChatHistoryListener listener;
    private String statTag = "";
    private ArrayList<ChatItem> items;
    /**
     * Head and foot rows are given this height in their holders, so the first and last messages
     * can be scrolled away from the list edges.
     */
    private int headFootHeight = 0;//头和尾部的高度

    public ShortVideoDetailChatHistoryView(Activity activity, Fragment fragment, ViewGroup parent) {
        this.activity = activity;
        this.fragment = fragment;
        items = new ArrayList<>();

        // Passing parent without an attach flag adds the inflated layout to parent. The view
        // returned is the root that was searched.
        View layout = LayoutInflater.from(this.activity).inflate(R.layout.layout_detail_chat_history_short_video, parent);
        recyclerView = layout.findViewById(R.id.recycler_chat_history);
        recyclerView.setScrollDistance(30);

        headFootHeight = CommonUtils.dpToPx(activity, 30.0F);

        layoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(layoutManager);

        // 固定的可以提高性能
        recyclerView.setHasFixedSize(true);

        adapter = new MyRecyclerAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setCustomOnClickListener(new AutoPollRecyclerView.CustomClickListener() {
            @Override
            public void onItemClick(View view) {
                if (listener != null) {
                    listener.onChatClick();
                }
            }
        });

        setupDecoration();
    }

    public void setOnChatClickListener(ChatHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Only MsgTypeEnum.text messages are kept. For example, 5 messages of which 3 are text give 7
     * rows: head, head, text, text, text, foot, foot.
     */
    public void setMessages(List<ChatRoomMessage> messages) {
        // The list is cleared before the null check, so passing null empties the list.
        items.clear();

        if (messages == null) {
            adapter.notifyDataSetChanged();
            recyclerView.stopPolling();
            return;
        }

        int size = messages.size();
        for (int i = 0; i < size; i++) {
            if (messages.get(i).getMsgType() == MsgTypeEnum.text) {
                ChatItem item = new ChatItem();
                item.message = messages.get(i);
                items.add(item);
            }
        }

        // When there are no text messages, no padding rows are added, the emptied list is
        // refreshed and auto-scroll is stopped.
        if (items.size() > 0) {
            //头部添加空行
            ChatItem itemEmptyHead0 = new ChatItem();
            itemEmptyHead0.type = headType;
            ChatItem itemEmptyHead1 = new ChatItem();
            itemEmptyHead1.type = headType;
            // Both head rows are inserted at index 0 after the messages are added, which pushes
            // the messages two places down.
            items.add(0, itemEmptyHead0);
            items.add(0, itemEmptyHead1);

            //尾部添加空行
            ChatItem itemEmptyFoot0 = new ChatItem();
            itemEmptyFoot0.type = footType;
            ChatItem itemEmptyFoot1 = new ChatItem();
            itemEmptyFoot1.type = footType;
            items.add(itemEmptyFoot0);
            items.add(itemEmptyFoot1);

            adapter.notifyDataSetChanged();

            recyclerView.startPolling(true);

            //添加完曝光
            reportExposure();
        } else {
            adapter.notifyDataSetChanged();
            recyclerView.stopPolling();
        }
    }

    public void appendMessages(List<ChatRoomMessage> messages) {
        int itemSize = items.size();
        if (itemSize == 0) {
            //原来的数据为空
            setMessages(messages);
            return;
        }

        // This branch runs only when the list already holds rows, which setMessages creates only
        // together with the head and foot rows. That is why itemSize - 2 is the index of the first
        // foot row here.
        int size = messages.size();

        //当前最后可见
        int curLastPosition = layoutManager.findLastVisibleItemPosition();

        ArrayList<ChatItem> newItems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (messages.get(i).getMsgType() == MsgTypeEnum.text) {
                ChatItem item = new ChatItem();
                item.message = messages.get(i);
                newItems.add(item);
            }
        }

        if (newItems.size() == 0) {
            //新一轮消息没有文本消息
            return;
        }

        // For example, with 9 rows (2 heads, 5 messages, 2 feet), a last visible position of 6
        // inserts the new messages at index 7, ahead of the feet, and polling is left alone.
        if (curLastPosition < itemSize - 2) {
            //还没浏览到尾部空行，新消息插到尾部空行之前
            items.addAll(itemSize - 2, newItems);
            adapter.notifyDataSetChanged();
        } else {
            //已经是最新的数据
            //尾部添加空行
            ChatItem itemEmptyFoot0 = new ChatItem();
            itemEmptyFoot0.type = footType;
            ChatItem itemEmptyFoot1 = new ChatItem();
            itemEmptyFoot1.type = footType;
            newItems.add(itemEmptyFoot0);
            newItems.add(itemEmptyFoot1);

            // The old foot rows stay where they are, and the new messages follow them. Each such
            // append therefore leaves two blank rows between batches and adds two fresh foot rows
            // at the end.
            items.addAll(newItems);

            adapter.notifyDataSetChanged();

            recyclerView.startPolling(true);

            reportExposure();
        }
    }

    /**
     * This does nothing if the view was never built. Otherwise it stops polling and empties the
     * list, but keeps the adapter and decoration for later setMessages calls.
     */
    public void clearMessages() {
        if (recyclerView != null) {
            recyclerView.stopPolling();
            if (items != null) {
                items.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private Paint paint;
    /**
     * onDraw sets this and onDrawOver reads it. It carries the saved layer from before the items
     * are drawn to after, so the fade can be composited before the layer is restored.
     */
    private int saveLayerId;
    private LinearGradient fadeGradient;

    private void setupDecoration() {
        if (recyclerView == null) {
            return;
        }
        //渐变层 Paint
        paint = new Paint();
        // With DST_IN, the list content already in the layer keeps only the alpha of what is drawn
        // over it. Transparent areas erase the content, and black areas leave it as it is.
        final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);

        // The shader runs from transparent at y = 0 to black at 6 dp. CLAMP keeps it black from 6
        // dp down to the 14 dp rectangle drawn in onDrawOver.
        fadeGradient = new LinearGradient(0, 0, 0, CommonUtils.dpToPx(activity, 6.0F), // 渐变高度为 6
                new int[]{Color.TRANSPARENT, Color.BLACK},
                null,
                Shader.TileMode.CLAMP);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // The xfermode is set again here and cleared after the rect is drawn, because the
                // Paint is shared and the state left by the last frame would otherwise carry over.
                paint.setXfermode(xfermode);
                paint.setShader(fadeGradient);
                c.drawRect(0, 0, parent.getRight(), CommonUtils.dpToPx(activity, 14.0F), paint);
                paint.setXfermode(null);
                // 恢复图层
                c.restoreToCount(saveLayerId);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // 新建图层
                saveLayerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    private class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // This returns null for any view type other than the three defined, which
            // getItemViewType never produces because it reads ChatItem.type.
            RecyclerView.ViewHolder holder = null;
            if (viewType == messageType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_detail_chat_history_item_short_video, parent, false);
                holder = new MyViewHolder(view);
            } else if (viewType == headType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_detail_chat_history_head, parent, false);
                holder = new HeadHolder(view);
            } else if (viewType == footType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_detail_chat_history_foot, parent, false);
                holder = new FootHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder viewHolder = (MyViewHolder) holder;
                // Head and foot holders bind nothing, since their height is fixed when they are
                // created.
                ChatItem item = items.get(position);
                viewHolder.avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

                if (item.message != null) {

                    //解析用户头像
                    String avatarUrl = "";
                    // The avatar comes from remote extension data under "info" → "avatar". When
                    // the extension is missing or has a different shape, avatarUrl stays empty and
                    // loadImage is given person_default as the placeholder.
                    Map<String, Object> map = item.message.getRemoteExtension();
                    if (map != null && map.containsKey("info") && map.get("info") instanceof HashMap) {
                        try {
                            HashMap infoMap = (HashMap) map.get("info");
                            if (infoMap != null) {
                                if (infoMap.get("avatar") != null) {
                                    avatarUrl = infoMap.get("avatar").toString();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    viewHolder.avatarImage.loadImage(avatarUrl, R.drawable.person_default);

                    EmojiTextHelper.setEmojiText(activity, viewHolder.messageText, item.message.getContent(), 0);

                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            ChatItem item = items.get(position);
            return item.type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public TextView messageText;
            public ETNetworkImageView avatarImage;

            public MyViewHolder(View v) {
                super(v);
                container = v;
                messageText = v.findViewById(R.id.text);
                avatarImage = v.findViewById(R.id.image);
            }
        }

        public class HeadHolder extends RecyclerView.ViewHolder {
            public HeadHolder(View v) {
                super(v);

                // This cast assumes the row's root is laid out inside a LinearLayout in the head
                // and foot layouts, and the same holds for the foot holder.
                View parent = v.findViewById(R.id.item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                params.height = headFootHeight;//头部空行高度
                parent.setLayoutParams(params);
            }
        }

        public class FootHolder extends RecyclerView.ViewHolder {
            public FootHolder(View v) {
                super(v);

                View parent = v.findViewById(R.id.item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                params.height = headFootHeight;//尾部空行高度
                parent.setLayoutParams(params);
            }
        }
    }

    public class ChatItem {
        public int type = messageType;
        public ChatRoomMessage message;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The check uses the current layout, so it only reflects what is on screen after the
     * RecyclerView has laid out the latest change.
     */
    public void reportExposure() {
        int curLastPosition = layoutManager.findLastVisibleItemPosition();
        // For example, with 9 rows and a last visible position of 6, the event is sent, but once
        // position 8 is visible it is not. getUserVisibleHint is the fragment-level visibility
        // flag.
        if (fragment != null && fragment.getUserVisibleHint() && curLastPosition < items.size() - 1) {
            //页面可见且最后可见项不是列表最后一项时曝光
            EventReporter.report("view", -240L, 28, 0, "", statTag);
        }
    }

    public interface ChatHistoryListener {
        void onChatClick();
    }
}
