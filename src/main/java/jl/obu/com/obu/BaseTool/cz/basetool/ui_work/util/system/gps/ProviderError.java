/*
 * Throwable that carries the name of the failing provider alongside its message; toString appends
 * that provider name to the standard Throwable text.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.system.gps;

public class ProviderError extends Throwable {
    String provider;

    public ProviderError(String providerName, String message) {
        super(message);
        this.provider = providerName;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        return super.toString() + " | ProviderError{provider='" + provider + '\'' + '}';
    }
}
