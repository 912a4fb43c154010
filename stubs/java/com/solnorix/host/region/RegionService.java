// Stand-in for the host app's RegionService: the host's region table, handed to the plug-in by
// CommunicationServiceManager under "RegionService".
package com.solnorix.host.region;

import java.util.List;

public interface RegionService {
    List<Region> getProvinces();

    List<Region> getCitiesByProvinceId(long provinceId);

    List<Region> getValidCitiesByProvinceId(long provinceId);

    List<Region> getDistrictByCity(long cityId);

    List<Region> getValidDistrictByCity(long cityId);

    Region getRegion(long id);
}
