/*
 * A three-wheel picker for province, prefecture city and district. init inflates the layout and
 * fills the wheels from the LocationHelper cache, or else fetches the list behind a loading view
 * that offers a retry. bindWheelAdapters chains the wheels: a province change rebuilds the city
 * and district adapters, and a city change rebuilds the district adapter. getSelectCity reads the
 * three positions back into one shared SelectedCity, and setCurrentCity finds positions for a
 * given selection by key, trying district, then prefecture, then province.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.City;
import cn.ralvitor.ecalendar.bean.gson.City.District;
import cn.ralvitor.ecalendar.bean.gson.City.PrefectureCity;
import cn.ralvitor.ecalendar.bean.gson.SelectedCity;
import cn.ralvitor.ecalendar.tools.wheel2.ListWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel2.WheelItemStyle;
import cn.ralvitor.ecalendar.tools.wheel2.WheelView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/** 选择城市的View */
public class SelectCityView extends FrameLayout {

  private WheelView provinceWheel;
  private WheelView cityWheel;
  private WheelView districtWheel;
  private static final int VISIBLE_ITEM_COUNT = 5;

  private LinearLayout wheelLayout;
  private LoadingView loadingView;

  /**
   * Backing list for the province wheel; the listeners index into it by wheel position, so its
   * order must match the adapter built from it.
   */
  private List<City> cities = new ArrayList<>(); // 所有的城市
  /**
   * A single instance that every getSelectCity call mutates and returns, so callers holding an
   * earlier result see later changes.
   */
  private SelectedCity selectedCity = new SelectedCity();

  public SelectCityView(@NonNull Context context) {
    super(context);
    init();
  }

  public SelectCityView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SelectCityView(
      @NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SelectCityView(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_select_city, this);
    // The wheel views must be found before either branch, since bindWheelAdapters and showLoading
    // both use them.
    findWheelViews();
    List<City> cachedCities = LocationHelper.getInstance(getContext()).getCachedCities();
    // An empty cache is treated the same as no cache and triggers a fetch.
    if (cachedCities != null && cachedCities.size() > 0) {
      cities.clear();
      cities.addAll(cachedCities);
      bindWheelAdapters();
    } else {
      getCityList();
    }
  }

  /** 获取轮盘View */
  private void findWheelViews() {
    wheelLayout = findViewById(R.id.wheel_layout);
    provinceWheel = findViewById(R.id.wheel1);
    cityWheel = findViewById(R.id.wheel2);
    districtWheel = findViewById(R.id.wheel3);
  }

  // 绑定数据
  private void bindWheelAdapters() {
    // Requires a non-empty cities list whose first province has at least one prefecture; the
    // initial city and district wheels show province 0, prefecture 0.
    provinceWheel.setAdapter(new CityWheelAdapter<>(getContext(), cities, city -> city.prov_name));
    List<PrefectureCity> prefectureList = cities.get(0).prefecture_cities;
    cityWheel.setAdapter(
        new CityWheelAdapter<>(getContext(), prefectureList, city -> city.prefecture_name));
    List<District> districtList = prefectureList.get(0).districts;
    districtWheel.setAdapter(
        new CityWheelAdapter<>(getContext(), districtList, district -> district.district_name));

    // Each province change builds new adapters for the lower wheels and moves both to position 0,
    // so a stale city index never points into another province's list.
    provinceWheel.addChangingListener(
        (wheel, oldPos, newPos) -> {
          List<PrefectureCity> prefectureCities = cities.get(newPos).prefecture_cities;
          cityWheel.setAdapter(
              new CityWheelAdapter<>(getContext(), prefectureCities, city -> city.prefecture_name));
          cityWheel.setCurrentItem(0);
          List<District> districts1 = prefectureCities.get(0).districts;
          districtWheel.setAdapter(
              new CityWheelAdapter<>(
                  getContext(), districts1, district -> district.district_name));
          districtWheel.setCurrentItem(0);
        });

    cityWheel.addChangingListener(
        (wheel, oldPos, newPos) -> {
          // The parent province comes from the province wheel's current position, so that wheel
          // must already hold the right position when the city wheel changes.
          List<District> districts =
              cities.get(provinceWheel.getCurrentItem()).prefecture_cities.get(newPos).districts;
          districtWheel.setAdapter(
              new CityWheelAdapter<>(getContext(), districts, district -> district.district_name));
          districtWheel.setCurrentItem(0);
        });
  }

  /** 获取城市列表 */
  private void getCityList() {
    // Reached from init and again from the loading view's retry click.
    showLoading();
    CityModel.fetchCityList(
        getContext(),
        new ResultCallback<List<City>>() {
          @Override
          public void onSuccess(List<City> result) {
            // A null or empty result is shown as a failure rather than binding empty wheels.
            if (result != null && result.size() > 0) {
              cities.clear();
              cities.addAll(result);
              hideLoading();
              bindWheelAdapters();
            } else {
              showLoadFailed();
            }
          }

          @Override
          public void onFailure(Exception e) {
            showLoadFailed();
          }
        });
  }

  /** 获取当前选择的城市 */
  public SelectedCity getSelectCity() {
    // Fills the shared result level by level and returns early when a wheel position is out of
    // range for its list; e.g. with 3 prefectures and a city position of 5, only the province is
    // updated and the prefecture and district keep whatever an earlier call set.
    int currentProv = provinceWheel.getCurrentItem();
    int currentCity = cityWheel.getCurrentItem();
    int currentDistrict = districtWheel.getCurrentItem();
    if (cities.size() <= currentProv) {
      return selectedCity;
    }
    City city = cities.get(currentProv);
    selectedCity.setSelectCity(city);

    if (city.prefecture_cities.size() <= currentCity) {
      return selectedCity;
    }
    PrefectureCity prefectureCity = city.prefecture_cities.get(currentCity);
    selectedCity.setSelectPrefectureCity(prefectureCity);

    if (prefectureCity.districts.size() <= currentDistrict) {
      return selectedCity;
    }
    District district = prefectureCity.districts.get(currentDistrict);
    selectedCity.setSelectDistrict(district);
    return selectedCity;
  }

  /** 设置当前的城市信息 */
  public void setCurrentCity(SelectedCity currentCity) {
    // Does nothing until the city list is loaded; each level that cannot be matched defaults to
    // position 0.
    if (currentCity == null || cities.size() == 0) {
      return;
    }

    // 匹配区
    int provinceIndex = 0, cityIndex = 0, districtIndex = 0;
    // Stays -1 while nothing matches; a value other than -1 after a search marks that level as
    // matched and skips the coarser searches.
    int currentIndex = -1;
    for (int i = 0; i < cities.size(); i++) {
      City city = cities.get(i);
      List<PrefectureCity> prefectureCities = city.prefecture_cities;
      if (prefectureCities == null) {
        continue;
      }
      for (int j = 0; j < prefectureCities.size(); j++) {
        PrefectureCity prefectureCity = prefectureCities.get(j);
        currentIndex = indexOfDistrict(prefectureCity, currentCity.getSelectDistrict());
        if (currentIndex != -1) {
          provinceIndex = i;
          cityIndex = j;
          districtIndex = currentIndex;
          break;
        }
      }
    }

    // 没有匹配到区，则匹配市
    if (currentIndex == -1) {
      for (int i = 0; i < cities.size(); i++) {
        City city = cities.get(i);
        // Prefecture fallback: the district stays at 0 and the city wheel takes the prefecture's
        // index within the matched province.
        currentIndex = indexOfPrefecture(city, currentCity.getSelectPrefectureCity());
        if (currentIndex != -1) {
          provinceIndex = i;
          cityIndex = currentIndex;
          break;
        }
      }
    }

    // 仍未匹配到，则匹配省
    if (currentIndex == -1) {
      for (int i = 0; i < cities.size(); i++) {
        City city = cities.get(i);
        if (city == null) {
          continue;
        }
        // Province fallback compares prov_key values and positions the wheels as soon as a
        // province matches.
        if (currentCity.getSelectCity() != null
            && TextUtils.equals(city.prov_key, currentCity.getSelectCity().prov_key)) {
          provinceIndex = i;
          provinceWheel.setCurrentItem(provinceIndex);
          cityWheel.setCurrentItem(cityIndex);
          districtWheel.setCurrentItem(districtIndex);
          return;
        }
      }
    }

    // Set top-down so the province is in place before the lower wheels are positioned within its
    // lists.
    provinceWheel.setCurrentItem(provinceIndex);
    cityWheel.setCurrentItem(cityIndex);
    districtWheel.setCurrentItem(districtIndex);
  }

  /** 返回区域在当前城市中的位置 */
  private int indexOfDistrict(PrefectureCity prefectureCity, District district) {
    // A null prefecture, district list or district gives -1, which callers treat as no match.
    if (prefectureCity == null || prefectureCity.districts == null || district == null) {
      return -1;
    }

    List<District> districts = prefectureCity.districts;
    for (int i = 0; i < districts.size(); i++) {
      // TextUtils.equals also counts two null keys as a match.
      if (TextUtils.equals(districts.get(i).district_key, district.district_key)) {
        return i;
      }
    }
    return -1;
  }

  /** 返回市在省中的位置 */
  private int indexOfPrefecture(City cit, PrefectureCity prefectureCity) {
    // Same -1 convention as indexOfDistrict, matching on prefecture_key.
    if (cit == null || cit.prefecture_cities == null || prefectureCity == null) {
      return -1;
    }

    List<PrefectureCity> prefecture_cities = cit.prefecture_cities;
    for (int i = 0; i < prefecture_cities.size(); i++) {
      if (TextUtils.equals(
          prefecture_cities.get(i).prefecture_key, prefectureCity.prefecture_key)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Adapter for one wheel; the TextProvider turns each list element into its label, and the same
   * row layout is used for empty rows.
   */
  private class CityWheelAdapter<T> extends ListWheelAdapter {

    public CityWheelAdapter(
        Context context, List<T> list, ListWheelAdapter.TextProvider<T> textProvider) {
      super(context, list, textProvider);
      setItemLayout(R.layout.layout_city_wheel_item);
      setItemTextId(R.id.item_text);
      setEmptyItemLayout(R.layout.layout_city_wheel_item);
    }

    @Override
    public void updateItemView(
        @Nullable ViewGroup container, View current, int index, int currentIndex) {
      // Rows without a view or without the item_text child are left untouched.
      if (current == null) {
        return;
      }
      String displayContent = getItem(index).toString();
      TextView textView = current.findViewById(R.id.item_text);
      if (textView == null) {
        return;
      }

      super.updateItemView(container, textView, index, currentIndex);
      // The current row is bold and all others normal, set after the base update.
      if (index == currentIndex) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
      } else {
        textView.setTypeface(Typeface.DEFAULT);
      }

      // Shrinking needs the container width, so it is skipped when there is no container.
      if (container == null) {
        return;
      }
      // 文字超出容器宽度时逐步缩小字号
      while (true) {
        float textWith = textView.getPaint().measureText(displayContent);
        float textSize = textView.getTextSize();
        int containerWidth = container.getWidth();
        if (containerWidth <= 0) {
          break;
        }
        if (textWith > containerWidth) {
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 2.0F);
        } else {
          break;
        }
      }
    }

    @Override
    public WheelItemStyle createItemStyle() {
      // The current row is centered and red, other rows gray and left-aligned; the colors are ARGB
      // with full alpha.
      return new WheelItemStyle.Builder()
          .setCurrentGravity(Gravity.CENTER)
          .setNormalGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT)
          .setCurrentColor(0xFFFF4343)
          .setNormalColor(0xFF999999)
          .build();
    }
  }

  /** 显示loading view */
  private void showLoading() {
    // Found lazily on the first load; its click listener retries the fetch.
    if (loadingView == null) {
      loadingView = findViewById(R.id.loading);
      loadingView.setClicklistener(() -> getCityList());
    }
    // INVISIBLE keeps the wheels' space in the layout while they are hidden.
    wheelLayout.setVisibility(INVISIBLE);
    loadingView.showLoading();
  }

  /** 隐藏loading */
  private void hideLoading() {
    if (loadingView != null) {
      loadingView.hideLoading();
    }
    wheelLayout.setVisibility(VISIBLE);
  }

  /** 显示失败View */
  private void showLoadFailed() {
    // The wheels stay invisible, so only the loading view's error state shows.
    if (loadingView != null) {
      loadingView.showError();
    }
  }
}
