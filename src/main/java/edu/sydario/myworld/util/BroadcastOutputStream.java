/*
 * Sends each write, flush and close to every subscribed stream in the order the streams were
 * added, so one output can be copied to several destinations.
 */
package edu.sydario.myworld.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** An OutputStream that relays data to one or more subscribed OutputStreams.
 * 
 */
public final class BroadcastOutputStream extends OutputStream {

  /**
   * Each stream appears once, because addSubscriber skips a stream that is already present by
   * equals.
   */
  private List _subscribers;

  public BroadcastOutputStream() {
    _subscribers = new MyArrayList();
  }

  public synchronized void addSubscriber(OutputStream subscriber) {
    if (!_subscribers.contains(subscriber)) { _subscribers.add(subscriber); }
  }

  public synchronized void removeSubscriber(OutputStream subscriber) {
    _subscribers.remove(subscriber);
  }

  public void close() throws IOException {
    for (OutputStream stream : (List<OutputStream>) _subscribers) stream.close();
  }

  public synchronized void flush() throws IOException {
    // Subscribers are called in turn, and an IOException from one ends the call before the
    // remaining subscribers are reached.
    for (OutputStream stream : (List<OutputStream>) _subscribers) stream.flush();
  }

  public synchronized void write(byte[] b) throws IOException {
    for (OutputStream stream : (List<OutputStream>) _subscribers) stream.write(b);
  }

  public synchronized void write(byte[] b, int off, int len) throws IOException {
    for (OutputStream stream : (List<OutputStream>) _subscribers) {
      stream.write(b, off, len);
    }
  }

  public synchronized void write(int b) throws IOException {
    for (OutputStream stream : (List<OutputStream>) _subscribers) stream.write(b);
  }
}
