/*
 * Stand-in for the chart library's renderer, which no registry here serves. MeasureFrequencyActivity
 * only declares fields of this type, so it has no members.
 */
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer {
}
