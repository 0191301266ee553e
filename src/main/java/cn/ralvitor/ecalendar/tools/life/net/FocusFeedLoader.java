/*
 * Fetches the signed attention feed, turns its JSON body into a typed item list, and merges that
 * list into the caller-owned LifeFocusListBean given at construction. loadFeeds sends the request,
 * parseFocusList converts the response, and the success or error handler picks a result code.
 * dispatchResult then uses that code to replace the shared list, append to it, or only notify the
 * listener. A zero timestamp marks a first page: its first timeline is compared with the cached
 * one to decide whether the new-content flag and callback fire, and the raw body replaces the
 * cache. setListener must be called before loading, because dispatchResult calls the listener
 * directly.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.LifeEntryBean;
import cn.ralvitor.ecalendar.bean.gson.FishActivityItemBean;
import cn.ralvitor.ecalendar.bean.net.FocusRecommendThemeWrapper;
import cn.ralvitor.ecalendar.bean.net.LifeFocusListBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.StringCallback;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.LifeFocusPage;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusFeedLoader extends RequestCollector {
	/**
	 * Notified during a first-page load when the new-content flag ends up set.
	 */
	public interface FocusFeedListener {
		void onNewContent();
	}

	private Context context;
	/**
	 * Receives onStart, onSuccess and onError; loadFeeds checks it for null only before onStart.
	 */
	private FullListener listener = null;
	/**
	 * Owned by the caller and changed in place by dispatchResult, so the caller reads results
	 * through this same object.
	 */
	private LifeFocusListBean focusList;
	private FocusFeedListener callback;

	public FocusFeedLoader(Context context, LifeFocusListBean focusList) {
		this.context = context;
		this.focusList = focusList;
	}

	public void setListener(FullListener listener) {
		this.listener = listener;
	}

	public void setCallback(FocusFeedListener callback) {
		this.callback = callback;
	}

	/**
	 * Builds a fresh bean from the body; update_count, timelines and data are filled only when
	 * status is 1000. A JSON error stops the loop, but items collected before it are still
	 * returned, so a partly broken body gives a partial list instead of an exception.
	 */
	public LifeFocusListBean parseFocusList(String result){
		LifeFocusListBean json2Bean = new LifeFocusListBean();
		List<Object> dataList = new ArrayList<Object>();
		try {
			JSONObject rootJs = new JSONObject(result);
			// optInt gives 0 when status is missing, so such a body falls into the generic error
			// branch of loadFeeds.
			json2Bean.status = rootJs.optInt("status");

			if (json2Bean.status == 1000) {
				json2Bean.update_count = rootJs.optInt("update_count");
				JSONObject dataObject = rootJs.optJSONObject("data");
				if (dataObject != null) {
					JSONArray listArray = dataObject.optJSONArray("list");
					if (listArray != null) {
						// Entries are routed by type: POST and THEME match case-insensitively,
						// RECOMMEND only exactly, and any other type is skipped.
						for (int i = 0; i < listArray.length(); i++) {
							JSONObject object = listArray.getJSONObject(i);
							String type = object.optString("type");
							if ("POST".equalsIgnoreCase(type)) {
								JSONObject post = object.optJSONObject("post");
								if (post != null) {
									LifeEntryBean poEntryBean = new LifeEntryBean();
									String typeInfo = post.optString("type", "");
									// The first sdk_type element goes into sdkType and the rest
									// are joined with commas; for example ["a","b","c"] gives
									// sdkType "a" and otherSdkTypes "b,c".
									if (post.has("sdk_type")) {
										poEntryBean.otherSdkTypes = "";

										JSONArray sdkArray = post.optJSONArray("sdk_type");
										if (sdkArray != null) {
											for (int a = 0; a < sdkArray.length(); a++) {
												if (a == 0) {
													poEntryBean.sdkType = sdkArray.optString(a, "");
												} else {
													poEntryBean.otherSdkTypes += sdkArray.optString(a, "");
													if (a != sdkArray.length() - 1)
														poEntryBean.otherSdkTypes += ",";
												}
											}
										}
									}
									// This post type keeps only id and callbackData; lifePost
									// stays null, so the wrapper bean itself is added below.
									if (typeInfo.equals("GUANGDIANTONG")) {
										poEntryBean.id = post.optInt("id", 0);
										poEntryBean.callbackData = post.optString("callbackData", "");
									} else if (typeInfo.equals("CIRCLE_FIND_ACTIVE")) {
										// 渔趣圈 -- 活动
										if (post != null) {
											String strAcBean = post.toString();
											try {
												// A parsed activity with a link is added as is, and
												// continue skips the generic add below. Without a
												// link, or when Gson fails, control falls through
												// and the empty wrapper bean is added instead.
												FishActivityItemBean fishActivityItemBean = JsonUtils.getGson().fromJson(strAcBean, FishActivityItemBean.class);
												if (fishActivityItemBean != null && !TextUtils.isEmpty(fishActivityItemBean.link)) {
													dataList.add(fishActivityItemBean);
													continue;
												}
											} catch (Exception e) {
												MLog.e(e.toString());
											}
										}
									} else {
										// Every other post type becomes a LifePost; one that
										// cannot be parsed is dropped.
										poEntryBean.lifePost = LifePost.json2Bean(post);
										if (poEntryBean.lifePost == null) {
											continue;
										} else {
											// last_timeline is overwritten by each item, so after
											// the loop it holds the last item's value, while
											// first_timeline keeps the first non-zero one.
											// Timelines 0, 500, 300 give first 500 and last 300.
											json2Bean.last_timeline = poEntryBean.lifePost.last_timeline;
											if (poEntryBean.lifePost.last_timeline != 0 && json2Bean.first_timeline == 0) {
												json2Bean.first_timeline = poEntryBean.lifePost.last_timeline;
											}
										}
									}

									// Adds the LifePost when one was built, else the wrapper bean.
									if (poEntryBean.lifePost == null) {
										dataList.add(poEntryBean);
									} else {
										dataList.add(poEntryBean.lifePost);
									}
								}
							} else if ("THEME".equalsIgnoreCase(type)) {
								JSONObject theme = object.optJSONObject("theme");
								if (theme != null) {
									CycleItemBean item = new CycleItemBean();
									item.json2Bean(theme);
									// Create and update times are read from the list entry, not
									// from the nested theme object.
									item.create_time = object.optLong("create_time");
									item.update_time = object.optLong("update_time");
									dataList.add(item);
									// Themes feed the same first and last timeline tracking as
									// posts, using create_time.
									json2Bean.last_timeline = item.create_time;
									if (item.create_time != 0 && json2Bean.first_timeline == 0) {
										json2Bean.first_timeline = item.create_time;
									}
								}
							} else if (type.equals("RECOMMEND")) {
								// The whole list entry, not a nested field, is parsed as the
								// recommend wrapper.
								JSONObject recommend = object;
								if (recommend != null) {
									String recommendStr = recommend.toString();
									try {
										FocusRecommendThemeWrapper recommendThemeWrapper = JsonUtils.getGson().fromJson(recommendStr,
												FocusRecommendThemeWrapper.class);
										if (recommendThemeWrapper != null && recommendThemeWrapper.recommend != null
												&& recommendThemeWrapper.recommend.circle_dto_list != null
												&& recommendThemeWrapper.recommend.circle_dto_list.size() > 0) {
											// 推荐列表中去掉 id 为 27 的圈子
											final int healthId = 27;
											int size = recommendThemeWrapper.recommend.circle_dto_list.size();
											int pos = -1;
											for (int j = 0; j < size; j++) {
												// Ids are compared as strings, so the match works
												// whatever type id has; only the first matching
												// circle is removed.
												if (String.valueOf(healthId).equalsIgnoreCase(String.valueOf(recommendThemeWrapper.recommend.circle_dto_list.get(j).id))) {
													pos = j;
													break;
												}
											}
											if (pos >= 0)
												recommendThemeWrapper.recommend.circle_dto_list.remove(pos);

											// The non-empty check ran before the removal, so a
											// wrapper whose only circle was removed is still added
											// with an empty list.
											dataList.add(recommendThemeWrapper);
										}
									} catch (Exception e) {
										MLog.e(e.toString());
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also runs after an exception, which keeps the items parsed before the failure.
		json2Bean.data.addAll(dataList);
		return json2Bean;
	}

	/**
	 * Timestamp 0 requests the first page; any positive value asks for the next page but sends
	 * focusList.last_timeline, not the argument. isLoadmore only affects which error code a
	 * failure maps to.
	 */
	public void loadFeeds(final Context context, final long timestamp, final boolean isLoadmore) {
		if (listener != null) {
			listener.onStart();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if (timestamp > 0) {
			params.put(resultKey_timstamp, "" + focusList.last_timeline);
		}
		MLog.d("request timeStamp=" + timestamp);
		CommonParams.addCommonParams(ApplicationManager.instance, params);
		// The signature covers every parameter put so far, so it has to be the last entry added.
		params.put("app_sign", CommonUtils.signParamsMap(params));
		NetRequestHelper.getString(requestTag, context, "https://client.example/lizhi/api/attention/feeds/v2?", params, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				LifeFocusListBean tempFocusList = parseFocusList(result);
				if (tempFocusList.status == 1000) {
					if (timestamp == 0) {
						long localTime = 0;
						HistoryCacheManager manager = HistoryCacheManager.getInstance(context);
						Cursor c = manager.queryHistory(LifeFocusPage.focusKey);
						if (c != null) {
							if(c.moveToFirst()) {
								// Column 3 of the first cached row is taken as the stored time;
								// with no cursor or no row it stays 0.
								localTime =  c.getLong(3);
							}
							c.close();
						}

						// Fires when the flag is already set or the new first timeline differs
						// from the stored one; stored 500 with new 500 and flag unset fires
						// nothing, while new 600 sets the flag and calls back.
						if(AppPreferences.getInstance(context).isLifeFocusRedPointShown() || localTime != tempFocusList.first_timeline){
							AppPreferences.getInstance(context).setLifeFocusRedPointShowStatus(true);
							if(callback != null){
								callback.onNewContent();
							}
						}

						// The cache is overwritten only after the comparison, so the next
						// first-page load compares against this response.
						manager.saveHistory(LifeFocusPage.focusKey, result, tempFocusList.first_timeline);
						if (tempFocusList.data.size() > 0) {
							dispatchResult(FOCUS_LOAD_FIRST, tempFocusList);
						} else {
							dispatchResult(FOCUS_LOAD_NODATA, tempFocusList);
						}
					} else {
						if (tempFocusList.data.size() > 0) {
							dispatchResult(FOCUS_LOAD_MORE, tempFocusList);
						} else {
							dispatchResult(FOCUS_LOAD_NEXTPAGE_NODATA, tempFocusList);
						}
					}
				} else if (tempFocusList.status == 1020) {
					// Status 1020 leaves the parsed data empty; a first page reports it as no
					// data, a later page as a load-more error.
					if (timestamp == 0) {
						dispatchResult(FOCUS_LOAD_NODATA, tempFocusList);
					} else {
						dispatchResult(FOCUS_LOAD_MORE_ERROR, tempFocusList);
					}
				} else {
					// Any other status, including 0 from an unparsable body; isLoadmore takes
					// precedence over the timestamp when choosing the error code.
					if (isLoadmore) {
						dispatchResult(FOCUS_LOAD_ERROR_ITEM, tempFocusList);
					} else {
						if (timestamp == 0) {
							dispatchResult(FOCUS_LOAD_ERROR, tempFocusList);
						} else {
							dispatchResult(FOCUS_LOAD_MORE_ERROR, tempFocusList);
						}
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				// Network failures map to the same codes as a bad status, but with no list.
				if (isLoadmore) {
					dispatchResult(FOCUS_LOAD_ERROR_ITEM, null);
				} else {
					if (timestamp == 0) {
						dispatchResult(FOCUS_LOAD_ERROR, null);
					} else {
						dispatchResult(FOCUS_LOAD_MORE_ERROR, null);
					}
				}

			}

			@Override
			public void onCache(String data) {

			}
		});
	}

	/**
	 * Applies a result code to the shared list and notifies the listener: first-page and no-data
	 * codes clear the list, load-more appends, and error codes only call onError(null). tempList
	 * is read only by the success codes, which loadFeeds always dispatches with a parsed list.
	 */
	private void dispatchResult(int i, LifeFocusListBean tempList) {
		switch (i) {
			case FOCUS_ALL_NOT:
				listener.onStart();
				break;
			case FOCUS_LOAD_FIRST:
				// A first page replaces items, status, last_timeline and update_count;
				// first_timeline is not copied.
				focusList.data.clear();
				focusList.status = tempList.status;
				focusList.last_timeline = tempList.last_timeline;
				focusList.update_count = tempList.update_count;
				focusList.data.addAll(tempList.data);
				listener.onSuccess(tempList);
				break;
			case FOCUS_LOAD_MORE:
				focusList.status = tempList.status;
				focusList.last_timeline = tempList.last_timeline;
				// A further page appends to the existing items and leaves update_count as it was.
				focusList.data.addAll(tempList.data);
				listener.onSuccess(tempList);
				break;
			case FOCUS_LOAD_ERROR:
				listener.onError(null);
				break;
			case FOCUS_LOAD_MORE_ERROR:
				listener.onError(null);
				break;
			case FOCUS_LOAD_NODATA:
				// Clears the items but keeps the previous status and last_timeline.
				focusList.data.clear();
				focusList.update_count = tempList.update_count;
				listener.onSuccess(tempList);
				break;
			case FOCUS_LOAD_NEXTPAGE_NODATA:
				listener.onSuccess(tempList);
				break;
			case FOCUS_LOAD_ERROR_ITEM:
				listener.onError(null);
				break;
			case FOCUS_NEED_LOGIN:
				listener.onError(null);
				break;
		}
	}


	/**
	 * Result codes passed from the request handlers to dispatchResult.
	 */
	public final static int FOCUS_LOAD_FIRST = 1;//初始显示;

	public final static int FOCUS_LOAD_MORE = 2;//加载分页数据显示

	public final static int FOCUS_LOAD_ERROR = 3;//初始加载失败

	public final static int FOCUS_LOAD_MORE_ERROR = 4;//加载分页失败

	public final static int FOCUS_LOAD_NODATA = 5;//无数据

	public final static int FOCUS_LOAD_NEXTPAGE_NODATA = 6;//没有更多了

	public final static int FOCUS_LOAD_ERROR_ITEM = 7;//可恢复的错误数据

	public final static int FOCUS_NEED_LOGIN = 8;//需要登录

	public static final int FOCUS_ALL_NOT = 0;

	private  static final String resultKey_timstamp = "timestamp";//请求参数key

}
