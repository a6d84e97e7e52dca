package cn.jalvodor.exception;

/**
 * Thrown before a request when no network is connected.
 */
public class NetWorkNotAvailableException extends ZYException {

    private static final long serialVersionUID = 1L;

    public NetWorkNotAvailableException() {
        super();
    }
}
