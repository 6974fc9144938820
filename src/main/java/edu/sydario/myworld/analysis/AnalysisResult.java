package edu.sydario.myworld.analysis;

/**
 * <p>An AnalysisResult represents what the user chose using the
 * AnalysisOperation.
 */
public abstract class AnalysisResult {
  
   //##########################################################################
   
}
