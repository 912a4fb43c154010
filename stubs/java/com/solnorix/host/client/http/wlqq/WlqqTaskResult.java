// Stand-in for the host app's WlqqTaskResult (host network library): the outcome states of a
// host HTTP task.
package com.solnorix.host.client.http.wlqq;

public class WlqqTaskResult {
    public enum Status {
        OK, ERROR, UNKNOWN_ERROR, IO_ERROR, JSON_ERROR, TIMEOUT_ERROR, INTERNAL_ERROR, DNS_ERROR
    }
}
