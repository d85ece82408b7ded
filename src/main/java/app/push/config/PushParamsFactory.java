/*
 * Abstract hook that builds a PushParams object from a ParamMap.
 */
package app.push.config;

import params.ParamMap;

public abstract class PushParamsFactory {
    public abstract PushParams createParams(ParamMap paramsMap);
}
