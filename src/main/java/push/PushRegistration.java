/*
 * Holds a push token with its numeric state and converts it to and from a JsonMap. toJson and
 * fromJson must use the same keys so that a round trip restores both values.
 */
package push;

import com.pushpole.sdk.Constants;

import common.JsonMap;

public final class PushRegistration {
	/**
	 * Token value
	 */
	private String token;

	/**
	 * Token state
	 */
	private int state;

	public final JsonMap toJson() {
		JsonMap json = new JsonMap();
		json.put(Constants.a(""), this.token);
		json.putInt(Constants.a(""), this.state);
		return json;
	}

	public PushRegistration(String token, int state) {
		this.token = token;
		this.state = state;
	}

	/**
	 * A missing token reads as null and a missing state reads as -1.
	 */
	public static PushRegistration fromJson(JsonMap json) {
		return new PushRegistration(
				json.getString(Constants.a(""), null),
				json.getInt(Constants.a(""), -1));
	}

	public final int getState() {
		return this.state;
	}

	@Override
	public final String toString() {
		return this.toJson().toJsonObject().toString();
	}
}
