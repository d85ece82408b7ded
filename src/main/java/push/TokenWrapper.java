package push;

/**
 * Wrapper class around a token
 */
public final class TokenWrapper {
	/**
	 * Token value
	 */
	private String value;


	public TokenWrapper(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
