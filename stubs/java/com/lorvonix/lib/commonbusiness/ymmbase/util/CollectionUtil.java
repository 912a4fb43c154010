// Stand-in for the maker's common-business CollectionUtil.
package com.lorvonix.lib.commonbusiness.ymmbase.util;

import java.util.Collection;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
