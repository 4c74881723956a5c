// Stand-in for the uni-app runtime, the host program: only what the plug-in uses.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
