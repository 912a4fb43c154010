// Stand-in for the host app's WlqqTaskListener (host network library): result callback of a host
// HTTP task.
package com.solnorix.host.client.http.wlqq;

public interface WlqqTaskListener<T> {
    void onSuccess(T response);

    /** Transport or parse failure. */
    void onFailure(WlqqTaskResult.Status status, String message);

    /** Business error answered by the server. */
    void onError(String code, String message);
}
