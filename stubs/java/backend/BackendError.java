// Part of the backend stand-in: an error answer {"success": false, "errorCode", "errorMsg"}.
package backend;

public class BackendError extends Exception {
    public final String code;

    public BackendError(String code, String message) {
        super(message);
        this.code = code;
    }
}
