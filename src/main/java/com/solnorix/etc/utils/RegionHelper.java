/*
 * Looks up region lists through a RegionService that is fetched once from
 * CommunicationServiceManager and cached in a static field. Numeric region codes are classified by
 * their size. getRegionsWithParent reads the field directly, so it returns an empty list until
 * getRegionService has succeeded once.
 */
package com.solnorix.etc.utils;

import com.solnorix.host.region.Region;
import com.solnorix.host.region.RegionService;
import com.solnorix.phantom.communication.CommunicationServiceManager;

import java.util.ArrayList;
import java.util.List;

public class RegionHelper {
    private static RegionService regionService;

    public static RegionService getRegionService() {
        // If the lookup throws or returns null, the error is printed and null is returned. The
        // next call tries again.
        if (regionService == null) {
            try {
                regionService = (RegionService) CommunicationServiceManager.getService("RegionService",
                        RegionService.class);
                if (regionService == null) {
                    throw new NullPointerException("RegionService can't null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return regionService;
    }

    /**
     * 是否直辖市编码
     *
     * @return true-是直辖市
     */
    public static boolean isDirectCityCode(long code) {
        // Codes up to 15 are compared as they are; codes 16..1101 are divided by 100 and larger
        // codes by 10000. For example, 1101 gives 11 and 110101 gives 11, both true.
        if (code > 15) {
            if (code <= 1101) {
                code /= 100;
            } else {
                code /= 10000;
            }
        }
        return code == 11 || code == 12 || code == 13 || code == 15;
    }

    public static List<Region> getRegionsWithParent(long regionId) {
        List<Region> regOptions = new ArrayList<>();
        if (regionService != null) {
            regOptions = getChildRegions(regionId);
            if (regOptions == null) {
                regOptions = new ArrayList<>();
            }
            // The parent region, when the service knows it, is placed at index 0 ahead of its
            // children.
            if (regionService.getRegion(regionId) != null) {
                regOptions.add(0, regionService.getRegion(regionId));
            }
        }
        return regOptions;
    }

    private static List<Region> getChildRegions(long regionId) {
        if (regionService != null) {
            if (RegionHelper.isDirectCityCode(regionId)) {
                // A code that is not a province code, such as 1101, is used as the city code itself.
                long cityCode = isProvinceCode(regionId) ? getDistrictCode(regionId) : regionId;
                // For a province code such as 11, getDistrictCode gives 1101, and the districts of
                // that city are listed.
                return regionService.getValidDistrictByCity(cityCode);
            } else {
                // Any other code is treated as a province id, and its cities are listed.
                return regionService.getValidCitiesByProvinceId(regionId);
            }
        } else {
            return null;
        }
    }

    private static long getDistrictCode(long provinceCode) {
        if (isProvinceCode(provinceCode)) {
            // For example, 11 becomes 1101; codes that are not province codes give -1.
            return provinceCode * 100 + 1;
        } else {
            return -1;
        }
    }

    public static boolean isProvinceCode(long code) {
        // Province codes are 1..1100 and city codes are 1101..110100, so the two ranges do not
        // overlap.
        return code < 1101 && code > 0;
    }

    public static boolean isCityCode(long code) {
        return code > 1100 && code < 110101;
    }
}
