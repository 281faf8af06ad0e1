// Stand-in for the Orange remote configuration client: there is no configuration server, so
// nothing is fetched.
package com.taobao.orange;

import android.content.Context;

public class OrangeConfig {
    private static final OrangeConfig instance = new OrangeConfig();

    public static OrangeConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
