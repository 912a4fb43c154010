/*
 * Lets the user choose a province, then a city, then an area from the region tree loaded by
 * RegionLoader, showing one level at a time in a grid backed by ExpressRegionAdapter. A grid tap
 * goes to onRegionSelected, which stores the pick for currentLevel, clears deeper picks and either
 * shows the pick's children at the next level or, when it has none or the area level is reached,
 * calls submitResult. The three tabs follow the level and let the user go back to an earlier
 * level's list. submitResult sends the chosen names back as result extras and finishes.
 */
package com.solnorix.etc.module.common.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressRegionSelectActivity extends BaseActivity {

    private GridView gridView;
    private ExpressRegionAdapter adapter;
    private Button provinceTab;
    private Button cityTab;
    private Button areaTab;

    private ExpressRegion province;
    private ExpressRegion city;
    private ExpressRegion area;

    /**
     * 1 is province, 2 city, 3 area; it decides which field onRegionSelected fills.
     */
    private int currentLevel;

    /**
     * Top-level list from the asset file; null when the file can't be read or is empty.
     */
    private List<ExpressRegion> regions;

    @Override
    protected void setupView() {
        // Loaded before super.setupView() runs, so it is set before any base class setup.
        regions = RegionLoader.loadRegions();
        super.setupView();

        gridView = (GridView) findViewById(R.id.gv_region);
        provinceTab = (Button) findViewById(R.id.btn_tab_province);
        cityTab = (Button) findViewById(R.id.btn_tab_city);
        areaTab = (Button) findViewById(R.id.btn_tab_area);
        provinceTab.setSelected(true);
        currentLevel = 1;

        // Goes back to the top-level list; province, city and area stay set until a new pick at
        // that level replaces them.
        provinceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ExpressRegion> provinces = regions;
                if(CollectionUtils.isEmpty(provinces) || adapter == null){
                    return;
                }

                adapter.setRegions(provinces);
                provinceTab.setSelected(true);
                cityTab.setSelected(false);
                areaTab.setSelected(false);

                currentLevel = 1;
            }
        });

        cityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city list comes from the chosen province, so without one only a toast is
                // shown.
                if (province == null) {
                    showToast(R.string.please_select_province);
                    return;
                }

                List<ExpressRegion> cities = province.getChild();
                // If the province has no children or the adapter isn't built yet, tabs and level
                // stay as they were.
                if(CollectionUtils.isEmpty(cities) || adapter == null){
                    return;
                }
                adapter.setRegions(cities);
                provinceTab.setSelected(false);
                cityTab.setSelected(true);
                areaTab.setSelected(false);

                currentLevel = 2;
            }
        });

        areaTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Areas come from the chosen city, so a city must be picked first.
                if (city == null) {
                    showToast(R.string.please_select_city);
                    return;
                }
                List<ExpressRegion> areas = city.getChild();
                if(CollectionUtils.isEmpty(areas) || adapter == null){
                    return;
                }
                adapter.setRegions(areas);
                provinceTab.setSelected(false);
                cityTab.setSelected(false);
                areaTab.setSelected(true);

                currentLevel = 3;
            }
        });

        // The adapter gets its own empty list, so setRegions copies into it and clearing it never
        // empties regions or a region's child list.
        adapter = new ExpressRegionAdapter(this, new ArrayList<ExpressRegion>());
        gridView.setAdapter(adapter);
        if(!CollectionUtils.isEmpty(regions)){
            adapter.setRegions(regions);
        }
    }

    private void onRegionSelected(ExpressRegion region) {
        if (region == null) {
            return;
        }

        // Example: picking a province with cities shows those cities and moves to level 2; picking
        // one without cities submits at once with only the province set.
        if (currentLevel == 1) {
            province = region;
            city = null;
            area = null;

            List<ExpressRegion> cities = region.getChild();
            if(!CollectionUtils.isEmpty(cities)) {
                adapter.setRegions(cities);
                provinceTab.setSelected(false);
                cityTab.setSelected(true);
                areaTab.setSelected(false);

                currentLevel = 2;
                updateTabText();
            }else {
                submitResult();
            }
        } else if (currentLevel == 2) {
            // A new city clears any earlier area so the result can't mix areas from another city.
            city = region;
            area = null;


            List<ExpressRegion> areas = region.getChild();
            if(!CollectionUtils.isEmpty(areas)) {
                adapter.setRegions(areas);
                provinceTab.setSelected(false);
                cityTab.setSelected(false);
                areaTab.setSelected(true);

                currentLevel = 3;
                updateTabText();
            }else {
                submitResult();
            }
        } else if (currentLevel == 3) {
            // Area is the last level, so a pick here always ends in submitResult.
            area = region;

            provinceTab.setSelected(false);
            cityTab.setSelected(false);
            areaTab.setSelected(true);

            currentLevel = 3;
            updateTabText();
            submitResult();
        }
    }

    private void submitResult() {
        Intent intent = new Intent();
        // Names are joined with no separator, e.g. province "P", city "C" and area "A" give
        // address "PCA"; only chosen levels get their own extra.
        String address = "";
        if (province != null) {
            address += province.getName();
            intent.putExtra("province", province.getName());
        }

        if (city != null) {
            address += city.getName();
            intent.putExtra("city", city.getName());
        }

        if (area != null) {
            address += area.getName();
            intent.putExtra("area", area.getName());
        }

        updateTabText();

        intent.putExtra("address", address);
        // The caller receives RESULT_OK with the province, city, area and address extras.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 更新tabText
     */
    private void updateTabText(){
        // The province tab keeps its last text when no province is set, while the city and area
        // tabs fall back to their default labels.
        if(province != null){
            provinceTab.setText(province.getName());
        }

        if(city != null){
            cityTab.setText(city.getName());
        }else {
            cityTab.setText(R.string.city);
        }

        if(area != null){
            areaTab.setText(area.getName());
        }else {
            areaTab.setText(R.string.area);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter == null) {
                    return;
                }

                // The position indexes the adapter's current level list, which the tab or pick
                // last set.
                ExpressRegion d = (ExpressRegion) adapter.getItem(i);
                if (d != null) {
                    onRegionSelected(d);
                }
            }
        });
    }

    @Override
    public String getPageAlias() {
        return "ExpressRegionSelectActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.region_select;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_region;
    }

    @Override
    public void onBackPressed() {
        // Back is handled by barLeftClick instead of the default back behaviour.
        barLeftClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties and drops the loaded tree when the screen is destroyed.
        if(!CollectionUtils.isEmpty(regions)){
            regions.clear();
            regions = null;
        }
    }
}
