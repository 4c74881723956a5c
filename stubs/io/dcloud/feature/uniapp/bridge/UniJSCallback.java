// Stand-in for the uni-app runtime, the host program: only what the plug-in uses.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
