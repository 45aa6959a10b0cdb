/*
 * Checked wrapper for the cause of a failed server connection.
 */
package tv.ixsario.sdk;

/**
 * 无法连接支付服务器
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
