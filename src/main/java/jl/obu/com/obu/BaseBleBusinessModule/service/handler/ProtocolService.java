/*
 * Declares the service contract: a send keyed by uuid with a parameter list, and two dispatch
 * overloads that take list or single-string parameters, each reporting through a StatusCallback.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.handler;

import java.util.ArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.callback.StatusCallback;

/**
 * @describe 协议service相关接口
 */

public interface ProtocolService {
    void send(String tag, String uuid, ArrayList<String> params_data, StatusCallback callback);
    void dispatch(String tag, String data, ArrayList<String> params_data, StatusCallback callback);
    void dispatch(String tag, String data, String params_data, StatusCallback callback);


}
