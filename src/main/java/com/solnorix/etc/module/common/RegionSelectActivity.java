/*
 * Lets the user pick a province, then a city, then a district from a grid filled by RegionHelper's
 * region service, and returns the chosen names to the caller as result extras. currentLevel
 * records which list the grid shows (1, 2 or 3) and decides how selectRegion treats a tapped item.
 * The three tab buttons mirror that level and let the user jump back to an earlier list. province,
 * city and district hold the picks so far, and the lower ones are cleared whenever a higher one
 * changes. Selection ends early at any level that has no children.
 */
package com.solnorix.etc.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.solnorix.etc.utils.RegionHelper;
import com.solnorix.host.region.Region;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.List;

public class RegionSelectActivity extends BaseActivity {

    private GridView regionGrid;
    private RegionAdapter regionAdapter;

    private Button provinceTab;
    private Button cityTab;
    private Button districtTab;

    /**
     * Picks made so far; null means that level has not been chosen.
     */
    private Region province;
    private Region city;
    private Region district;

    // 1 省, 2 市, 3 区
    private int currentLevel;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_region;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.region_select;
    }

    @Override
    public String getPageAlias() {
        return "RegionSelectActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();

        regionGrid = (GridView) findViewById(R.id.gv_region);
        provinceTab = (Button) findViewById(R.id.btn_tab_province);
        cityTab = (Button) findViewById(R.id.btn_tab_city);
        districtTab = (Button) findViewById(R.id.btn_tab_area);
        // The screen opens on the province list, so the province tab is selected and currentLevel
        // starts at 1 to match.
        provinceTab.setSelected(true);

        currentLevel = 1;

        provinceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RegionHelper.getRegionService() != null) {
                    List<Region> provinces = RegionHelper.getRegionService().getProvinces();
                    // The tab highlight and currentLevel change only when a list was actually
                    // loaded, which keeps the level in step with what the grid shows.
                    if (provinces != null && regionAdapter != null) {
                        regionAdapter.setRegions(provinces);
                        provinceTab.setSelected(true);
                        cityTab.setSelected(false);
                        districtTab.setSelected(false);
                        currentLevel = 1;
                    }
                }
            }
        });

        cityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city list needs a chosen province; without one, a toast asks the user to
                // pick it first.
                if (province == null) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.please_select_province), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (RegionHelper.getRegionService() != null) {
                    // Uses the plain city lookup, unlike selectRegion, which swaps in
                    // getRegionsWithParent for direct-city codes.
                    List<Region> cities = RegionHelper.getRegionService().getCitiesByProvinceId(province.getId());
                    if (cities != null && regionAdapter != null) {
                        regionAdapter.setRegions(cities);
                        provinceTab.setSelected(false);
                        cityTab.setSelected(true);
                        districtTab.setSelected(false);
                        currentLevel = 2;
                    }
                }
            }
        });

        districtTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The district list needs a chosen city; otherwise a toast asks for one.
                if (city == null) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.please_select_city), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (RegionHelper.getRegionService() != null) {
                    List<Region> districts = RegionHelper.getRegionService().getDistrictByCity(city.getId());
                    if (districts != null && regionAdapter != null) {
                        regionAdapter.setRegions(districts);
                        provinceTab.setSelected(false);
                        cityTab.setSelected(false);
                        districtTab.setSelected(true);
                        currentLevel = 3;
                    }
                }
            }
        });

        // The adapter starts empty and is filled with provinces below; if the region service is
        // null, the grid stays empty.
        regionAdapter = new RegionAdapter(this, new ArrayList<Region>());
        regionGrid.setAdapter(regionAdapter);

        if (RegionHelper.getRegionService() != null) {
            List<Region> provinces = RegionHelper.getRegionService().getProvinces();
            if (provinces != null) {
                regionAdapter.setRegions(provinces);
            }
        }
    }

    /**
     * Handles a tapped region according to currentLevel: either it moves down to the next list, or
     * it finishes with the picks made so far.
     */
    private void selectRegion(Region region) {
        if (region == null) {
            return;
        }

        if (currentLevel == 1) {
            if (RegionHelper.getRegionService() != null) {
                List<Region> cities = RegionHelper.getRegionService().getCitiesByProvinceId(region.getId());

                // For a direct-city code, the regular child lookup is replaced by
                // getRegionsWithParent.
                if (RegionHelper.isDirectCityCode(region.getId())) {
                    cities = RegionHelper.getRegionsWithParent(region.getId());
                }

                // A province with children moves to the city list and clears any earlier city and
                // district. A province with no children ends the selection with only the province
                // set.
                if (cities != null && cities.size() > 0) {
                    province = region;
                    city = null;
                    district = null;
                    regionAdapter.setRegions(cities);
                    provinceTab.setSelected(false);
                    cityTab.setSelected(true);
                    districtTab.setSelected(false);
                    currentLevel = 2;
                    updateTabLabels();
                } else {
                    province = region;
                    city = null;
                    district = null;
                    finishWithSelection();
                }
            }
        } else if (currentLevel == 2) {
            if (RegionHelper.getRegionService() != null) {
                city = region;
                district = null;
                // At the city level, an id that is a province code or a direct-city code finishes
                // at once, and a city code loads its districts. If none of these checks match,
                // city is still recorded but the grid stays on this level.
                if (RegionHelper.isProvinceCode(region.getId()) || RegionHelper.isDirectCityCode(region.getId())) {
                    finishWithSelection();
                } else if (RegionHelper.isCityCode(region.getId())) {
                    List<Region> districts = RegionHelper.getRegionService().getDistrictByCity(region.getId());
                    // An empty or null district list ends the selection with only the province and
                    // city set.
                    if (districts != null && districts.size() > 0) {
                        regionAdapter.setRegions(districts);
                        provinceTab.setSelected(false);
                        cityTab.setSelected(false);
                        districtTab.setSelected(true);
                        currentLevel = 3;
                        updateTabLabels();
                    } else {
                        finishWithSelection();
                    }
                }
            }

        } else if (currentLevel == 3) {
            // Choosing a district always finishes the selection.
            district = region;
            provinceTab.setSelected(false);
            cityTab.setSelected(false);
            districtTab.setSelected(true);
            currentLevel = 3;
            updateTabLabels();
            finishWithSelection();
        }
    }

    /**
     * Builds the result from the non-null picks. Each name goes in its own extra (province, city,
     * area), and address joins them with no separator. For example, province A and city B with no
     * district give the address "AB" and no area extra.
     */
    private void finishWithSelection() {
        Intent result = new Intent();
        String address = "";

        if (province != null) {
            address += province.getName();
            result.putExtra("province", province.getName());
        }

        if (city != null) {
            address += city.getName();
            result.putExtra("city", city.getName());
        }

        if (district != null) {
            address += district.getName();
            result.putExtra("area", district.getName());
        }
        updateTabLabels();
        result.putExtra("address", address);
        // RESULT_OK is set before finish so the caller receives these extras.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The province tab keeps its previous text when no province is set; the city and district tabs
     * fall back to their default labels.
     */
    private void updateTabLabels() {
        if (province != null) {
            provinceTab.setText(province.getName());
        }

        if (city != null) {
            cityTab.setText(city.getName());
        } else {
            cityTab.setText(R.string.city);
        }

        if (district != null) {
            districtTab.setText(district.getName());
        } else {
            districtTab.setText(R.string.area);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        regionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (regionAdapter != null) {
                    // Adapter items are cast to Region, and null items are ignored.
                    Region region = (Region) regionAdapter.getItem(position);
                    if (region != null) {
                        selectRegion(region);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key is sent to barLeftClick, so it acts like the title bar's left
        // button.
        barLeftClick();
    }
}
