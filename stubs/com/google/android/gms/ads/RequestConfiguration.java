// Stand-in for the Google Mobile Ads RequestConfiguration: a child-directed tag, b under-age tag (-1 unset), test devices.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestConfiguration {
    public final int a;
    public final int b = -1;
    private final List<String> testDeviceIds;

    public RequestConfiguration(List<String> testDeviceIds, int tagForChildDirectedTreatment) {
        this.testDeviceIds = Collections.unmodifiableList(new ArrayList<>(testDeviceIds));
        this.a = tagForChildDirectedTreatment;
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    /** a the test device ids, b the child-directed tag. */
    public static class Builder {
        public final ArrayList<String> a = new ArrayList<>();
        public int b = -1;
    }
}
