/*
 * Unchecked exception carrying the server's message when it answers 401.
 */
package tv.ixsario.sdk;

/**
 * 服务器拒绝了访问令牌，需要重新登录
 */
public class UnauthorizedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(message);
	}
}
