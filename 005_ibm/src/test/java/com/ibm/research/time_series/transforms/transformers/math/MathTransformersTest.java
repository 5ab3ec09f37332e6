/*
 * Checks the math transformers of the time-series library: each test builds small series, applies
 * a transformer through transform, collects the result and compares it with values worked by hand
 * or by a reference library. The helpers series, text and values turn arrays into list-backed
 * series, and turn collected output into "tick=value" strings or plain value lists, so most checks
 * are single string comparisons that pin both ticks and values. The tests share no state.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.containers.Anomaly;
import com.ibm.research.time_series.transforms.transformers.math.containers.Decomposition;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;
import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.models.ForecastingModel;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.apache.commons.math3.transform.DctNormalization;
import org.apache.commons.math3.transform.FastCosineTransformer;
import org.apache.commons.math3.transform.TransformType;
import org.dmg.pmml.IOUtil;
import org.dmg.pmml.PMML;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

public class MathTransformersTest {
    /**
     * Ticks are list positions 0..n-1, as the expectations below show: series(1, 2, 3) yields
     * ticks 0, 1, 2.
     */
    private static TimeSeries<Double> series(double... values) {
        return TimeSeries.list(Arrays.stream(values).boxed().collect(Collectors.toList()));
    }

    /**
     * Values print through string concatenation, so doubles appear as "2.0" while integer outputs
     * such as SAX symbols appear as "0".
     */
    private static <T> String text(ObservationCollection<T> oc) {
        return oc.stream().map(o -> o.getTimeTick() + "=" + o.getValue()).collect(Collectors.joining(" "));
    }

    @Test
    public void differenceCosineKalmanZScoreSaxAndEma() {
        // Ticks 4, 5, 6 hold values 1, 3, 8; each difference is emitted at the later tick, 3 - 1 =
        // 2 at tick 5 and 8 - 3 = 5 at tick 6, so the first tick drops out.
        TimeSeries<Double> ts = TimeSeries.fromObservations(new TSBuilder<Double>().add(4, 1.0).add(5, 3.0).add(6, 8.0).result());
        assertEquals("5=2.0 6=5.0", text(ts.transform(MathTransformers.difference()).collect()));

        double[] x = {1, 2, 4, 8, 16};
        // Reference result from commons-math, whose DCT-I needs a length of the form 2^k + 1,
        // which 5 is.
        double[] dct = new FastCosineTransformer(DctNormalization.STANDARD_DCT_I).transform(x, TransformType.FORWARD);
        List<Double> got = values(series(x).transform(MathTransformers.discreteCosine()).collect());
        for (int i = 0; i < x.length; i++) assertEquals(dct[i], got.get(i), 1e-9);

        // scalar filter, x0 = 0, P0 = 1, no process noise, measurement noise 1: gains 1/2, 1/3
        List<Double> kalman = values(series(5, 5).transform(MathTransformers.kalmanFilter(
                MatrixUtils.createRealMatrix(new double[][]{{1}}), null, MatrixUtils.createRealMatrix(new double[][]{{1}}),
                MatrixUtils.createRealMatrix(new double[][]{{0}}), MatrixUtils.createRealMatrix(new double[][]{{1}}),
                MatrixUtils.createRealMatrix(new double[][]{{1}}), MatrixUtils.createRealVector(new double[]{0}))).collect());
        // Trace: gain 1 / (1 + 1) = 1/2 gives 0 + 5/2 = 2.5 with variance 1/2; the next gain 0.5 /
        // 1.5 = 1/3 gives 2.5 + (5 - 2.5) / 3.
        assertEquals(2.5, kalman.get(0), 1e-9);
        assertEquals(2.5 + 2.5 / 3, kalman.get(1), 1e-9);

        // Mean 2 and sample standard deviation 1 give -1, 0, 1; the population deviation would not
        // give these values.
        assertEquals("0=-1.0 1=0.0 2=1.0", text(series(1, 2, 3).transform(MathTransformers.zscore()).collect()));
        // With mean 0 and deviation 2 supplied, each value is simply halved.
        assertEquals("0=0.5 1=1.0 2=1.5", text(series(1, 2, 3).transform(MathTransformers.zscore(0, 2)).collect()));
        // The range 0 to 10 split into 5 bins of width 2 puts 1, 3, 5, 7, 9 into symbols 0 to 4.
        assertEquals("0=0 1=1 2=2 3=3 4=4", text(series(1, 3, 5, 7, 9).transform(MathTransformers.sax(0, 10, 5)).collect()));
        // seed: mean of the first 2 = 2 at tick 1; then +(6 - 2) * 2/3
        assertEquals("1=2.0", text(series(1, 3, 6).transform(MathTransformers.ema(2)).collect()).substring(0, 5));
        // The smoothing factor 2/3 is 2 / (2 + 1); the check above shows output starting at tick
        // 1, so tick 0 is not emitted, and the last value is 2 + 4 * 2/3, about 4.667.
        assertEquals(2 + 4 * 2.0 / 3, series(1, 3, 6).transform(MathTransformers.ema(2)).collect().last().getValue(), 1e-9);
    }

    private static List<Double> values(ObservationCollection<Double> oc) {
        return oc.stream().map(o -> o.getValue()).collect(Collectors.toList());
    }

    @Test
    public void peaksDeflationNoiseDecompositionAndPaa() {
        TimeSeries<Double> zigzag = series(1, 3, 2, 5, 4);
        // In 1, 3, 2, 5, 4 the peaks are the points above both neighbours, 3 at tick 1 and 5 at
        // tick 3, and the trough is 2 at tick 2; end points are not reported, even though tick 0
        // is below its neighbour.
        assertEquals("1=3.0 3=5.0", text(zigzag.transform(MathTransformers.detectPeaks(Peaks.PEAK)).collect()));
        assertEquals("2=2.0", text(zigzag.transform(MathTransformers.detectPeaks(Peaks.TROUGH)).collect()));

        // At rate 0.1 per tick, 110 / 1.1 and 121 / 1.21 both give back 100.
        values(series(100, 110, 121).transform(MathTransformers.deflate(0.1)).collect()).forEach(v -> assertEquals(100.0, v, 1e-9));
        TimeSeries<Double> yearly = TimeSeries.fromObservations(new TSBuilder<Double>().add(0, 8.0).add(5, 8.0).add(10, 8.0).add(20, 8.0).result());
        // At rate 1.0 per 10 ticks, tick 10 is halved to 4 and tick 20 is quartered to 2, while
        // tick 5, short of a whole period, stays 8.
        assertEquals("0=8.0 5=8.0 10=4.0 20=2.0", text(yearly.transform(MathTransformers.deflate(1.0, 10)).collect()));

        // A zero deviation makes the noise fixed: awgn adds exactly its mean 5, and mwgn leaves
        // the values unchanged.
        assertEquals("0=6.0 1=7.0", text(series(1, 2).transform(MathTransformers.awgn(5, 0)).collect()));
        assertEquals("0=1.0 1=2.0", text(series(1, 2).transform(MathTransformers.mwgn(0)).collect()));
        // For the default noise only the size and the fact that some value moved are checked.
        ObservationCollection<Double> noisy = series(0, 0, 0, 0, 0, 0, 0, 0).transform(MathTransformers.awgn()).collect();
        assertEquals(8, noisy.size());
        assertTrue(noisy.stream().anyMatch(o -> o.getValue() != 0.0));

        // trend t, season 1,-1,2,-2
        double[] pattern = {1, -1, 2, -2};
        double[] y = new double[16];
        // Each value is t + pattern[t % 4], so t = 5 gives 5 + (-1) = 4; the pattern sums to zero
        // over a period, so it adds nothing to the trend.
        for (int t = 0; t < y.length; t++) y[t] = t + pattern[t % 4];
        ObservationCollection<Decomposition> parts = series(y).transform(MathTransformers.decompose(4, false)).collect();
        // The first and last two ticks get no decomposition, so of ticks 0 to 15 the output spans
        // 2 to 13.
        assertEquals(2, parts.first().getTimeTick());
        assertEquals(13, parts.last().getTimeTick());
        parts.forEach(o -> {
            // The trend equals the tick, the seasonal part equals the pattern at that phase, and
            // nothing is left over as residual.
            assertEquals(o.getTimeTick(), o.getValue().trend(), 1e-9);
            assertEquals(pattern[(int) (o.getTimeTick() % 4)], o.getValue().seasonal(), 1e-9);
            assertEquals(0, o.getValue().residual(), 1e-9);
        });

        // The argument is the number of segments: six values in two groups of three give means 2
        // and 5 at the group start ticks 0 and 3.
        assertEquals("0=2.0 3=5.0", text(series(1, 2, 3, 4, 5, 6).transform(MathTransformers.paa(2)).collect()));
    }

    @Test
    public void regressionSegmentsAndTheirFitGiveTheLinesBack() {
        double[] y = new double[10];
        // Two lines: 2t + 1 gives 1, 3, 5, 7, 9 for t < 5, then 30 - t gives 25 down to 21.
        for (int t = 0; t < 10; t++) y[t] = t < 5 ? 2 * t + 1 : 30 - t;
        ObservationCollection<ModelBasedSegment<SimpleRegression, Double>> segments = series(y)
                .transform(MathTransformers.modelBasedRegression(0.0, 0, true, true)).collect();
        assertEquals(2, segments.size());
        SimpleRegression first = segments.first().getValue().model();
        assertEquals(2.0, first.getSlope(), 1e-9);
        assertEquals(1.0, first.getIntercept(), 1e-9);
        // x counts from the segment's start
        assertEquals(5, segments.last().getTimeTick());
        // At x = 0 the second line is 30 - 5 = 25.
        assertEquals(25.0, segments.last().getValue().model().getIntercept(), 1e-9);
        assertEquals(-1.0, segments.last().getValue().model().getSlope(), 1e-9);

        // fitRegression turns each segment's model back into values; rounding to six decimals
        // absorbs floating error in the refitted lines.
        List<Double> fitted = values(series(y).transform(MathTransformers.modelBasedRegression(0.0, 0, true, true))
                .map(s -> s.model()).transform(MathTransformers.fitRegression(1)).collect());
        assertEquals(Arrays.asList(1.0, 3.0, 5.0, 7.0, 9.0, 25.0, 24.0, 23.0, 22.0, 21.0), fitted.stream().map(v -> (double) Math.round(v * 1e6) / 1e6).collect(Collectors.toList()));
    }

    @Test
    public void anomaliesAreThePointsOutsideTheModelBoundsOnceItIsTrained() {
        double[] y = new double[30];
        // The values follow 2t except for one spike, 500 at tick 25, where the line gives 50.
        for (int t = 0; t < y.length; t++) y[t] = t == 25 ? 500 : 2 * t;
        ObservationCollection<Double> anomalies = series(y).transform(
                MathTransformers.detectAnomalies(new ForecastingModel(new RegularLinear()), 0.95, true)).collect();
        // Only the spike is reported, and no point on the line.
        assertEquals("25=500.0", text(anomalies));
        ObservationCollection<Anomaly> withInfo = series(y).transform(
                MathTransformers.detectAnomaliesWithInfo(new ForecastingModel(new RegularLinear()), 0.95, true)).collect();
        assertEquals(1, withInfo.size());
        assertEquals(25, withInfo.first().getTimeTick());
        // untrained and never updated: nothing is reported
        assertTrue(series(y).transform(MathTransformers.detectAnomalies(new ForecastingModel(new RegularLinear()), 0.95, false)).collect().isEmpty());
    }

    @Test
    public void pmmlScoresEachRecordByItsActiveFields() throws Exception {
        // The model predicts y = 1 + 2x from the single active field x.
        String xml = "<PMML xmlns=\"http://www.dmg.org/PMML-4_1\" version=\"4.1\"><Header/>"
                + "<DataDictionary numberOfFields=\"2\"><DataField name=\"x\" optype=\"continuous\" dataType=\"double\"/>"
                + "<DataField name=\"y\" optype=\"continuous\" dataType=\"double\"/></DataDictionary>"
                + "<RegressionModel functionName=\"regression\"><MiningSchema><MiningField name=\"x\"/>"
                + "<MiningField name=\"y\" usageType=\"predicted\"/></MiningSchema>"
                + "<RegressionTable intercept=\"1\"><NumericPredictor name=\"x\" coefficient=\"2\"/></RegressionTable>"
                + "</RegressionModel></PMML>";
        PMML pmml = IOUtil.unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> record = new HashMap<>();
        // x = 3 gives 1 + 2 * 3 = 7; the key "ignored" is not a mining field and plays no part,
        // and the score keeps the record's tick 9.
        record.put("x", 3.0);
        record.put("ignored", "z");
        TimeSeries<Map<String, Object>> records = TimeSeries.fromObservations(new TSBuilder<Map<String, Object>>().add(9, record).result());
        ObservationCollection<Object> scored = records.transform(MathTransformers.pmml(pmml)).collect();
        assertEquals(9, scored.first().getTimeTick());
        assertEquals(7.0, ((Number) scored.first().getValue()).doubleValue(), 1e-9);
    }
}
