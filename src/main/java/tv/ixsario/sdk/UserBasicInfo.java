/*
 * Immutable user record: id, username and a coin balance that stays null when the server's reply
 * has no coins field.
 */
package tv.ixsario.sdk;

/**
 * 已登录用户的基本信息
 */
public class UserBasicInfo {
	private final int id;
	private final String username;
	private final Integer coins;

	public UserBasicInfo(int id, String username, Integer coins) {
		this.id = id;
		this.username = username;
		this.coins = coins;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * @return 小葱币余额，未知时为null
	 */
	public Integer getCoins() {
		return coins;
	}
}
