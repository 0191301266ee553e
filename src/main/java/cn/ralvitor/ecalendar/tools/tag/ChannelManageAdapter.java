/*
 * Drives a two-section channel editor in a grid RecyclerView. With F followed channels, position 0
 * is the followed header, positions 1 to F are the followed list, F+1 is the unfollowed header and
 * the positions after it are the unfollowed list. Both lists belong to the caller and are changed
 * in place; notifyItemMoved keeps the grid in step, and the activity is told through
 * OnChannelChangeListener. The header button or a long press toggles isEditMode. In edit mode,
 * taps send followed items down and drags reorder them through onItemMove, while taps on
 * unfollowed items add them to the followed list in any mode. A move is animated by a bitmap copy
 * flying across the decor view, but only when its target view is on screen.
 */
package cn.ralvitor.ecalendar.tools.tag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.MenuItem;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.tag.helper.ItemDragStateListener;
import cn.ralvitor.ecalendar.tools.tag.helper.ItemMoveListener;
import cn.lannenia.story.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class ChannelManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		ItemMoveListener {

	/**
	 * getItemViewType compares this header value directly with the adapter position, so the
	 * followed header must stay at position 0.
	 */
	public static final int TYPE_FOLLOW_HEADER = 0;

	public static final int TYPE_FOLLOW_ITEM = 1;

	public static final int TYPE_UNFOLLOW_HEADER = 2;

	public static final int TYPE_UNFOLLOW_ITEM = 3;

	/**
	 * Used in onItemMove as the offset between an adapter position and a followedChannels index,
	 * because the followed header takes position 0.
	 */
	private static final int FOLLOW_ITEM_VIEW_TYPE = 1;

	private static final int UNFOLLOW_HEADER_VIEW_TYPE = 2;

	/**
	 * Length of the fly animation in milliseconds.
	 */
	private static final long ANIMATION_DURATION = 360;
	/** 是否是编辑模式 */
	private boolean isEditMode;

	private LocationHelper themeManager;
	/** 布局导入 */
	private LayoutInflater inflater;
	/** 已关注的频道 */
	private List<MenuItem> followedChannels;
	/** 未关注的频道 */
	private List<MenuItem> unfollowedChannels;
	/** recycle View 使用ItemTouchHelper类 */
	private ItemTouchHelper itemTouchHelper;
	/** 频道变化的回调 */
	private OnChannelChangeListener channelActionListener;

	private OnItemClickListener itemClickListener;

	private RecyclerView recyclerView;

	private Activity activity;

	/**
	 * Id of the channel drawn highlighted (white text on a rounded background) in the followed
	 * section.
	 */
	private int currentChannelId;

	public ChannelManageAdapter(Activity activity, ItemTouchHelper itemTouchHelper,
								List<MenuItem> followedChannels, List<MenuItem> unfollowedChannels, int currentChannelId) {
		this.activity = activity;
		// The activity must implement OnChannelChangeListener; otherwise this cast throws
		// ClassCastException.
		channelActionListener = (OnChannelChangeListener) activity;
		inflater = LayoutInflater.from(activity);
		this.itemTouchHelper = itemTouchHelper;
		// Only the list references are stored, so every add or remove below also changes the
		// caller's lists.
		this.followedChannels = followedChannels;
		this.unfollowedChannels = unfollowedChannels;
		this.currentChannelId = currentChannelId;
		themeManager = LocationHelper.getInstance(activity);
	}

	/**
	 * Must be called before dragging can work: a long press starts a drag only when the item's
	 * parent is this RecyclerView, and a null value never matches.
	 */
	public void setRecyclerView(RecyclerView mRecyclerView) {
		recyclerView = mRecyclerView;
	}

	@Override
	public int getItemViewType(int pos) {
		// Example with 5 followed items: 0 is the followed header, 1–5 are followed items, 6 is
		// the unfollowed header and 7 onward are unfollowed items.
		if (pos == TYPE_FOLLOW_HEADER) {
			return TYPE_FOLLOW_HEADER;
		} else if (pos == followedChannels.size() + 1) {
			return TYPE_UNFOLLOW_HEADER;
		} else if (pos > 0 && pos < (followedChannels.size() + 1)) {
			return TYPE_FOLLOW_ITEM;
		} else {
			return TYPE_UNFOLLOW_ITEM;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view = null;
		switch (viewType) {
			case TYPE_FOLLOW_HEADER: {
				view = inflater.inflate(R.layout.item_channel_follow_header, parent, false);
				final FollowHeaderHolder headerHolder = new FollowHeaderHolder(view);
				holder = headerHolder;
				// The text is flipped here as well as in onBindViewHolder, because toggling the
				// mode does not rebind the header.
				headerHolder.editText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!isEditMode) {
							enterEditMode((RecyclerView) parent);
							headerHolder.editText.setText(R.string.finish);
						} else {
							exitEditMode((RecyclerView) parent);
							headerHolder.editText.setText(R.string.btn_edit);
						}
					}
				});
				break;
			}
			case TYPE_FOLLOW_ITEM: {
				view = inflater.inflate(R.layout.item_channel_follow, parent, false);
				final FollowItemHolder itemHolder = new FollowItemHolder(view);
				holder = itemHolder;
				itemHolder.titleText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int pos = itemHolder.getAdapterPosition();
						if (isEditMode) {
							//编辑模式下先判断该频道能否移除
							MenuItem menuItem = followedChannels.get(pos - 1);
							// Items with dragState 0 and the ids 56 and 57 can't leave the
							// followed list, so the tap is ignored.
							if (menuItem.dragState == 0 || menuItem.id == 56 || menuItem.id == 57) {
								return;
							}
							//说明这个是可以编辑的，点击之后应该移动到未关注的栏目中
							RecyclerView category = (RecyclerView) parent;
							// The target is the first unfollowed item at position F+2. The fly
							// animation runs only when that view is attached; otherwise the item
							// just moves.
							final View lastChild = category.getLayoutManager().findViewByPosition(
									followedChannels.size() + 2);
							final View v = category.getLayoutManager().findViewByPosition(
									pos);

							if (category.indexOfChild(lastChild) >= 0) {
								float x;
								float y;
								int visibleLastPosition = followedChannels.size() + 2;

								int columnNum = ((GridLayoutManager) category.getLayoutManager()).getSpanCount();

								// When F-1 is a multiple of the span, removing this item empties
								// the last followed row, so the section below moves up a row. The
								// target is then read from position F+1, the unfollowed header.
								// Example: span 4 and F=5 give (5-1)%4 == 0.
								if ((followedChannels.size() - 1) % columnNum == 0) {
									View currLast = category.getLayoutManager()
											.findViewByPosition(visibleLastPosition - 1);
									x = currLast.getLeft();
									y = currLast.getTop();
								} else {
									x = lastChild.getLeft();
									y = lastChild.getTop();
								}
								// The move happens before the animation starts. v is still the
								// clicked item's view, which the animation hides until it ends.
								moveToFollowed(itemHolder);
								animateFlyToPosition(category, v, x, y);
							} else {
								moveToFollowed(itemHolder);
							}
						} else {
							if (itemClickListener != null) {
								// pos - 1 turns the adapter position into the index in
								// followedChannels.
								itemClickListener.onItemClick(view, pos - 1);
							}
						}
					}
				});
				itemHolder.titleText.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						if (!isEditMode) {
							RecyclerView category = (RecyclerView) parent;
							enterEditMode(category);

							// The header text is changed here only if the first attached child
							// really is position 0; a header scrolled off screen is updated in
							// onBindViewHolder when it is next bound.
							View headerView = category.getChildAt(0);
							if (headerView == category.getLayoutManager().findViewByPosition(0)) {
								TextView editText = headerView.findViewById(R.id.tv_edit);
								editText.setText(R.string.finish);
							}
						}
						if (itemHolder.itemView.getParent() == recyclerView) {
							itemTouchHelper.startDrag(itemHolder);
						}
						return true;
					}
				});
				final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						if (isEditMode) {
							// In edit mode any scroll gesture on the title starts an
							// ItemTouchHelper drag, so the finger can drag without a long press.
							itemTouchHelper.startDrag(itemHolder);
							return true;
						}
						return super.onScroll(e1, e2, distanceX, distanceY);
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Same removal steps as the click listener above. This path is used in
						// edit mode, where the touch listener sends events to the detector.
						if (isEditMode) {
							int pos = itemHolder.getAdapterPosition();
							MenuItem menuItem = followedChannels.get(pos - 1);
							if (menuItem.dragState == 0 || menuItem.id == 56 || menuItem.id == 57) {
								return super.onSingleTapUp(e);
							}
							//说明这个是可以编辑的，点击之后应该移动到未关注的栏目中
							RecyclerView category = (RecyclerView) parent;
							final View lastChild = category.getLayoutManager().findViewByPosition(
									followedChannels.size() + 2);
							final View v = category.getLayoutManager().findViewByPosition(
									pos);

							if (category.indexOfChild(lastChild) >= 0) {
								float x;
								float y;
								int visibleLastPosition = followedChannels.size() + 2;

								int columnNum = ((GridLayoutManager) category.getLayoutManager()).getSpanCount();

								if ((followedChannels.size() - 1) % columnNum == 0) {
									View currLast = category.getLayoutManager()
											.findViewByPosition(visibleLastPosition - 1);
									x = currLast.getLeft();
									y = currLast.getTop();
								} else {
									x = lastChild.getLeft();
									y = lastChild.getTop();
								}
								moveToFollowed(itemHolder);
								animateFlyToPosition(category, v, x, y);
							} else {
								moveToFollowed(itemHolder);
							}
							return true;
						}
						return super.onSingleTapUp(e);
					}
				});
				//如果是编辑模式就可以滑动
				itemHolder.titleText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (isEditMode) {
							// Outside edit mode it returns false, so the normal click and
							// long-click listeners get the event.
							return detector.onTouchEvent(motionEvent);
						}
						return false;
					}
				});
				break;
			}
			case TYPE_UNFOLLOW_HEADER: {
				view = inflater.inflate(R.layout.item_channel_unfollow_header, parent, false);
				holder = new RecyclerView.ViewHolder(view) {
				};
				break;
			}
			case TYPE_UNFOLLOW_ITEM: {
				view = inflater.inflate(R.layout.item_channel_unfollow, parent, false);
				final UnfollowItemHolder itemHolder = new UnfollowItemHolder(view);
				holder = itemHolder;
				itemHolder.titleText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						RecyclerView category = (RecyclerView) parent;
						RecyclerView.LayoutManager layoutManager = category.getLayoutManager();
						//获取点击的view
						final View v = layoutManager.findViewByPosition(
								itemHolder.getAdapterPosition());
						float x;
						float y;
						//已关注频道的最后一个View
						final View child = layoutManager.findViewByPosition(followedChannels.size() - 1 + 1);
						if (category.indexOfChild(child) >= 0) {
							//如果最后的View可见
							x = child.getLeft();
							y = child.getTop();

							int visibleLastPosition = followedChannels.size() - 1 + 2;
							int columnNum = ((GridLayoutManager) layoutManager).getSpanCount();

							// If F is a multiple of the span, the last followed row is full and
							// the new item starts a new row. The target is then taken from
							// position F+1, the view below the last followed item. Example: span 4
							// and F=8 give 8 % 4 == 0.
							if ((visibleLastPosition - 1) % columnNum == 0) {
								//在一行的最后一个位置上
								View currLast = layoutManager.findViewByPosition(visibleLastPosition);
								x = currLast.getLeft();
								y = currLast.getTop();
							} else {

								// Otherwise the new item goes just right of the current last
								// followed item, in the same row.
								x = child.getLeft() + child.getWidth();

								GridLayoutManager glayoutManager = (GridLayoutManager) layoutManager;
								// Extra y correction applies only when the grid is scrolled to its
								// very end.
								if (glayoutManager.findLastVisibleItemPosition() == (getItemCount() - 1)) {
									// This is (U-1) % span, where U is the unfollowed count. It is
									// 0 when the last unfollowed row holds only one item, so the
									// move removes that row and the grid shortens by a row.
									int lastRowCount = (getItemCount() - 1 - followedChannels.size() - 2) % columnNum;
									if (lastRowCount == 0) {
										if (glayoutManager.findFirstVisibleItemPosition() == 0) {
											//如果是第一个itemView可见
											if (glayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
												//说明第一行是可以完整显示的
											} else {
												//说明有一个条目只是显示了一部分
												int canMove = -category.getChildAt(0).getTop();
												// The first row is only partly visible. y is shifted
												// by how far that row is cut off above the top
												// padding.
												int scrollUp = canMove - category.getPaddingTop();
												y += scrollUp;
											}
										} else {
											// The first row is scrolled out of view, so y is
											// shifted down by one item height.
											y += child.getHeight();
										}
									}
								} else {
									System.out.println("current--No");
								}
							}
							moveToUnfollowed(itemHolder);
							animateFlyToPosition(category, v, x, y);
						} else {
							moveToUnfollowed(itemHolder);
						}
					}
				});
				break;
			}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FollowItemHolder) {
			FollowItemHolder h = (FollowItemHolder) holder;
			int pos = position - 1;
			// Guards against a stale position when a bind runs while the lists are changing.
			if (pos < 0 || pos >= followedChannels.size()) {
				return;
			}
			MenuItem menuItem = followedChannels.get(pos);

			setChannelText(h.titleText, menuItem.name);
			// Unlike enterEditMode, this check does not test dragState; it hides the icon only for
			// ids 56 and 57.
			if (isEditMode && menuItem.id != 56 && menuItem.id != 57) {
				h.editIcon.setVisibility(View.VISIBLE);
			} else {
				h.editIcon.setVisibility(View.INVISIBLE);
			}
			if (menuItem.id == currentChannelId) {
				h.titleText.setTextColor(activity.getResources().getColor(R.color.white));
				CommonUtils.setRoundedTextBackground(h.titleText, CommonUtils.dpToPx(activity, 20));
			} else {
				h.titleText.setTextColor(activity.getResources().getColor(R.color.gray5));
				h.titleText.setBackgroundResource(R.drawable.shape_solid_f6f8fa_r30);
			}

		} else if (holder instanceof UnfollowItemHolder) {
			// Unfollowed index = position - F - 2. Example: F=5, so position 7 maps to index 0.
			int pos = position - followedChannels.size() - 2;
			if (pos < 0 || pos >= unfollowedChannels.size()) {
				return;
			}
			MenuItem menuItem = unfollowedChannels.get(pos);
			setChannelText(((UnfollowItemHolder) holder).titleText, menuItem.name);
		} else if (holder instanceof FollowHeaderHolder) {
			FollowHeaderHolder headerHolder = (FollowHeaderHolder) holder;
			if (isEditMode) {
				headerHolder.editText.setText(R.string.finish);
			} else {
				headerHolder.editText.setText(R.string.btn_edit);
			}
		}
	}

	private void setChannelText(TextView tv, String name) {
		if (name == null || tv == null) {
			return;
		}
		tv.setText(name);
		// Longer names get smaller text. Example: a 4-character name is over 3 but not over 5, so
		// it gets channel_small_size.
		if (name.length() > 5) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.channel_smaller_size));
		} else if (name.length() > 3) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.channel_small_size));
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.channel_normal_size));
		}
	}

	@Override
	public int getItemCount() {
		// 两类频道的数量加上两个头部
		return followedChannels.size() + unfollowedChannels.size() + 2;
	}

	/**
	 * 以按下的位置为原点，移动到相应的位置
	 *
	 * @param startPosition 起始点
	 * @param toPosition    移动的点
	 */
	private void animateFlyToPosition(final RecyclerView itemContainer,
									  View startPosition, float toPosition, float toPosition1) {
		// The copy lives in the window's decor view, so it can fly over the RecyclerView without
		// being clipped by it.
		final ViewGroup decorView = (ViewGroup) activity.getWindow()
				.getDecorView();

		final ImageView moveView = createDragImage(decorView, itemContainer, startPosition);

		//设置位移动画
		ObjectAnimator deltaX = ObjectAnimator.ofFloat(moveView, "translationX", 0f, toPosition - startPosition.getLeft());
		ObjectAnimator deltaY = ObjectAnimator.ofFloat(moveView, "translationY", 0f, toPosition1 - startPosition.getTop());
		//加入动画集合

		final View target = startPosition;
		AnimatorSet animationSet = new AnimatorSet();
		animationSet.playTogether(deltaX, deltaY);
		animationSet.setDuration(ANIMATION_DURATION);
		animationSet.start();
		//动画执行前与执行后要做的监听事件
		startPosition.setVisibility(View.INVISIBLE);
		animationSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				decorView.removeView(moveView);
				if (target.getVisibility() == View.INVISIBLE) {
					target.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

		});

	}

	//从已关注的频道移到未关注的频道中去
	private void moveToFollowed(FollowItemHolder holder) {
		try {
			// Moves a followed item to the top of the unfollowed list. Positions outside the
			// followed range are ignored.
			int pos = holder.getAdapterPosition();
			int realPos = pos - 1;
			if (realPos > followedChannels.size() - 1 || realPos < 0) {
				return;
			}
			MenuItem cate = followedChannels.get(realPos);
			followedChannels.remove(realPos);
			unfollowedChannels.add(0, cate);
			// After the removal followedChannels.size()+2 equals the old F+1, the first unfollowed
			// slot once the header has moved up. Example: F=5 and pos 3 give a move to position 6.
			notifyItemMoved(pos, followedChannels.size() + 2);
			if (this.channelActionListener != null) {
				this.channelActionListener.onChannelRemoved(cate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//从未关注的频道移到已关注的频道中去
	private void moveToUnfollowed(UnfollowItemHolder holder) {
		try {
			int postion = holder.getAdapterPosition();
			// Moves an unfollowed item into the followed list. A position outside the unfollowed
			// range is ignored.
			int realPos = postion - followedChannels.size() - 2;
			if (realPos > unfollowedChannels.size() - 1 || realPos < 0) {
				return;
			}
			MenuItem cate = unfollowedChannels.get(realPos);
			unfollowedChannels.remove(realPos);

			// The id 32 item is put first (position 1); every other item is appended after the
			// last followed item.
			if (cate.id == 32) {
				followedChannels.add(0, cate);
				notifyItemMoved(postion, 1);
			} else {
				followedChannels.add(cate);
				// After the append, size()-1+1 is the new last followed position. Example: with
				// F=5 before, the item lands at position 6.
				notifyItemMoved(postion, followedChannels.size() - 1 + 1);
			}
			if (this.channelActionListener != null) {
				this.channelActionListener.onChannelAdded(cate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ImageView createDragImage(ViewGroup decorView, RecyclerView itemContainer, View view) {
		// The cache is rebuilt so the snapshot matches the view's current state.
		// Bitmap.createBitmap copies it because the cache is dropped two lines later.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		ImageView iv = new ImageView(itemContainer.getContext());
		Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
		iv.setImageBitmap(bm);
		view.setDrawingCacheEnabled(false);

		int[] startLocation = new int[2];
		view.getLocationOnScreen(startLocation);

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		fl.gravity = Gravity.TOP | Gravity.LEFT;
		// With top-left gravity, margins set to the view's screen location put the copy exactly
		// over the original, assuming the decor view starts at the screen origin.
		fl.setMargins(startLocation[0], startLocation[1], 0, 0);

		decorView.addView(iv, fl);
		return iv;
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		try {
			// Positions outside the followed list make get throw IndexOutOfBoundsException. The
			// catch below swallows it, so drags onto headers or unfollowed items do nothing.
			MenuItem fromItem = followedChannels.get(fromPosition - FOLLOW_ITEM_VIEW_TYPE);
			MenuItem toItem = followedChannels.get(toPosition - FOLLOW_ITEM_VIEW_TYPE);
			if (fromItem.dragState == 0 || toItem.dragState == 0) {
				//  如果选择的是不能移动的item直接返回
				return;
			}
			// The id 32 item is pinned. Nothing may be dragged onto its slot, and it can't be
			// dragged itself.
			if (fromItem.id == 32 || toItem.id == 32) {
				return;
			}
			MenuItem cate = followedChannels.get(fromPosition - FOLLOW_ITEM_VIEW_TYPE);
			// Example: from 2 to 4 removes index 1 and inserts it at index 3. This is the same
			// reorder RecyclerView shows for the adapter move.
			followedChannels.remove(fromPosition - 1);
			followedChannels.add(toPosition - 1, cate);
			notifyItemMoved(fromPosition, toPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only attached children are updated. Views bound later pick up isEditMode in
	 * onBindViewHolder.
	 */
	private void enterEditMode(RecyclerView category) {
		try {
			isEditMode = true;
			int len = category.getChildCount();
			int pos;
			for (int i = 0; i < len; ++i) {
				MenuItem cate = null;
				// Child index i is treated as adapter position i, so child i maps to followed
				// index i-1. Children without an img_edit view are skipped.
				pos = i - 1;
				if (pos >= 0 && pos < followedChannels.size()) {
					cate = followedChannels.get(i - 1);
				}
				View view = category.getChildAt(i);
				ImageView iv = view.findViewById(R.id.img_edit);
				if (iv != null && cate != null) {
					if (cate.dragState == 0 || cate.id == 56 || cate.id == 57) {
						iv.setVisibility(View.INVISIBLE);
					} else {
						iv.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void exitEditMode(RecyclerView category) {
		isEditMode = false;
		// The listener is told before the icons are hidden. Leaving edit mode is the point where
		// the activity learns that editing is done.
		if (channelActionListener != null) {
			this.channelActionListener.onEditFinished();
		}
		int len = category.getChildCount();
		for (int i = 0; i < len; ++i) {
			View view = category.getChildAt(i);
			ImageView iv = view.findViewById(R.id.img_edit);
			if (iv != null) {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	class FollowItemHolder extends RecyclerView.ViewHolder implements
			ItemDragStateListener {

		private TextView titleText;
		private ImageView editIcon;

		public FollowItemHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(R.id.tv_title);
			editIcon = itemView.findViewById(R.id.img_edit);
		}

		@Override
		public void onItemSelected() {

		}

		@Override
		public void onItemCleared() {

		}
	}

	class FollowHeaderHolder extends RecyclerView.ViewHolder {

		private LinearLayout editLayout;
		private TextView editText;

		public FollowHeaderHolder(View itemView) {
			super(itemView);
			editLayout = itemView.findViewById(R.id.ll_edit);
			editText = itemView.findViewById(R.id.tv_edit);
		}
	}

	class UnfollowItemHolder extends RecyclerView.ViewHolder {

		private TextView titleText;

		public UnfollowItemHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(R.id.tv_title);
			titleText.setTextColor(activity.getResources().getColor(R.color.gray5));
			titleText.setBackgroundResource(R.drawable.shape_solid_f6f8fa_r30);
		}
	}

	interface OnItemClickListener {

		void onItemClick(View view, int pos);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Implemented by the activity given to the constructor. onChannelRemoved and onChannelAdded
	 * fire after the lists have changed.
	 */
	public interface OnChannelChangeListener {

		void onChannelRemoved(MenuItem cate);

		void onChannelAdded(MenuItem cate);

		void onEditFinished();
	}

}
