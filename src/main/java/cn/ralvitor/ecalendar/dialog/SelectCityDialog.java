/*
 * A bottom sheet for choosing a city. It holds a picker for manual choice, a row showing the
 * located district, and a button that either refreshes location or opens the system location
 * settings. onCreate sizes the window, wires the buttons, loads the saved or last located city
 * into the picker and starts a CityLocator request. Both callbacks re-read the location from
 * LocationHelper, update the located row and locate button, and stop the spinning icon. A choice
 * from the picker or from the located row goes to the listener, is saved through LocationHelper
 * and closes the dialog, with view and click events reported through EventReporter.
 */
package cn.ralvitor.ecalendar.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.gson.City;
import cn.ralvitor.ecalendar.bean.gson.SelectedCity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.SelectCityView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityDialog extends Dialog {
    /**
     * Holds the district from the latest location result, separate from whatever the picker
     * currently shows.
     */
    private SelectedCity selectedCity = new SelectedCity();
    private TextView currentCityView;
    private TextView locateView;
    private SelectCityView selectCityView;
    private ImageView locationIconView;
    private ObjectAnimator rotateAnimator;
    /**
     * True while a CityLocator request is pending; both callbacks clear it.
     */
    private boolean locating = false;
    /**
     * Stays true for the request started when the dialog opens. A tap on the locate row sets it to
     * false, which turns on the "refreshed" toast for that result and every later one.
     */
    private boolean manualRefresh = true;
    /**
     * Starts true. It is recomputed from permission and service state after a failure, and set
     * back to true whenever a located district is shown.
     */
    private boolean locationEnabled = true;
    private OnCitySelectedListener listener;
    /**
     * Holds the last state reported for the located row or the locate button. The value -1 means
     * nothing has been reported yet, so the first state always reports once and a repeat of the
     * same state does not.
     */
    private int cityState = -1;
    private int locateState = -1;

    public SelectCityDialog(Context context) {
        super(context, R.style.no_background_bottom_in_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_city);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // For example, a screenWidth of 1080 and a screenHeight of 1920 give height = 645, so
            // the window is 1920 - 645 = 1275 px tall, full width and anchored to the bottom.
            final int height = (int) (AppConstants.screenWidth * 0.5973333f);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.screenHeight - height);
        }

        // Looked up before initViews, because initLocation inside it sets the picker's current
        // city.
        selectCityView = findViewById(R.id.select_city_view);

        initViews();
        reportView(-60L, buildActionParams(CityActions.CITY_CONFIRMED));

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Removes the callback that startLocate added under the same class-name key, and
                // cancels the spinning icon.
                CityLocator.getInstance(getContext()).removeCallback(SelectCityDialog.class.getSimpleName());
                stopRotateAnimation();
            }
        });
    }

    private void initViews() {
        findViewById(R.id.btn_cancel).setOnClickListener((v) -> {
            dismiss();
        });

        findViewById(R.id.btn_ok).setOnClickListener((v) -> {
            // The picker's choice goes to the listener first; then it is saved, the dialog closes
            // and the click is reported.
            SelectedCity city = selectCityView.getSelectCity();
            if (listener != null) {
                listener.onCitySelected(city);
            }
            saveSelectedCity(city);
            dismiss();
            reportClick(-60L, buildActionParams(CityActions.CITY_CONFIRMED));
        });

        currentCityView = findViewById(R.id.tv_current_city);
        currentCityView.setOnClickListener((v) -> {
            // Does nothing until a location result has filled selectedCity with a district.
            if (!selectedCity.isEmpty()) {
                if (listener != null) {
                    listener.onCitySelected(selectedCity);
                }
                saveSelectedCity(selectedCity);
                dismiss();
                reportClick(-60L, buildActionParams(CityActions.CITY_LOCATED));
            }
        });

        locateView = findViewById(R.id.tv_locate);
        locateView.setOnClickListener((v) -> {
            // While location is off, this row opens the system settings instead of locating.
            if (!locationEnabled) {
                NetworkUtils.openLocationSettings();
                reportClick(-600L, buildActionParams(CityActions.CITY_LOCATED));
            } else {
                // Marks this run as user-requested, so the success callback shows the "refreshed"
                // toast.
                manualRefresh = false;
                startLocate();
                reportClick(-60L, buildActionParams(LocateActions.REFRESH_LOCATION));
            }
        });

        locationIconView = findViewById(R.id.iv_location_icon);
        initLocation();
    }

    /**
     * The picker is filled from stored data first; a new location result only updates the located
     * row.
     */
    private void initLocation() {
        initCurrentCity();
        startLocate();
    }

    private void refreshCurrentCity() {
        // Reads the location held by LocationHelper rather than the values passed to the callback,
        // so after a failure an earlier stored location can still be shown.
        JSONObject gaodeLocation = LocationHelper.getInstance(getContext()).getGaodeLocation();
        if (gaodeLocation != null) {
            selectedCity.parseGaodeLocation(gaodeLocation);
            City.District selectDistrict = selectedCity.getSelectDistrict();
            // A location with no district name counts as no result: selectedCity is reset and the
            // empty-row hint is shown instead.
            if (selectDistrict != null && !TextUtils.isEmpty(selectDistrict.district_name)) {
                currentCityView.setText(selectDistrict.district_name);
                currentCityView.setTextColor(ActivityCompat.getColor(getContext(), R.color.color_333333));
                locationEnabled = true;

                if (cityState != CityActions.CITY_LOCATED) {
                    cityState = CityActions.CITY_LOCATED;
                    reportView(-60L, buildActionParams(CityActions.CITY_LOCATED));
                }
            } else {
                selectedCity.reset();
                cityState = CityActions.CITY_CONFIRMED;
            }
        } else {
            selectedCity.reset();
            cityState = CityActions.CITY_CONFIRMED;
        }

        // Runs on every path, so the locate button and the empty-row hint always match
        // locationEnabled and selectedCity.
        updateLocateView();
        updateEmptyCityHint();
    }

    private boolean isLocationEnabled() {
        return NetworkUtils.isLocationPermissionGranted() && NetworkUtils.isLocationServiceEnabled();
    }

    private void initCurrentCity() {
        LocationHelper helper = LocationHelper.getInstance(getContext());
        // A saved choice wins over the last located city; when there is neither, the picker keeps
        // its own default.
        SelectedCity city = helper.getSelectedCity();
        if (city == null) {
            JSONObject gaodeLocation = helper.getGaodeLocation();
            if (gaodeLocation != null) {
                city = new SelectedCity();
                city.parseGaodeLocation(gaodeLocation);
            }
        }
        if (city != null) {
            selectCityView.setCurrentCity(city);
        }
    }

    private void startLocate() {
        // Blocks a second request while one is pending, for example a tap on the locate row while
        // the request from opening is still running.
        if (locating) {
            return;
        }

        locating = true;
        startRotateAnimation();

        CityLocator.getInstance(getContext()).addCallbackAndLocate(SelectCityDialog.class.getSimpleName(), new CityLocator.LocationCallback() {
            @Override
            public void onLocationResolved(String city1, String cityKey1, String city2, String cityKey2, String lat, String lon, String address) {
                refreshCurrentCity();
                stopRotateAnimation();
                locating = false;

                if (!manualRefresh) {
                    CommonUtils.showToast("定位已刷新");
                }

                MLog.i("onGetLocationSuccess() called with: city1 = [" + city1 + "], cityKey1 = [" + cityKey1 + "], city2 = [" + city2 + "], cityKey2 = [" + cityKey2 + "], lat = [" + lat + "], lon = [" + lon + "], address = [" + address + "]");
            }

            @Override
            public void onLocationFailed() {
                // After a failure, the button chooses between refresh and open-settings based on
                // the current permission and service state.
                locationEnabled = isLocationEnabled();
                refreshCurrentCity();
                stopRotateAnimation();
                locating = false;

                MLog.i("onGetFail() called");
            }

            @Override
            public void onCityFound(CityBean currentCity) {
            }
        });
    }

    private void startRotateAnimation() {
        // Cancels any running spin before starting again. The animator is built once, from the
        // icon's rotation at that moment, and turns the icon a full circle every 2000 ms, linearly
        // and endlessly, until it is cancelled.
        stopRotateAnimation();
        if (rotateAnimator == null) {
            final float originRotate = locationIconView.getRotation();
            rotateAnimator = ObjectAnimator.ofFloat(locationIconView, "rotation", originRotate, originRotate + 360f);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        rotateAnimator.start();
    }

    private void stopRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    private void updateLocateView() {
        // Switches the row between its refresh and open-settings text and icon; the view event is
        // sent only when that state changes.
        if (locationEnabled) {
            locateView.setText("刷新定位");
            locationIconView.setImageResource(R.drawable.icon_refresh_location);

            if (locateState != LocateActions.REFRESH_LOCATION) {
                locateState = LocateActions.REFRESH_LOCATION;
                reportView(-60L, buildActionParams(LocateActions.REFRESH_LOCATION));
            }
        } else {
            locateView.setText("开启定位");
            locationIconView.setImageResource(R.drawable.icon_open_location);

            if (locateState != LocateActions.OPEN_LOCATION) {
                locateState = LocateActions.OPEN_LOCATION;
                reportView(-600L, buildActionParams(CityActions.CITY_LOCATED));
            }
        }
    }

    private void updateEmptyCityHint() {
        // Changes the row only when no district is held. It shows a failure text if location is
        // enabled, or a not-enabled text otherwise, both in the grey warning colour.
        if (selectedCity.isEmpty()) {
            int warnColor = ActivityCompat.getColor(getContext(), R.color.color_999999);
            if (locationEnabled) {
                currentCityView.setText("火星 定位失败");
                currentCityView.setTextColor(warnColor);
            } else {
                currentCityView.setTextColor(warnColor);
                currentCityView.setText("火星 未开启定位");
            }
        }
    }

    private void saveSelectedCity(SelectedCity city) {
        // Saves the choice in LocationHelper, where initCurrentCity reads it the next time the
        // dialog opens.
        LocationHelper.getInstance(getContext()).saveSelectedCity(city);
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCitySelectedListener {
        void onCitySelected(SelectedCity city);
    }

    /**
     * Codes sent as the action value in event params; cityState takes values from this set and
     * locateState from the next one.
     */
    private interface CityActions {
        int CITY_LOCATED = 1;
        int CITY_CONFIRMED = 2;
    }

    private interface LocateActions {
        int REFRESH_LOCATION = 3;
        int OPEN_LOCATION = 4;
    }

    private void reportView(long spanId, String params) {
        EventReporter.report("view", spanId, 7, 0, "", params);
    }

    private void reportClick(long spanId, String params) {
        EventReporter.report("click", spanId, 7, 0, "", params);
    }

    /**
     * Wraps an action code as JSON; for example, CITY_CONFIRMED gives {"action":2}. On a
     * JSONException the catch only prints the stack trace, and the object is returned as it
     * stands.
     */
    private String buildActionParams(int action) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
