package edu.sydario.myworld.analysis.layer.interpolation;

import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.DoubleList;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.math.LevenbergMarquardt;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.Arrays;

/**
 * Implements ordinary kriging interpolation.
 */
public class KrigingMethodWorker
        extends InterpolationMethodWorker {
    /**
     * Encapsulates data for estimating the variogram.
     */
    private static class Lag {
        /** position of the lag */
        private double position;

        /** width of the lag */
        private double width;

        /** sum of values in this lag */
        private double sum;

        /** list of values in this lag */
        private DoubleList values = new DoubleList();

        /**
         * Creates a lag.
         */
        public Lag(double position, double width) {
            this.position = position;
            this.width = width;
        }

        /**
         * Determines if this lag contains the specified location.
         */
        public boolean contains(double pos) {
            // Strict comparison against a half-width: a distance exactly on the border between two
            // lags falls in neither. A distance of 0, from coincident samples, is never counted.
            return Math.abs(pos - position) < width;
        }

        /**
         * Adds the specified value to this lag.
         */
        public void add(double value) {
            sum += value;
            values.add(value);
        }

        /**
         * Returns the number of values contained by this lag.
         */
        public int getCount() {
            return values.size();
        }

        /**
         * Gets the position of this lag.
         */
        public double getPosition() {
            return position;
        }

        /**
         * Returns the mean value of this lag.
         */
        public double getMean() {
            // Yields NaN when the lag is empty; callers only use lags with more than one value.
            return sum / values.size();
        }

        /**
         * Determines the standard deviation of this lag.
         */
        public double getSigma() {
            double mean = getMean();
            double accum = 0;

            for (int i = 0; i < values.size(); i++) {
                double term = mean - values.get(i);
                accum += term * term;
            }

            // Sample standard deviation with n-1; a single value would divide by zero, which is
            // why the caller skips lags with one observation.
            return StrictMath.sqrt(accum / (values.size() - 1));
        }
    }

    /**
     * Exponential variogram model function.
     */
    public static final LevenbergMarquardt.Function EXPONENTIAL =
            new LevenbergMarquardt.Function() {
                /**
                 * Gets the number of model parameters associated with this function.
                 */
                public int getParamCount() {
                    // Parameters are [0] nugget, [1] sill minus nugget and [2] range, matching the
                    // starting values set in fitVariogram.
                    return 3;
                }

                /**
                 * Determines if a parameter is being fit to the data.
                 */
                public boolean fitParam(int param) {
                    // don't fit the intercept
                    return (param != 0);
                }

                /**
                 * Evaluates this function.
                 *
                 * @param x      the point at which to evaluate the function.
                 * @param params the function parameters.
                 */
                public double evaluate(double x, double[] params) {
                    return params[0] + params[1] * (1.0F - StrictMath.exp(-x / params[2]));
                }

                /**
                 * Evaluates this function.
                 *
                 * @param x      the point at which to evaluate the function.
                 * @param params the function parameters.
                 * @param df     the gradient with respect to the parameters.
                 */
                public double evaluate(double x, double[] params, double[] df) {
                    double ex = 1.0F - StrictMath.exp(-x / params[2]);

                    df[0] = 0;
                    df[1] = ex;
                    df[2] = -params[1] * x * (1.0F - ex) / (params[2] * params[2]);

                    return params[0] + params[1] * ex;
                }

                public String toString() {
                    return I18n.getString("interpolation.function.exponential");
                }
            };

    /**
     * Gaussian variogram model function.
     */
    public static final LevenbergMarquardt.Function GAUSSIAN =
            new LevenbergMarquardt.Function() {
                /**
                 * Gets the number of model parameters associated with this function.
                 */
                public int getParamCount() {
                    return 3;
                }

                /**
                 * Determines if a parameter is being fit to the data.
                 */
                public boolean fitParam(int param) {
                    // don't fit the intercept
                    return (param != 0);
                }

                /**
                 * Evaluates this function.
                 *
                 * @param x      the point at which to evaluate the function.
                 * @param params the function parameters.
                 */
                public double evaluate(double x, double[] params) {
                    double term = x / params[2];

                    return params[0] + params[1] * (1.0F - StrictMath.exp(-term * term));
                }

                /**
                 * Evaluates this function.
                 *
                 * @param x      the point at which to evaluate the function.
                 * @param params the function parameters.
                 * @param df     the gradient with respect to the parameters.
                 */
                public double evaluate(double x, double[] params, double[] df) {
                    double term = x / params[2];
                    double ex = 1.0F - StrictMath.exp(-term * term);

                    df[0] = 0;
                    df[1] = ex;
                    df[2] = -params[1] * 2 * term * term * (1.0F - ex) / params[2];

                    return params[0] + params[1] * ex;
                }

                public String toString() {
                    return I18n.getString("interpolation.function.gaussian");
                }
            };


    /**
     * Spherical variogram model function.
     */
    public static final LevenbergMarquardt.Function SPHERICAL =
            new LevenbergMarquardt.Function() {
                /**
                 * Gets the number of model parameters associated with this function.
                 */
                public int getParamCount() {
                    return 3;
                }

                /**
                 * Determines if a parameter is being fit to the data.
                 */
                public boolean fitParam(int param) {
                    // don't fit the intercept
                    return (param != 0);
                }

                /**
                 * Evaluates this function.
                 *
                 * @param x      the point at which to evaluate the function.
                 * @param params the function parameters.
                 */
                public double evaluate(double x, double[] params) {
                    if (x >= params[2]) {
                        return params[0] + params[1];
                    }
                    return params[0] + params[1] * ((1.5 * x / params[2]) -
                            (0.5 * x * x * x / (params[2] * params[2] * params[2])));
                }

                /**
                 * Evaluates this function.
                 *
                 * @param x      the point at which to evaluate the function.
                 * @param params the function parameters.
                 * @param df     the gradient with respect to the parameters.
                 */
                public double evaluate(double x, double[] params, double[] df) {
                    if (x >= params[2]) {
                        df[0] = 0;
                        df[1] = 1;
                        df[2] = 0;
                        return params[0] + params[1];
                    }
                    double spherical = (1.5 * x / params[2]) -
                            (0.5 * x * x * x / (params[2] * params[2] * params[2]));

                    df[0] = 0;
                    df[1] = spherical;
                    df[2] = 3 * params[1] / (params[2] * params[2]) *
                            (x * x * x / (2 * params[2] * params[2]) - x / 2);

                    return params[0] + params[1] * spherical;
                }

                public String toString() {
                    return I18n.getString("interpolation.function.spherical");
                }
            };

    /**
     * Number of lags used in estimating the variogram.
     */
    private static final int KRIGING_LAG_COUNT = 10;

    /**
     * Number of samples used to estimate the variogram
     */
    private int _sampleSize;

    /**
     * The number of neighboring samples that influence each interpolated
     * value.
     */
    private int _neighbors;

    /**
     * The model function fit to the sample variogram.
     */
    private LevenbergMarquardt.Function _function;

    /**
     * Creates a kriging method worker that uses the specified samples to
     * populate a grid matching the geographic parameters specified by
     * <code>dimensions</code>. Samples are interpolated using a local row-major
     * computation.
     *
     * @param source     the source of the samples.
     * @param samples    the sample data.
     * @param field      the information about the interpolated field.
     * @param name       the name of the interpolated field.
     * @param description the description of the interpolated layer.
     * @param dimensions the geometry of the grid being populated.
     * @param sampleSize the number of samples used to estimate the variogram.
     * @param neighbors  the number of nearest neighbors used to estimate each
     *                   interpolated value.
     * @param function   the variogram model function to fit to the sample data.
     *                   A value of <code>null</code> fits all models and has the
     *                   smallest chi-square select the fit variogram.
     */
    public KrigingMethodWorker(SelectionSource source,
                               Sample[] samples,
                               FieldInformation field,
                               String name,
                               String description,
                               GridDimensions dimensions,
                               int sampleSize,
                               int neighbors,
                               LevenbergMarquardt.Function function) {
        super(source, samples, field, name, description, dimensions);
        _sampleSize = sampleSize;
        _neighbors = neighbors;
        _function = function;
    }

    /**
     * Interpolates a grid layer using ordinary kriging.
     */
    public Object construct()
            throws InterruptedException {
        final Geographic projection = new Geographic(Ellipsoid.WGS_84,
                new LatLonPoint.Float(0F, 0F),
                UNITS);

        final MemoryGridLayerInputMethod source =
                new MemoryGridLayerInputMethod(_name, projection, _dimensions);

        source.setMetadataText(_description);

        final Object[][] values =
                new Object[_dimensions.getRowCount()][_dimensions.getColumnCount()];

        double lagWidth;
        double lagPosition;
        Lag lags[];

        // intialize for 10 lags
        lagWidth = Math.max(_dimensions.getGridWidth(), _dimensions.getGridHeight()) / KRIGING_LAG_COUNT;
        // Lags tile from 0 to the larger grid extent, each covering its center plus or minus half
        // a width. Example: extent 100 gives width 10 and centers 5, 15, ... 95. Pair distances
        // beyond the extent are dropped.
        lagPosition = lagWidth / 2;
        lags = new Lag[KRIGING_LAG_COUNT];
        for (int lag = 0; lag < lags.length; lag++) {
            lags[lag] = new Lag(lagPosition, lagWidth / 2);
            lagPosition += lagWidth;
        }

        int sampleSize = Math.min(_sampleSize, _samples.length);
        // At least 1, because sampleSize never exceeds the sample count. Example: 2500 samples
        // with size 500 gives every 5th sample.
        final double sampleInterval = (double) _samples.length / (double) sampleSize;

        // The first term is about the number of sampled points, one increment per outer pass; the
        // second is one increment per grid cell.
        getStatus().setTotalTaskLength((int) (_samples.length / sampleInterval +
                _dimensions.getRowCount() * _dimensions.getColumnCount()));

        // This share is handed to the fitting step; automatic selection splits it among three
        // fits.
        WorkerStatus sampleStatus = getStatus().createSubtask(10.0F);

        getStatus().logMessage(
                I18n.getString("createlayer.interpolatedgrid.kriging.message.buildingvariogram", sampleSize));

        for (int i = 0; i < _samples.length; i = (int) StrictMath.round(i + sampleInterval)) {
            // j < i visits each unordered pair once and skips pairing a sample with itself.
            for (int j = 0; j < i; j = (int) StrictMath.round(j + sampleInterval)) {
                double distx = _samples[i].x - _samples[j].x;
                double disty = _samples[i].y - _samples[j].y;
                double diff = _samples[i].value - _samples[j].value;
                double distance = StrictMath.sqrt(distx * distx + disty * disty);
                // Half the squared difference is the semivariance of the pair; each lag's mean
                // becomes one point of the empirical variogram.
                double term = diff * diff / 2;

                for (int lag = 0; lag < lags.length; lag++) {
                    // Lag windows do not overlap, so a pair lands in at most one lag.
                    if (lags[lag].contains(distance)) {
                        lags[lag].add(term);
                    }
                }
            }

            getStatus().incrementCompletedLength();
        }

        // eliminate lags with only one observation. collect all lag means for
        // curve fitting below.
        DoubleList positionList = new DoubleList(lags.length);
        DoubleList meanList = new DoubleList(lags.length);
        DoubleList sigmaList = new DoubleList(lags.length);

        // populate semivariogram points for fitting below
        for (int i = 0; i < lags.length; i++) {
            // Requires at least two values so getSigma does not divide by zero; these sigmas
            // become the fit uncertainties.
            if (lags[i].getCount() > 1) {
                double lagpos = lags[i].getPosition();
                double lagmean = lags[i].getMean();
                double lagsigma = lags[i].getSigma();

                positionList.add(lagpos);
                meanList.add(lagmean);
                sigmaList.add(lagsigma);
            }
        }

        // Parallel arrays: entry k of each describes the same retained lag.
        double[] positions = positionList.toArray();
        double[] means = meanList.toArray();
        double[] sigmas = sigmaList.toArray();

        getStatus().logMessage(
                I18n.getString("createlayer.interpolatedgrid.kriging.message.variogramcomplete"));

        LevenbergMarquardt.Function function = _function;
        LevenbergMarquardt.Result result = null;

        if (function == null) {
            // The three shares add up to 100 percent of the parent subtask.
            WorkerStatus expFitStatus = sampleStatus.createSubtask(33.3F);
            WorkerStatus gauFitStatus = sampleStatus.createSubtask(33.3F);
            WorkerStatus sphFitStatus = sampleStatus.createSubtask(33.4F);

            LevenbergMarquardt.Result expResult =
                    fitVariogram(KrigingMethodWorker.EXPONENTIAL, positions, means, sigmas, expFitStatus);

            if (expResult != null) {
                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.exponentialchisq", expResult.chisq));
                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.params",
                                expResult.params[0], expResult.params[1], expResult.params[2]));
            }

            LevenbergMarquardt.Result gaussianResult =
                    fitVariogram(KrigingMethodWorker.GAUSSIAN, positions, means, sigmas, gauFitStatus);

            if (gaussianResult != null) {
                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.gaussianchisq", gaussianResult.chisq));
                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.params",
                                gaussianResult.params[0], gaussianResult.params[1], gaussianResult.params[2]));
            }

            LevenbergMarquardt.Result sphericalResult =
                    fitVariogram(KrigingMethodWorker.SPHERICAL, positions, means, sigmas, sphFitStatus);

            if (sphericalResult != null) {
                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.sphericalchisq", sphericalResult.chisq));
                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.params",
                                sphericalResult.params[0], sphericalResult.params[1], sphericalResult.params[2]));
            }

            // Smallest chi-square wins, and a model whose fit failed is ignored. On a tie,
            // exponential is preferred, then Gaussian, then spherical.
            if (expResult != null &&
                    (gaussianResult == null || expResult.chisq <= gaussianResult.chisq) &&
                    (sphericalResult == null || expResult.chisq <= sphericalResult.chisq)) {
                function = KrigingMethodWorker.EXPONENTIAL;
                result = expResult;
            }
            else if (gaussianResult != null &&
                    (expResult == null || gaussianResult.chisq <= expResult.chisq) &&
                    (sphericalResult == null || gaussianResult.chisq <= sphericalResult.chisq)) {
                function = KrigingMethodWorker.GAUSSIAN;
                result = gaussianResult;
            }
            else if (sphericalResult != null &&
                    (expResult == null || sphericalResult.chisq <= expResult.chisq) &&
                    (gaussianResult == null || sphericalResult.chisq <= gaussianResult.chisq)) {
                function = KrigingMethodWorker.SPHERICAL;
                result = sphericalResult;
            }

            if (result != null) {
                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.selectedfunction", function.toString()));
            }
        }
        else {
            result = fitVariogram(function, positions, means, sigmas, sampleStatus);

            if (result != null) {
                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.selectedfunctionchisq",
                                function.toString(), result.chisq));

                getStatus().logMessage(
                        I18n.getString("createlayer.interpolatedgrid.kriging.message.params",
                                result.params[0], result.params[1], result.params[2]));
            }
        }

        // Without a fitted model there is no variogram to krige with, so the whole run is aborted
        // and no grid is produced.
        if (result == null) {
            getStatus().logMessage(I18n.getString("createlayer.interpolatedgrid.kriging.message.unabletofit"));
            throw new ArithmeticException("singularity encountered; unable to fit model function to variogram");
        }

        getStatus().logMessage(I18n.getString("createlayer.interpolatedgrid.kriging.message.interpolating"));

        // Caps the system size when there are fewer samples than requested neighbors.
        int nearest = Math.min(_neighbors, _samples.length);

        // The extra row and column hold the constraint that the weights sum to one. The arrays are
        // allocated once and fully refilled for each cell before the solve.
        double[][] matrix = new double[nearest + 1][nearest + 1];
        double[][] vector = new double[nearest + 1][1];

        for (int row = 0; row < _dimensions.getRowCount(); row++) {
            double gridY = _dimensions.getRowCenterY(row);

            for (int col = 0; col < _dimensions.getColumnCount(); col++) {
                double gridX = _dimensions.getColumnCenterX(col);

                for (int sample = 0; sample < _samples.length; sample++) {
                    double dx = gridX - _samples[sample].x;
                    double dy = gridY - _samples[sample].y;

                    _samples[sample].distance = StrictMath.sqrt(dx * dx + dy * dy);
                }

                // Reorders the shared sample array in place. The variogram was already built, so
                // only the nearest-first order used below matters here.
                Arrays.sort(_samples);

                for (int sample1 = 0; sample1 < nearest; sample1++) {
                    for (int sample2 = 0; sample2 <= sample1; sample2++) {
                        double dx = _samples[sample1].x - _samples[sample2].x;
                        double dy = _samples[sample1].y - _samples[sample2].y;

                        // On the diagonal the distance is 0, and every model then gives params[0],
                        // the nugget.
                        double variance = function.evaluate(
                                StrictMath.sqrt(dx * dx + dy * dy), result.params);

                        // The matrix is symmetric, so only the lower triangle is evaluated and
                        // mirrored.
                        matrix[sample1][sample2] = variance;
                        matrix[sample2][sample1] = variance;
                    }

                    // Right-hand side: the modelled semivariance between each neighbor and the
                    // cell center.
                    vector[sample1][0] = function.evaluate(
                            _samples[sample1].distance, result.params);
                }

                // Bordering the matrix with ones and setting the last right-hand entry to 1 forces
                // the solved weights to sum to one, as ordinary kriging requires.
                for (int sample = 0; sample < nearest; sample++) {
                    matrix[nearest][sample] = 1;
                    matrix[sample][nearest] = 1;
                }

                matrix[nearest][nearest] = 0;
                vector[nearest][0] = 1F;

                double value = 0;

                try {
                    // solve using gauss-jordan elimination
                    LevenbergMarquardt.gaussj(matrix, vector);

                    // negative weights are clamped to zero and the remaining
                    // weights are renormalized to sum to one
                    double total = 0;

                    for (int neighbor = 0; neighbor < nearest; neighbor++) {
                        if (vector[neighbor][0] < 0) {
                            vector[neighbor][0] = 0;
                        }
                        else {
                            total += vector[neighbor][0];
                        }
                    }

                    // Dividing by the total of the kept weights makes them sum to one again after
                    // clamping.
                    for (int neighbor = 0; neighbor < nearest; neighbor++) {
                        vector[neighbor][0] = vector[neighbor][0] / total;
                    }

                    for (int neighbor = 0; neighbor < nearest; neighbor++) {
                        value += _samples[neighbor].value * vector[neighbor][0];
                    }

                    values[row][col] = new Float((float) value);
                }
                catch (LevenbergMarquardt.SingularException e) {
                    // A singular system leaves this cell without a value rather than failing the
                    // whole grid.
                    values[row][col] = null;
                }

                getStatus().incrementCompletedLength();
            }
        }

        source.addGrid(_field, _dimensions, values);

        return new LayerResult(source, _source.getLayer());
    }


    /**
     * Fits a variogram model function to the specified points to be used to
     * estimate the variogram.
     *
     * @param function  the model function to fit.
     * @param positions the positions of the data values along the X axis.
     * @param means     the mean data values.
     * @param sigmas    the standard deviations of the data values.
     * @param status    the status used to report fitting progress.
     * @return the parameters of the fit function or <code>null</code> if
     *         a function could not be fit.
     */
    private static final
    LevenbergMarquardt.Result fitVariogram(LevenbergMarquardt.Function function,
                                           double[] positions,
                                           double[] means,
                                           double[] sigmas,
                                           WorkerStatus status)
            throws InterruptedException {
        // Starting at the most negative double ensures the first mean replaces it.
        double maxMean = -Double.MAX_VALUE;

        for (int i = 0; i < means.length; i++) {
            if (means[i] > maxMean) {
                maxMean = means[i];
            }
        }

        double nugget = 0;

        // The exponential and spherical guesses read means[1], so those fits need at least two
        // retained lags; Gaussian needs one.
        int needed = (function == KrigingMethodWorker.EXPONENTIAL || function == KrigingMethodWorker.SPHERICAL) ? 2
                : (function == KrigingMethodWorker.GAUSSIAN ? 1 : 0);
        if (means.length < needed) {
            status.setCompleted();
            return null;
        }

        if (function == KrigingMethodWorker.EXPONENTIAL) {
            // Extrapolates the first two lag means back toward distance 0, clamped at 0. Example:
            // means 4 and 6 give 3 here and 3.33 for spherical, while Gaussian uses 4.
            nugget = Math.max(0, means[0] - (means[1] - means[0]) / 2);
        }
        else if (function == KrigingMethodWorker.GAUSSIAN) {
            nugget = means[0];
        }
        else if (function == KrigingMethodWorker.SPHERICAL) {
            nugget = Math.max(0, means[0] - (means[1] - means[0]) / 3);
        }

        // The starting partial sill makes the model reach the largest lag mean.
        double silX = maxMean - nugget;

        double[] params = new double[function.getParamCount()];

        // Parameter 0 is excluded from fitting by every model, so the nugget stays at this guess
        // in the result.
        params[0] = nugget;                     // nugget
        params[1] = silX;                       // sill - nugget
        params[2] = 2;                        // range

        LevenbergMarquardt.Result result = null;
        LevenbergMarquardt lm = new LevenbergMarquardt();

        try {
            result = lm.fit(function, params, positions, means, sigmas, status);
        }
        catch (LevenbergMarquardt.SingularException e) {
            status.logMessage(I18n.getString("createlayer.interpolatedgrid.kriging.message.singularity",
                    function.toString()));

            // Marks this fit's share as done so overall progress still advances past a failed fit.
            status.setCompleted();

            result = null;
        }

        return result;
    }
}
