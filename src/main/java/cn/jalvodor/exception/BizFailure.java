package cn.jalvodor.exception;

/**
 * Business failure returned by the server: an error code and its message.
 */
public class BizFailure extends Exception {

    private static final long serialVersionUID = 1L;

    private String code;

    public BizFailure() {
        super();
    }

    public BizFailure(String message) {
        super(message);
    }

    public BizFailure(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
