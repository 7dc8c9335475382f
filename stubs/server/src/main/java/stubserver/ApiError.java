/*
 * Part of the stand-in for the app's backup server (see StubServer): a refused call, answered with
 * the API's error body {result: false, error_code, message} and an HTTP status.
 */
package stubserver;

public final class ApiError extends Exception {
    final int status;
    final int errorCode;

    public ApiError(int status, int errorCode, String message) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }

    Reply reply() {
        return Reply.json(status, StubServer.obj("result", false, "error_code", errorCode, "message", getMessage()));
    }
}
