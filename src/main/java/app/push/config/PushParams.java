package app.push.config;

import params.ParamMap;

import android.content.Context;

import com.pushpole.sdk.Constants;

/**
 * Base for push parameters; {@link #toParams()} stores the config's code in a {@link ParamMap}.
 */
public abstract class PushParams {

    public abstract PushConfig getConfig();

    public abstract void initialize(Context context);

    public ParamMap toParams() {
        ParamMap params = new ParamMap();
        params.put(Constants.a(""), getConfig().code);
        return params;
    }


}
