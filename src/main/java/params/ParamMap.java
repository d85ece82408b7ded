package params;

import java.util.HashMap;

/** Named parameters of a push config. */
public final class ParamMap extends HashMap<String, Object> {
}
