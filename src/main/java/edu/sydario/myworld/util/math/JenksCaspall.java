/*
 * Computes class break indices for a float array, first by splitting it into runs of near-equal
 * length and then by Jenks–Caspall style refinement. getNaturalBreaks starts from
 * getQuantileBreaks and repeatedly moves each value to the class with the nearer mean until the
 * breaks stop changing. It then nudges each break in four sweeps, keeping moves that raise the
 * index from computeTAI, and reassigns again until stable. The mean and error helpers treat break
 * j as the exclusive end of class j and the previous break as its start.
 */
package edu.sydario.myworld.util.math;

import java.util.Arrays;

public final class JenksCaspall
{
  /**
   * Returns one index per class, splitting values into runs of about equal length, with the last
   * entry always values.length - 1. For 10 values and 3 classes the step is 3.33 and the breaks
   * are 3, 7 and 9.
   */
  public static int[] getQuantileBreaks(float[] values, int classes)
  {
    // With no more values than classes, each value gets its own break and the surplus classes
    // repeat the last index: 2 values and 4 classes give 0, 1, 1, 1.
    if (values.length <= classes)
    {
      int[] breaks = new int[classes];
      for (int i = 0; i < values.length; i++)
        breaks[i] = i;
      for (int i = values.length; i < classes; i++)
        breaks[i] = values.length - 1;
      return breaks;
    }
    
    int[] breaks = new int[classes];
    double step = values.length / ((double) classes);
    
    double b = 0;
    for (int i = 0; i < classes - 1; i++)
    {
      b += step;
      breaks[i] = (int) StrictMath.round(b);
    }
    breaks[classes - 1] = values.length - 1;
    
    // Ten fixed passes of adjustment, with no early exit on convergence.
    for (int i = 0; i < 10; i++)
    {
      // Move breaks past runs of equal values
      for (int j = classes - 2; j >= 0; j--)
        while (values[breaks[j]] == values[breaks[j] - 1] && breaks[j] + 1 < breaks[j + 1])
          breaks[j]++;
      
      // Where breaks[j] and breaks[j+1] are adjacent and the class after them has room, both
      // breaks shift up by one, so the one-index class slides forward.
      for (int j = 0; j < classes - 2; j++)
      {
        if (breaks[j] + 1 == breaks[j + 1] && breaks[j + 1] + 1 < breaks[j + 2])
        {
          breaks[j + 1]++;
          breaks[j]++;
        }
      }
    }
    
    return breaks;
  }
  
  /**
   * Returns one exclusive end index per class, the last being values.length; a single class
   * returns just that length.
   */
  public static int[] getNaturalBreaks(float[] values, int classes)
  {
    if (classes == 1)
      return new int[] {values.length};
    
    // These starting breaks are also the accepted set, which the code below overwrites in place.
    int[] quantileBreaks = getQuantileBreaks(values, classes);
    double[] classMeans = new double[classes];
    computeClassMeans(values, quantileBreaks, classMeans);
    double[] classErrors = new double[classes];
    
    double total = 0;
    for (int i = 0; i < values.length; i++)
      total += values[i];
    
    // absDeviation is the sum of absolute deviations from the overall mean and is the denominator
    // in computeTAI. When all values are equal it is 0, computeTAI yields NaN, and since NaN never
    // compares greater, no break move is accepted.
    double mean = total / values.length;
    double absDeviation = 0;
    for (int i = 0; i < values.length; i++)
      absDeviation += Math.abs(values[i] - mean);
    
    // breaks is the candidate set and quantileBreaks the accepted one. tmpMeans and tmpErrors
    // shadow classMeans and classErrors, so a trial move is undone by copying back.
    int[] breaks = new int[quantileBreaks.length];
    System.arraycopy(quantileBreaks, 0, breaks, 0, classes);
    
    double[] tmpMeans = new double[classMeans.length];
    double[] tmpErrors = new double[classErrors.length];
    
    while (true)
    {
      // Reassign values to the class whose mean is nearest
      for (int i = 0, c = 0; i < values.length; i++)
      {
        // Scanning in index order, the first value closer to the mean of class c+1 than to that of
        // class c becomes the start of class c+1, and c advances; the scan stops once classes-1
        // breaks are placed.
        double abs = Math.abs(values[i] - classMeans[c]);
        if (Math.abs(values[i] - classMeans[c + 1]) < abs)
        {
          breaks[c] = i;
          if (++c == classes - 1)
            break;
        }
      }
      // The final break is the exclusive end of all values. getQuantileBreaks sets it to
      // values.length - 1, so the first comparison below always differs and at least one
      // reassignment round runs.
      breaks[classes - 1] = values.length;
      
      // Unchanged breaks mean the mean-based reassignment has converged, and the local search
      // starts from them.
      if (Arrays.equals(breaks, quantileBreaks))
      {
        computeClassErrors(values, quantileBreaks, classMeans, classErrors);
        double bestFit = computeTAI(classErrors, absDeviation);
        double localFit;
        
        System.arraycopy(quantileBreaks, 0, breaks, 0, quantileBreaks.length);
        System.arraycopy(classMeans, 0, tmpMeans, 0, classMeans.length);
        System.arraycopy(classErrors, 0, tmpErrors, 0, classErrors.length);
        
        for (int i = 0; i < quantileBreaks.length - 1; i++)
        {
          // First forward sweep: each break tries moving up by 20% of its class length, at least
          // 1, so a class of 50 values starts at step 10. A move that raises the index is kept and
          // retried at the same step; otherwise it is undone and the step halves until a try at
          // step 1 fails.
          int step = Math.max(1, (int) StrictMath.round((quantileBreaks[i] - (i == 0 ? 0 : quantileBreaks[i - 1])) * .2));
          while (true)
          {
            // The move must leave class i+1 non-empty, so breaks[i] + step must stay below
            // breaks[i+1].
            if (breaks[i] + step >= breaks[i + 1])
            {
              if (step == 1)
                break;
              step >>= 1;
              continue;
            }
            
            breaks[i] += step;
            
            // Moving break i changes only classes i and i+1, so only their means and errors are
            // recomputed.
            computeClassMeans(values, breaks, tmpMeans, i, i + 1);
            computeClassErrors(values, breaks, tmpMeans, tmpErrors, i, i + 1);
            localFit = computeTAI(tmpErrors, absDeviation);
            if (localFit > bestFit)
            {
              quantileBreaks[i] = breaks[i];
              classMeans[i] = tmpMeans[i];
              classMeans[i + 1] = tmpMeans[i + 1];
              classErrors[i] = tmpErrors[i];
              classErrors[i + 1] = tmpErrors[i + 1];
              
              bestFit = localFit;
              continue;
            }
            
            breaks[i] = quantileBreaks[i];
            tmpMeans[i] = classMeans[i];
            tmpMeans[i + 1] = classMeans[i + 1];
            tmpErrors[i] = classErrors[i];
            tmpErrors[i + 1] = classErrors[i + 1];
            
            if (step == 1)
              break;
            step >>= 1;
          }
        }
        
        for (int i = quantileBreaks.length - 2; i >= 0; i--)
        {
          // Backward sweep from the last movable break down, with a step of 10% of the class
          // length, lowering break i under the same keep-or-undo rule.
          int step = Math.max(1, (int) StrictMath.round((quantileBreaks[i] - (i == 0 ? 0 : quantileBreaks[i - 1])) * .1));
          while (true)
          {
            // Keeps class i non-empty: the lowered break must stay above the previous break, or
            // above 0 for the first break.
            if ((i > 0 && quantileBreaks[i] - step <= quantileBreaks[i - 1]) || (i == 0 && quantileBreaks[i] <= step))
            {
              if (step == 1)
                break;
              step >>= 1;
              continue;
            }
            
            breaks[i] -= step;
            
            computeClassMeans(values, breaks, tmpMeans, i, i + 1);
            computeClassErrors(values, breaks, tmpMeans, tmpErrors, i, i + 1);
            localFit = computeTAI(tmpErrors, absDeviation);
            if (localFit > bestFit)
            {
              quantileBreaks[i] = breaks[i];
              classMeans[i] = tmpMeans[i];
              classMeans[i + 1] = tmpMeans[i + 1];
              classErrors[i] = tmpErrors[i];
              classErrors[i + 1] = tmpErrors[i + 1];
              
              bestFit = localFit;
              continue;
            }
            
            breaks[i] = quantileBreaks[i];
            tmpMeans[i] = classMeans[i];
            tmpMeans[i + 1] = classMeans[i + 1];
            tmpErrors[i] = classErrors[i];
            tmpErrors[i + 1] = classErrors[i + 1];
            
            if (step == 1)
              break;
            step >>= 1;
          }
        }
        
        // The forward and backward sweeps repeat with 10% steps, starting from the breaks accepted
        // so far.
        for (int i = 0; i < quantileBreaks.length - 1; i++)
        {
          int step = Math.max(1, (int) StrictMath.round((quantileBreaks[i] - (i == 0 ? 0 : quantileBreaks[i - 1])) * .1));
          while (true)
          {
            if (breaks[i] + step >= breaks[i + 1])
            {
              if (step == 1)
                break;
              step >>= 1;
              continue;
            }
            
            breaks[i] += step;
            
            computeClassMeans(values, breaks, tmpMeans, i, i + 1);
            computeClassErrors(values, breaks, tmpMeans, tmpErrors, i, i + 1);
            localFit = computeTAI(tmpErrors, absDeviation);
            if (localFit > bestFit)
            {
              quantileBreaks[i] = breaks[i];
              classMeans[i] = tmpMeans[i];
              classMeans[i + 1] = tmpMeans[i + 1];
              classErrors[i] = tmpErrors[i];
              classErrors[i + 1] = tmpErrors[i + 1];
              
              bestFit = localFit;
              continue;
            }
            
            breaks[i] = quantileBreaks[i];
            tmpMeans[i] = classMeans[i];
            tmpMeans[i + 1] = classMeans[i + 1];
            tmpErrors[i] = classErrors[i];
            tmpErrors[i + 1] = classErrors[i + 1];
            
            if (step == 1)
              break;
            step >>= 1;
          }
        }
        
        for (int i = quantileBreaks.length - 2; i >= 0; i--)
        {
          int step = Math.max(1, (int) StrictMath.round((quantileBreaks[i] - (i == 0 ? 0 : quantileBreaks[i - 1])) * .1));
          while (true)
          {
            if ((i > 0 && quantileBreaks[i] - step <= quantileBreaks[i - 1]) || (i == 0 && quantileBreaks[i] <= step))
            {
              if (step == 1)
                break;
              step >>= 1;
              continue;
            }
            
            breaks[i] -= step;
            
            computeClassMeans(values, breaks, tmpMeans, i, i + 1);
            computeClassErrors(values, breaks, tmpMeans, tmpErrors, i, i + 1);
            localFit = computeTAI(tmpErrors, absDeviation);
            if (localFit > bestFit)
            {
              quantileBreaks[i] = breaks[i];
              classMeans[i] = tmpMeans[i];
              classMeans[i + 1] = tmpMeans[i + 1];
              classErrors[i] = tmpErrors[i];
              classErrors[i + 1] = tmpErrors[i + 1];
              
              bestFit = localFit;
              continue;
            }
            
            breaks[i] = quantileBreaks[i];
            tmpMeans[i] = classMeans[i];
            tmpMeans[i + 1] = classMeans[i + 1];
            tmpErrors[i] = classErrors[i];
            tmpErrors[i + 1] = classErrors[i + 1];
            
            if (step == 1)
              break;
            step >>= 1;
          }
        }
        
        // Moves kept by the sweeps can leave values nearer another class's mean, so reassignment
        // runs again until stable before the breaks are returned.
        while (true)
        {
          for (int i = 0, c = 0; i < values.length; i++)
          {
            double abs = Math.abs(values[i] - classMeans[c]);
            if (Math.abs(values[i] - classMeans[c + 1]) < abs)
            {
              breaks[c] = i;
              if (++c == classes - 1)
                break;
            }
          }
          breaks[classes - 1] = values.length;
          
          if (Arrays.equals(breaks, quantileBreaks))
            return quantileBreaks;
          
          System.arraycopy(breaks, 0, quantileBreaks, 0, classes);
          computeClassMeans(values, quantileBreaks, classMeans);
        }
      }
      
      // Not yet converged: adopt the reassigned breaks and recompute every mean for the next
      // round.
      System.arraycopy(breaks, 0, quantileBreaks, 0, classes);
      computeClassMeans(values, quantileBreaks, classMeans);
    }
  }
  
  private static void computeClassMeans(float[] values, int[] breaks, double[] means)
  {
    computeClassMeans(values, breaks, means, 0, breaks.length - 1);
  }
  
  /**
   * Class j spans from breaks[j-1] (0 for the first class) up to but not including breaks[j],
   * capped at values.length. i carries over between classes, so the ranges are contiguous; an
   * empty class gets 0/0, which is NaN.
   */
  private static void computeClassMeans(float[] values, int[] breaks, double[] means, int startClass, int endClass)
  {
    for (int i = startClass == 0 ? 0 : breaks[startClass - 1], j = startClass; j <= endClass; j++)
    {
      double sum = 0;
      double count = 0;
      for (; i < breaks[j] && i < values.length; i++)
      {
        sum += values[i];
        count++;
      }
      means[j] = sum / count;
    }
  }
  
  private static void computeClassErrors(float[] values, int[] breaks, double[] means, double[] errors)
  {
    computeClassErrors(values, breaks, means, errors, 0, breaks.length - 1);
  }
  
  /**
   * Uses the same ranges as computeClassMeans. Each class error is the sum of absolute, not
   * squared, deviations from the supplied mean.
   */
  private static void computeClassErrors(float[] values, int[] breaks, double[] means, double[] errors, int startClass, int endClass)
  {
    for (int i = startClass == 0 ? 0 : breaks[startClass - 1], j = startClass; j <= endClass; j++)
    {
      double mean = means[j];
      double error = 0;
      for (; i < breaks[j] && i < values.length; i++)
        error += Math.abs(values[i] - mean);
      
      errors[j] = error;
    }
  }
  
  // Tabular accuracy index: 1 minus the share of total absolute deviation left within classes
  private static double computeTAI(double[] errors, double total)
  {
    double sumError = 0;
    for (int i = 0; i < errors.length; i++)
      sumError += errors[i];
    // Class errors summing to 20 against a total of 100 give 0.8; 1.0 means every value equals its
    // class mean, and higher is better for the sweeps.
    return 1 - (sumError / total);
  }
}
