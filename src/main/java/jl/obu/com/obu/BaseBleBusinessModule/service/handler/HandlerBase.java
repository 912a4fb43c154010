/*
 * Empty abstract base with a protected constructor; ProtocolHandler extends it.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.handler;

public abstract class HandlerBase {

    protected HandlerBase() {
     }
}
