// Stand-in for the AdWords remarketing SDK: no network, the report is logged.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
        Log.i("AdWordsRemarketingReporter", "report " + conversionId + " " + customParameters);
    }
}
