// Stand-in for the host app's RespModel: the reply envelope of a host service call.
package com.solnorix.host.client.model;

public class RespModel {
    public int status;
    public String msg;
    public String data;
}
