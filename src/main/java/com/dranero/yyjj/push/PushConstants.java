/*
 * Groups the push-service app keys, IDs and secrets as public string constants, one per setting,
 * for lookup by name.
 */
package com.dranero.yyjj.push;

public class PushConstants {
    public static final String UM_MESSAGE_SECRET = "YOUR_UM_MESSAGE_SECRET";

    public static final String OPPO_KEY = "YOUR_OPPO_KEY";
    public static final String OPPO_SECRET = "YOUR_OPPO_SECRET";

    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String MI_ID = "YOUR_MI_ID";
    public static final String MI_KEY = "YOUR_MI_KEY";
}
