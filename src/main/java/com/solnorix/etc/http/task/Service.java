/*
 * POST contract of the host network library: a path, headers and a body map go in, and a Call of
 * the business string response comes out.
 */
package com.solnorix.etc.http.task;

import com.mb.lib.network.core.Call;
import com.mb.lib.network.response.HcbBizStringResponse;

import java.util.Map;

/**
 * 宿主 MB 网络的 POST 接口
 */
public interface Service {
    Call<HcbBizStringResponse> doPost(String url, Map<String, String> headers, Map<String, Object> params);
}
