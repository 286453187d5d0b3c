/*
 * Named version codes in the hundreds/tens/units form that ServerModel computes, grouped by
 * module, for comparison with a parsed versionCode.
 */
package com.fr.android.core.server;

public class VersionCodes {
    
    public static class Report {
        public static final int BELOW_7_1_1 = 710;
        public static final int V7_1_1 = 711;
        public static final int V8_0_0 = 800;
        /**
         * 799 is one below V8_0_0, so it compares lower than any 8.x code.
         */
        public static final int BELOW_8_0_0 = 799;
    }
    
    public static class BI {
        public static final int BELOW_4_0_2 = 0;
        public static final int V4_0_2 = 402;
    }
    
}
