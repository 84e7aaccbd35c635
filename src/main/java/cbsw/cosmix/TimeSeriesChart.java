/*
 * Wraps a JFreeChart time-series chart of one series named Rate in a ChartPanel with a preferred
 * size of 700 by 120. Callers add points through getSeries and place getChartPanel in their
 * layout. The series uses minute periods and keeps at most 50 points, and the value axis is fixed
 * at 0 to 20.
 */
package cbsw.cosmix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

/**
 * A chart for plotting time series data
 */
public class TimeSeriesChart{
 
  public TimeSeries series;
  public ChartPanel chartPanel;

  public TimeSeriesChart(String name)
  {
      //set up time series dataset
      series = new TimeSeries("Rate", Minute.class);
      // Past 50 items the oldest are dropped, which is 50 minutes of history at one point per
      // minute.
      series.setMaximumItemCount(50);
      TimeSeriesCollection dataset = new TimeSeriesCollection();         
      dataset.addSeries(series);

      //create chart
      JFreeChart chart = ChartFactory.createTimeSeriesChart(name, null, null, dataset, false, true, false);
      chart.setBackgroundPaint(Color.white);
      
      //set plot colours
      XYPlot plot = (XYPlot)chart.getPlot();
      plot.setBackgroundPaint(Color.lightGray);
      plot.setDomainGridlinePaint(Color.white);
      plot.setRangeGridlinePaint(Color.white);
      plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
      plot.setDomainCrosshairVisible(true);
      plot.setRangeCrosshairVisible(true);
      XYItemRenderer r = plot.getRenderer();
      if (r instanceof XYLineAndShapeRenderer) {
          XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)r;
          renderer.setBaseShapesVisible(true);
          renderer.setBaseShapesFilled(true);
      }
      //fix axis range
      plot.getRangeAxis().setRange(new Range(0, 20));
      plot.getRangeAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 14));
      plot.getDomainAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 14));
      
      chartPanel = new ChartPanel(chart);
      chartPanel.setPreferredSize(new Dimension(700, 120));
      // Zooming by dragging is on; the zoom rectangle is drawn unfilled.
      chartPanel.setMouseZoomable(true, false);
  }
  
  public TimeSeries getSeries() {
      return(series);
  }
  
  public ChartPanel getChartPanel() {
      return(chartPanel);
  }
}
