/*
 * Stand-in for Tradplus' test-device switch (com.tradplus.ads.mobileads.util.TestDeviceUtil),
 * which no registry here serves: it keeps the flag.
 */
package com.tradplus.ads.mobileads.util;

public class TestDeviceUtil {
    private static final TestDeviceUtil INSTANCE = new TestDeviceUtil();
    private boolean needTestDevice;

    public static TestDeviceUtil getInstance() {
        return INSTANCE;
    }

    public void setNeedTestDevice(boolean needTestDevice) {
        this.needTestDevice = needTestDevice;
    }
}
