// Stand-in for the host app's ServiceVersionNotMatchedException: a host service is older than
// the call needs.
package com.solnorix.host.client.exception;

public class ServiceVersionNotMatchedException extends Exception {
    public ServiceVersionNotMatchedException(String message) {
        super(message);
    }
}
