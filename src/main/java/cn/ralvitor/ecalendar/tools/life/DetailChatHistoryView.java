/*
 * Shows a list of chat room text messages inside a parent view, with a header row before them and
 * a footer row after them, and sends taps and view events to EventReporter. setMessages replaces
 * the list and appendMessages adds to it; both keep the header at index 0, the messages in between
 * and the footer last, and the adapter reads that order directly from the shared items list. An
 * item decoration draws the whole list into an off-screen layer, using layerId shared between its
 * onDraw and onDrawOver, so that the top edge fades out. Polling on the AutoPollRecyclerView
 * starts when text messages arrive and stops when none remain or when stopPolling is called.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import org.json.JSONObject;

public class DetailChatHistoryView {
    /**
     * One row of the list, where itemType picks the layout. Header and footer rows leave message
     * null, which works because only message rows read it in onBindViewHolder.
     */
    public class ChatItem {
        public int itemType = TYPE_ITEM;

        public ChatRoomMessage message;
    }

    public interface ClickListener {
        void onClick();
    }

    /**
     * Adapter over the outer items list with no copy of its own, so whoever changes items must
     * call notifyDataSetChanged afterwards, as setMessages and appendMessages do.
     */
    private class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // viewType is the row's itemType, returned by getItemViewType, so each of the three
            // constants maps to one layout and one holder class.
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_detail_chat_history_item, parent, false);
                viewHolder = new MyViewHolder(view);
            } else if (viewType == TYPE_HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_detail_chat_history_head, parent, false);
                viewHolder = new HeadHolder(view);
            } else if (viewType == TYPE_FOOT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_detail_chat_history_foot, parent, false);
                viewHolder = new FootHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer holders have nothing to bind; only message rows are filled.
            if (holder instanceof DetailChatHistoryView.MyRecyclerAdapter.MyViewHolder) {
                DetailChatHistoryView.MyRecyclerAdapter.MyViewHolder myHolder = (DetailChatHistoryView.MyRecyclerAdapter.MyViewHolder) holder;
                ChatItem item = items.get(position);
                myHolder.avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
                String avatar = "";
                Map<String, Object> remoteExtension = item.message.getRemoteExtension();
                // The avatar comes from the message's remote extension. It needs an "info" entry
                // that is a HashMap holding a non-null "avatar" value; if any step is missing,
                // avatar stays empty. Example: {info={avatar=x}} yields "x".
                if (remoteExtension != null && remoteExtension.containsKey("info")
                        && remoteExtension.get("info") instanceof HashMap) {
                    try {
                        HashMap infoMap = (HashMap) remoteExtension.get("info");
                        if (infoMap != null && infoMap.get("avatar") != null)
                            avatar = infoMap.get("avatar").toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // loadImage is called even when no avatar was found, and it is given the
                // person_default drawable id along with the URL.
                myHolder.avatarView.loadImage(avatar, R.drawable.person_default);
                myHolder.contentText.setText(item.message.getContent());
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).itemType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FootHolder extends RecyclerView.ViewHolder {
            public FootHolder(View itemView) {
                super(itemView);
            }
        }

        public class HeadHolder extends RecyclerView.ViewHolder {
            public HeadHolder(View itemView) {
                super(itemView);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public TextView contentText;
            public ETNetworkImageView avatarView;

            public MyViewHolder(View itemView) {
                super(itemView);
                container = itemView;
                contentText = itemView.findViewById(R.id.text);
                avatarView = itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Row types stored in ChatItem.itemType and handed back to the RecyclerView as view types.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_HEAD = 1;
    private final int TYPE_FOOT = 2;
    private Activity activity;
    private Fragment fragment;
    private AutoPollRecyclerView recyclerView;
    private MyRecyclerAdapter adapter;
    /**
     * Backing list shared with the adapter. When it is non-empty, its order is header, then text
     * messages, then footer.
     */
    private ArrayList<ChatItem> items;
    private LinearLayoutManager layoutManager;
    private String statArgs = "";
    private ClickListener clickListener;
    private Paint paint;
    /**
     * Save count returned by saveLayer in the decoration's onDraw and restored in onDrawOver in
     * the same frame, so onDraw has to run first for the restore to match.
     */
    private int layerId;
    private LinearGradient gradient;

    public DetailChatHistoryView(Activity act, Fragment fragment, ViewGroup parent, long item_id) {
        this.activity = act;
        this.fragment = fragment;
        this.items = new ArrayList<>();
        buildStatArgs(item_id);
        // Inflating with parent as the root attaches the layout to parent and returns parent, so
        // the RecyclerView is looked up from parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_detail_chat_history, parent);
        recyclerView = view.findViewById(R.id.recycler_chat_history);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new DetailChatHistoryView.MyRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        // A click anywhere on the list is reported first and then passed to clickListener if one
        // is set; the item view argument is not used.
        recyclerView.setCustomOnClickListener(new AutoPollRecyclerView.CustomClickListener() {
            @Override
            public void onItemClick(View item) {
                EventReporter.report("click", -240L, 28, 0, "", statArgs);
                if (clickListener != null)
                    clickListener.onClick();
            }
        });
        initDecoration();
    }

    /**
     * Example: item_id 42 gives statArgs {"item_id":42}. If building the JSON throws, statArgs
     * keeps its previous value.
     */
    public void buildStatArgs(long item_id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("item_id", item_id);
            statArgs = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * Keeps only text messages. Header and footer are added only when at least one text message
     * exists, so an all-non-text input leaves the list empty, refreshed and without polling.
     */
    public void setMessages(List<ChatRoomMessage> messages) {
        // The old rows are dropped before filtering, so the call replaces the list rather than
        // merging into it.
        items.clear();
        int len = messages.size();
        for (int i = 0; i < len; i++) {
            if (messages.get(i).getMsgType() == MsgTypeEnum.text) {
                ChatItem item = new ChatItem();
                item.message = messages.get(i);
                items.add(item);
            }
        }
        // Example: five messages of which two are text give four rows: header, two messages,
        // footer.
        if (items.size() > 0) {
            ChatItem header = new ChatItem();
            header.itemType = TYPE_HEAD;
            items.add(0, header);
            ChatItem footer = new ChatItem();
            footer.itemType = TYPE_FOOT;
            items.add(footer);
            adapter.notifyDataSetChanged();
            recyclerView.startPolling(true);
            // reportViewIfVisible decides from the current visible range whether to send a view
            // event.
            reportViewIfVisible();
        } else {
            adapter.notifyDataSetChanged();
            recyclerView.stopPolling();
        }
    }

    public void appendMessages(List<ChatRoomMessage> messages) {
        int itemSize = items.size();
        // An empty list has no header or footer yet, so the first batch goes through setMessages,
        // which builds them.
        if (itemSize == 0) {
            this.setMessages(messages);
            return;
        }
        int msgSize = messages.size();
        // lastPosition is read before items changes, to tell whether the footer at itemSize - 1 is
        // on screen.
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        ArrayList<ChatItem> tempList = new ArrayList<>();
        for (int i = 0; i < msgSize; i++) {
            if (messages.get(i).getMsgType() == MsgTypeEnum.text) {
                ChatItem item = new ChatItem();
                item.message = messages.get(i);
                tempList.add(item);
            }
        }
        // A batch with no text messages changes nothing, including polling.
        if (tempList.size() == 0) {
            return;
        }
        // While the footer is off screen, the new rows go just before it and it stays last.
        // Example: itemSize 6 with lastPosition 3 inserts at index 5. Otherwise the new rows and a
        // new footer row are appended at the end, and polling restarts.
        if (lastPosition < itemSize - 1) {
            items.addAll(itemSize - 1, tempList);
            adapter.notifyDataSetChanged();
        } else {
            ChatItem footer = new ChatItem();
            footer.itemType = TYPE_FOOT;
            tempList.add(footer);
            items.addAll(tempList);
            adapter.notifyDataSetChanged();
            recyclerView.startPolling(true);
            reportViewIfVisible();
        }
    }

    /**
     * Stops auto polling without touching the rows.
     */
    public void stopPolling() {
        if (recyclerView != null) {
            recyclerView.stopPolling();
        }
    }

    /**
     * DST_IN keeps the layer's pixels only in proportion to the alpha drawn over them. The
     * gradient runs from transparent at y 0 to black at 6dp and is clamped after that, so within
     * the 14dp rect drawn in onDrawOver the top 6dp of the list fades in and the rest stays fully
     * visible.
     */
    private void initDecoration() {
        if (recyclerView == null)
            return;
        paint = new Paint();
        final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        gradient = new LinearGradient(0, 0, 0, CommonUtils.dpToPx(activity, 6.0F), new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // From here on, the child rows are drawn into this off-screen layer, so the mask
                // in onDrawOver affects only the list's own pixels.
                layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // The xfermode is set again on every frame because it is cleared to null after the
                // rect is drawn.
                paint.setXfermode(xfermode);
                paint.setShader(gradient);
                c.drawRect(0, 0, parent.getRight(), CommonUtils.dpToPx(activity, 14.0F), paint);
                paint.setXfermode(null);
                // Restoring to layerId composites the masked layer back onto the canvas.
                c.restoreToCount(layerId);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    /**
     * Sends a view event only while the fragment's user-visible hint is true and the last visible
     * row comes before the final row. Example: with 5 rows, a last visible position of 3 reports
     * and 4 does not. With no fragment, nothing is reported.
     */
    public void reportViewIfVisible(){
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (fragment != null && fragment.getUserVisibleHint() && lastPosition < items.size() - 1) {
            EventReporter.report("view", -240L, 28, 0, "", statArgs);
        }
    }
}
