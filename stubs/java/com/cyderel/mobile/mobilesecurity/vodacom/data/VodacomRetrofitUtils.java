// PLACEHOLDER (branch issue12 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the carrier issue (14). Only the members the
// push service calls, doing nothing.
package com.cyderel.mobile.mobilesecurity.vodacom.data;

import android.content.Context;

public class VodacomRetrofitUtils {
    public static VodacomRetrofitUtils getInstance() {
        return new VodacomRetrofitUtils();
    }

    public void resetVodacomFlags(Context context) {
    }

    public void savePurchaseHasBeenSuccessfully(Context context) {
    }
}
