package edu.sydario.myworld.util.math;

import edu.sydario.myworld.util.worker.WorkerStatus;

/**
 * Performs non-linear least squares minimization.  Requires an implementation
 * of the Function interface.
 */
public final class LevenbergMarquardt {
    /**
     * Indices run from 0 to getParamCount()-1. fitParam must give the same answer on every call
     * during a fit, because the fitted parameters are counted and packed again on each pass.
     */
    public interface Function {
        /**
         * Returns the number of input parameters.
         */
        int getParamCount();

        /**
         * Returns true if parameter i should be fit, or false if fixed.
         * @param i the parameter number (zero offset)
         */
        boolean fitParam(int i);

        /**
         * Evaluates the function at x using parameters params.
         *
         * @param x the independent variable value at which to evaluate the
         * function
         * @param params an array of parameter values
         */
        double evaluate(double x, double[] params);

        /**
         * Evaluates the function at x using parameters params.  Sets
         * gradient to the partial derivatives of the function with respect
         * to each parameter with indices numbered from zero to the number
         * of parameters minus 1.
         *
         * @param x the independent variable value at which to evaluate the
         * function
         * @param params an array of parameter values
         * @param gradient a pre-allocated array to hold the returned gradient
         * computed at x using params
         */
        double evaluate(double x, double[] params, double[] gradient);
    }

    /**
     * params is the working copy filled in by fit, not the caller's initialParams array.
     */
    public static class Result {
        public final double[] params;
        public final double chisq;

        protected Result(double[] params, double chisq) {
            this.params = params;
            this.chisq = chisq;
        }
    }

    private static class MrqMinResult {
        public final double chisq;
        public final double alamda;

        protected MrqMinResult(double chisq, double alamda) {
            this.chisq = chisq;
            this.alamda = alamda;
        }
    }

    private double[][] _covariance = null;
    private double[][] _curvature = null;
    private double[] _atry;
    private double[] _beta;
    private double[] _da;
    private double[][] _oneda;
    private double _ochisq;
    private int _mfit;

    /**
     * The fields below carry per-fit scratch state between mrqmin calls, which is why this method
     * is synchronized. initialParams must hold at least getParamCount() values.
     */
    public synchronized Result fit(Function function, double[] initialParams,
                                   double[] xData, double[] yData,
                                   double[] yDataErr, WorkerStatus status)
        throws InterruptedException, SingularException {
        status.setTotalTaskLength(100);
        final int paramCount = function.getParamCount();
        // These are sized for all parameters, but only the top-left block of fitted parameters is
        // used until covsrt spreads it out.
        _covariance = new double[paramCount][paramCount];
        _curvature = new double[paramCount][paramCount];
        final double[] params = new double[paramCount];
        System.arraycopy(initialParams, 0, params, 0, paramCount);
        // A null previous result makes mrqmin set up its buffers, start the damping at 0.001 and
        // compute the initial chi-square.
        MrqMinResult result = mrqmin(function, xData, yData, yDataErr, params,
                                     _covariance, _curvature, null);
        do {
            final double alamda = result.alamda;
            final double chisq = result.chisq;
            result = mrqmin(function, xData, yData, yDataErr, params,
                            _covariance, _curvature, result);
            // Stop once chi-square is below 0.01 and the last step was accepted, which is when the
            // damping went down.
            if (result.chisq < 0.01 && result.alamda < alamda) {
                status.setCompleted();
                break;
            }
            final double improvement = chisq - result.chisq;
            // Also stop when an accepted step gains almost nothing, when repeated rejections
            // push the damping to infinity, or when accepted steps drive it to zero, which mrqmin
            // takes as the final call and steps no further. A rejected step (improvement <= 0)
            // keeps the loop going.
            if ((improvement > 0 && improvement < 1.0e-12)
                || result.alamda == 0.0
                || result.alamda == Double.POSITIVE_INFINITY
                || result.alamda == Double.NEGATIVE_INFINITY) {
                status.setCompleted();
                break;
            }
            status.incrementCompletedLength();
        } while (true);
        // A damping of zero makes mrqmin invert the undamped curvature into the covariance and
        // return before changing params.
        mrqmin(function, xData, yData, yDataErr, params, _covariance,
               _curvature, new MrqMinResult(result.chisq, 0.0));
        // This is the chi-square passed into the final call.
        return new Result(params, _ochisq);
    }

    private MrqMinResult mrqmin(Function function, double[] xData,
                                double[] yData, double[] yDataErr, double[] params,
                                double[][] covar, double[][] alpha, MrqMinResult result)
        throws SingularException {
        double alamda, chisq;
        if (result == null) {
            _atry = new double[params.length];
            _beta = new double[params.length];
            _da = new double[params.length];
            _mfit = 0;
            for (int i = 0; i < params.length; i++) {
                if (function.fitParam(i))
                    _mfit++;
            }
            _oneda = new double[_mfit][1];
            alamda = 0.001;
            _ochisq = mrqcof(function, xData, yData, yDataErr, params,
                             alpha, _beta);
            for (int i = 0; i < params.length; i++)
                _atry[i] = params[i];
        }
        else {
            alamda = result.alamda;
            _ochisq = result.chisq;
        }
        int j = 0;
        for (int l = 0; l < params.length; l++) {
            if (function.fitParam(l)) {
                int k = 0;
                for (int m = 0; m < params.length; m++) {
                    if (function.fitParam(m)) {
                        covar[j][k] = alpha[j][k];
                        k++;
                    }
                }
                // Damp the diagonal: with alamda 0.001 a diagonal entry of 200 becomes 200.2.
                // Larger alamda shortens the step.
                covar[j][j] = alpha[j][j] * (1.0 + alamda);
                _oneda[j][0] = _beta[j];
                j++;
            }
        }
        // Replaces covar with its inverse and _oneda with the parameter step. It throws if the
        // damped curvature is singular.
        gaussj(covar, _oneda);
        for (j = 0; j < _mfit; j++)
            _da[j] = _oneda[j][0];
        if (alamda == 0.0) {
            covsrt(covar, function);
            return new MrqMinResult(_ochisq, alamda);
        }
        int k = 0;
        for (int l = 0; l < params.length; l++) {
            if (function.fitParam(l)) {
                _atry[l] = params[l] + _da[k];
                k++;
            }
        }
        chisq = mrqcof(function, xData, yData, yDataErr, _atry, covar, _da);
        // On an accepted step the damping drops tenfold and params move to the trial values. On a
        // rejected step the damping grows tenfold.
        if (chisq < _ochisq) {
            alamda *= 0.1;
            j = 0;
            for (int l = 0; l < params.length; l++) {
                if (function.fitParam(l)) {
                    k = 0;
                    for (int m = 0; m < params.length; m++) {
                        if (function.fitParam(m)) {
                            alpha[j][k] = covar[j][k];
                            k++;
                        }
                    }
                    _beta[j] = _da[j];
                    params[l] = _atry[l];
                    j++;
                }
            }
        }
        else {
            alamda *= 10.0;
            // A rejected step reports the previous chi-square and leaves params unchanged.
            chisq = _ochisq;
        }
        return new MrqMinResult(chisq, alamda);
    }

    private double mrqcof(Function function, double[] xData, double[] yData,
                          double[] yDataErr, double[] params, double[][] alpha,
                          double[] beta) {
        double[] dyda = new double[params.length];
        double chisq = 0.0;
        int mfit = 0;
        for (int i = 0; i < params.length; i++) {
            if (function.fitParam(i))
                mfit++;
        }
        // Only the lower triangle is cleared and summed; the loop at the end mirrors it into the
        // upper half.
        for (int j = 0; j < mfit; j++) {
            for (int k = 0; k <= j; k++)
                alpha[j][k] = 0.0;
            beta[j] = 0.0;
        }
        for (int i = 0; i < xData.length; i++) {
            final double ymod = function.evaluate(xData[i], params, dyda);
            // Weight is 1/sigma squared, so an error of 0.5 weighs 4. A zero error gives an
            // infinite weight.
            final double sig2i = 1.0 / (yDataErr[i] * yDataErr[i]);
            final double dy = yData[i] - ymod;
            int j = 0;
            // dyda is indexed by full parameter number, while alpha and beta are indexed by
            // position among fitted parameters (j, k).
            for (int l = 0; l < params.length; l++) {
                if (function.fitParam(l)) {
                    final double wt = dyda[l]*sig2i;
                    int k = 0;
                    for (int m = 0; m <= l; m++) {
                        if (function.fitParam(m)) {
                            alpha[j][k] += wt*dyda[m];
                            k++;
                        }
                    }
                    beta[j] += dy*wt;
                    j++;
                }
            }
            chisq += dy*dy*sig2i;
        }
        for (int j = 1; j < mfit; j++) {
            for (int k = 0; k <= j; k++)
                alpha[k][j] = alpha[j][k];
        }
        return chisq;
    }

    /**
     * Spreads the packed fitted-parameter covariance back to full parameter positions and leaves
     * zero rows and columns for fixed ones. With 3 parameters where only 0 and 2 are fitted, row
     * and column 1 are swapped with 2, so the fitted entries land at 0 and 2 and row 1 is zero.
     */
    protected static final void covsrt(double[][] covar, Function function) {
        final int paramCount = function.getParamCount();
        int fitCount = 0;
        for (int i = 0; i < paramCount; i++)
            if (function.fitParam(i))
                fitCount++;
        for (int j = fitCount; j < paramCount; j++)
            for (int i = 0; i <= j; i++) {
                covar[i][j] = 0.0;
                covar[j][i] = 0.0;
            }
        // Work from the last fitted parameter backwards. Its packed position k is never above j,
        // so entries not yet moved are not overwritten.
        int k = fitCount - 1;
        for (int j = paramCount - 1; j >= 0; j--) {
            if (function.fitParam(j)) {
                for (int i = 0; i < paramCount; i++) {
                    double sum = covar[i][k];
                    covar[i][k] = covar[i][j];
                    covar[i][j] = sum;
                }
                for (int i = 0; i < paramCount; i++) {
                    double sum = covar[k][i];
                    covar[k][i] = covar[j][i];
                    covar[j][i] = sum;
                }
                k--;
            }
        }
    }

    /**
     * matrix is the array in its partly reduced state at the point of failure.
     */
    public static class SingularException extends Exception {
        public final double[][] matrix;
        protected SingularException(double[][] matrix) {
            super("singular matrix");
            this.matrix = matrix;
        }
    }

/**
 * Matrix inversion function.
 *
 * Given an N x N matrix a[][], this routine replaces it by its inverse.
 * Also, given an N x M matrix b[][], this routine replaces it by the matrix
 * of solution vectors x.
 *
 * @param a the N x N coefficient array
 * @param b the N x M right-hand side array
 * @throws SingularException if the matrix is singular
 */
    public static final void gaussj(double[][] a, double[][] b)
        throws SingularException {
        // Gauss-Jordan elimination with full pivoting. n comes from b, so a must be at least n x n
        // and b needs at least one row.
        int i = 0, icol = 0, irow = 0, j, k, l, ll;
        double big, dum, pivinv;
        int n, m;

        n = b.length;
        m = b[0].length;
        int[] indxc = new int[n];
        int[] indxr = new int[n];
        int[] ipiv = new int[n];
        for (j = 0; j < n; j++)
            ipiv[j] = 0;
        for (i = 0; i < n; i++) {
            big = 0.0;
            for (j = 0; j < n; j++) {
                // ipiv counts how often each column has served as pivot.
                if (ipiv[j] != 1) {
                    for (k = 0; k < n; k++) {
                        if (ipiv[k] == 0) {
                            // Because the test is >=, an all-zero candidate set still picks a
                            // pivot; the zero test below then rejects it.
                            if (Math.abs(a[j][k]) >= big) {
                                big = Math.abs(a[j][k]);
                                irow = j;
                                icol = k;
                            }
                        }
                        else if (ipiv[k] > 1) {
                            // Reaching a column already pivoted twice means the matrix is
                            // singular.
                            throw new SingularException(a);
                        }
                    }
                }
            }
            ++(ipiv[icol]);
            // Move the pivot onto the diagonal. The swap is recorded so the columns can be
            // unscrambled at the end.
            if (irow != icol) {
                for (l = 0; l < n; l++) {
                    dum = a[irow][l];
                    a[irow][l] = a[icol][l];
                    a[icol][l] = dum;
                }
                for (l = 0; l < m; l++) {
                    dum = b[irow][l];
                    b[irow][l] = b[icol][l];
                    b[icol][l] = dum;
                }
            }
            indxr[i] = irow;
            indxc[i] = icol;
            if (a[icol][icol] == 0.0)
                throw new SingularException(a);
            pivinv = 1.0/a[icol][icol];
            // Set to 1 before scaling so this slot ends as pivinv, which builds the inverse in
            // place.
            a[icol][icol] = 1.0;
            for (l = 0; l < n; l++)
                a[icol][l] *= pivinv;
            for (l = 0; l < m; l++)
                b[icol][l] *= pivinv;
            for (ll = 0; ll < n; ll++) {
                if (ll != icol) {
                    dum = a[ll][icol];
                    // Cleared before subtracting, so the column ends holding the inverse entries.
                    a[ll][icol] = 0.0;
                    for (l = 0; l < n; l++)
                        a[ll][l] -= a[icol][l]*dum;
                    for (l = 0; l < m; l++)
                        b[ll][l] -= b[icol][l]*dum;
                }
            }
        }
        // Undo the column interchanges in reverse order of when they were made.
        for (l=n-1; l >= 0; l--) {
            if (indxr[l] != indxc[l]) {
                for (k = 0; k < n; k++) {
                    dum = a[k][indxr[l]];
                    a[k][indxr[l]] = a[k][indxc[l]];
                    a[k][indxc[l]] = dum;
                }
            }
        }
    }
}
