/*
 * Lets the user pick a location by drilling down from province to city to area, using a bundled
 * JSON asset, and returns the chosen names to the caller as result extras. The level field decides
 * which list a tap indexes, and each step hands all three lists plus the new level to the adapter.
 * The screen finishes with RESULT_OK once an area is chosen, or as soon as a city with no areas is
 * chosen. The back button closes the screen without setting a result.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.gson.AreaListBean;
import cn.ralvitor.ecalendar.bean.gson.CityListBean;
import cn.ralvitor.ecalendar.bean.gson.PCAListBean;
import cn.ralvitor.ecalendar.bean.gson.ProvenceListBean;
import cn.ralvitor.ecalendar.chatroom.adapter.LocationCitySelectAdapter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LocationCitySelectActivity extends EFragmentActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LocationCitySelectAdapter adapter;
    private RelativeLayout rootLayout;
    private ETIconButtonTextView backButton;

    /**
     * These lists start empty rather than null, so the first setData call, made before any choice,
     * passes empty city and area lists.
     */
    private List<ProvenceListBean> provinceList = new ArrayList<>();
    private List<CityListBean> cityList = new ArrayList<>();
    private List<AreaListBean> areaList = new ArrayList<>();

    /**
     * Names fill in as the user goes down a level, and all three are read together when the result
     * Intent is built.
     */
    private String provinceName = "";
    private String cityName = "";
    private String areaName = "";
    /**
     * 0 显示省 1显示市 2显示区
     */
    private int level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_city_list);
        initViews();
        // initViews must run first, because loadProvinceData calls adapter.setData and the adapter
        // is created in initViews.
        loadProvinceData();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LocationCitySelectAdapter(this);
        recyclerView.setAdapter(adapter);

        applyFitsSystemWindows(rootLayout);
        // The index is a position in whatever list is shown now, so the same tap means province,
        // city or area depending on level.
        adapter.setOnItemClickListener(new ViewIndexListener() {
            @Override
            public void onItemClick(View v, int index) {
                switch (level) {
                    case 0:
                        // A tap whose index is outside the province list is ignored and the level
                        // stays at 0.
                        if (provinceList != null && index < provinceList.size()) {
                            provinceName = provinceList.get(index).name;
                            // The city list becomes the chosen province's own list from the parsed
                            // data, so the next screen shows only that province's cities.
                            cityList = provinceList.get(index).cityList;
                            level = 1;
                            adapter.setData(provinceList, cityList, areaList, level);
                        }
                        break;
                    case 1:
                        if (cityList != null && index < cityList.size()) {
                            cityName = cityList.get(index).name;
                            areaList = cityList.get(index).areaList;
                            // A city whose area list is null or empty ends the selection at once
                            // with an empty area name; the result is then province, city and "".
                            if (areaList == null || areaList.isEmpty()) {
                                areaName = "";
                                Intent intent = new Intent();
                                intent.putExtra("located_provence", provinceName);
                                intent.putExtra("located_city", cityName);
                                intent.putExtra("located_area", areaName);
                                setResult(Activity.RESULT_OK, intent);
                                exitActivity();
                            } else {
                                // Otherwise the city's areas are shown and the next tap is read as
                                // an area.
                                level = 2;
                                adapter.setData(provinceList, cityList, areaList, level);
                            }
                        }
                        break;
                    case 2:
                        // At level 2 the chosen area completes the triple, and the result is
                        // returned with the same three extra keys used above.
                        areaName = areaList.get(index).name;
                        Intent intent = new Intent();
                        intent.putExtra("located_provence", provinceName);
                        intent.putExtra("located_city", cityName);
                        intent.putExtra("located_area", areaName);
                        setResult(Activity.RESULT_OK, intent);
                        exitActivity();
                        break;
                }

            }
        });
    }

    /**
     * 加载本地省市区数据
     */
    private void loadProvinceData() {
        // The asset is read line by line and the lines are joined with no separator before the
        // whole text is parsed.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getResources().getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("pcs_list.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gson maps the text onto PCAListBean, and its provenceList becomes the level 0 list.
        provinceList = JsonUtils.getGson().fromJson(stringBuilder.toString(), PCAListBean.class).provenceList;
        adapter.setData(provinceList, cityList, areaList, level);
    }

    @Override
    public void onClick(View v) {
        // The back button only exits and never calls setResult, so no location extras go back to
        // the caller.
        if (v == backButton) {
            exitActivity();
        }
    }
}
