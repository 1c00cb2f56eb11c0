/*
 * Holds a billing response code and a readable message; code 0 is success, and the message always
 * includes PayClient's description of the code.
 */
package app.pay.iab;

public class PayResult {
    public int code;
    public String message;

    public PayResult(int code, String msg) {
        this.code = code;

        // For example, a null or blank msg gives just the description, while msg "x" gives "x
        // (response: <description>)".
        if (msg == null || msg.trim().length() == 0) {
            message = PayClient.getResponseDesc(code);
        } else {
            message = msg + " (response: " + PayClient.getResponseDesc(code) + ")";
        }
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
