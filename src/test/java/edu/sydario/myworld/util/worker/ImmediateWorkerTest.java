package edu.sydario.myworld.util.worker;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ImmediateWorkerTest {

  /** A failing construct() leaves its error as the value, for the completion listener to report. */
  @Test
  public void failingConstructGivesItsErrorAsTheValue() {
    final IllegalStateException failure = new IllegalStateException("no such field");
    Worker worker = new ImmediateWorker() {
      public Object construct() {
        throw failure;
      }
    };
    worker.start();
    assertSame(failure, worker.get());
  }
}
