/*
 * Callback through which FrequencyScanDialog delivers a checked start and end frequency.
 */
package com.syvorix.detector.listener;

public interface FrequencyScanListener {
    void setFrequencyRange(int start, int end);
}
