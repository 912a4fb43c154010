// Stand-in for the maker's bundle manager (xray) CombPublish: the set of bundle versions published together.
package com.lorvonix.xray.comb;

import java.util.List;

public class CombPublish {
    public List<CombPublishVersion> combPublishVersionList;
}
