// Stand-in for the maker's router (xavier) module router: resolves the URLs of one module
// (the host part of scheme://module/route).
package com.lorvonix.lib.xavier;

public interface SubRouter {
    void route(RouterRequest request, RouterResponse response);
}
