package smx.utility;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

/**
 * The ThreadComm class is meant to facilitate communication between threads,
 * or between one thread and a GUI or main thread. The communication is based on
 * an internal ArrayList. Simple rules of use:
 * <ul>
 * <li>Do not access the ArrayList directly, always use methods supplied by the
 * ThreadComm class.</li>
 * <li>Do not remove any elements received from the buffer. This violates the
 * buffer's integrity.</li>
 * </ul>
 */

public class ThreadComm {
  /**
   * A reference to the internal buffer.
   */
  private ArrayList buffer;
  
  /**
   * Internal buffer size.
   */
  private int size;
  
  
  /**
   * Constructor, specify internal buffer size. An internal ArrayList of the
   * given size is allocated.
   * 
   * @param size in elements of internal buffer, must be > 0.
   */
  public ThreadComm(int size) {
    buffer = new ArrayList(size);
    this.size = size;
  }
  
  
  /**
   * Default constructor, constructs a ThreadComm with internal buffer size of
   * 1. <code>new ThreadComm(1)</code> is equivalent.
   */
  public ThreadComm() {
    this(1);
  }
  
  
  /**
   * Send elements to the buffer.
   * 
   * @param o elements to send, a reference to the object o is put into the
   *          internal buffer.
   * @param waitFlag if set and the internal buffer is full, will wait for
   *          buffer space to become available up to a maximum of timeout
   *          milliseconds.
   * @param timeout max time to wait in milliseconds before throwing
   *          IOException. timeout must be > 0 if waitFlag is set.
   * @throws EOFException if the internal buffer has been closed.
   * @throws InterruptedIOException if the waiting thread is interrupted.
   * @throws IOException if the waitFlag is set and the timeout expires.
   */
  private synchronized void send(Object[] o,
                                 boolean waitFlag,
                                 int timeout) throws IOException {
    // The loop re-checks after every wake-up because notifyAll also wakes threads whose condition
    // still does not hold. close() ends the wait by nulling the buffer.
    while (null != buffer && buffer.size() == size) {
      try {
        long now = System.currentTimeMillis();
        
        if (waitFlag) {
          // wait(0) waits without limit, so a timed send needs timeout > 0 to time out at all.
          wait(timeout);
          // Only the time actually waited is subtracted, so repeated wake-ups share one overall
          // timeout. For example, 1000 ms minus 300 ms waited leaves 700 ms for the next wait.
          timeout -= (System.currentTimeMillis() - now);
          if (timeout <= 0)
            break;
        } else
          wait();
      } catch (InterruptedException e) {
        throw new InterruptedIOException();
      }
    }
    
    // Closing takes priority over a timeout: a closed buffer always yields EOFException.
    if (null == buffer)
      throw new EOFException();
    
    // The send fails only if the buffer is still full once the timeout is used up. If space
    // appeared by then, the element is still added.
    if (waitFlag && size == buffer.size())
      throw new IOException("send timed out");
    
    buffer.add(o);
    // Wakes receivers blocked on an empty buffer.
    notifyAll();
  }
  
  
  /**
   * Send an element to the buffer, the method will block until space in the
   * buffer becomes available or the supplied timeout has expired.
   * 
   * @param o element to send into the internal buffer.
   * @param timeout max time to wait in milliseconds before throwing
   *          IOException.
   * @throws EOFException if the internal buffer has been closed.
   * @throws IOException if the timeout expires.
   */
  public void send(Object[] o, int timeout) throws IOException {
    send(o,true,timeout);
  }
  
  
  /**
   * Send an element to the buffer, the method will block until space in the
   * buffer becomes available.
   * 
   * @param o element to send, a reference to the object o is put into the
   *          internal buffer.
   * @throws EOFException if the internal buffer has been closed.
   */
  public void send(Object[] o) throws IOException {
    send(o,false,0);
  }
  
  
  /**
   * Receive element(s) from the buffer.
   * 
   * @param waitFlag if set and the internal buffer is empty, will wait for
   *          elements to become available up to a maximum of timeout
   *          milliseconds.
   * @param timeout max time to wait in milliseconds before throwing
   *          IOException. timeout must be > 0 if waitFlag is set.
   * @param fetch if set, fetch elements, otherwise browse the buffer and leave
   *          element(s) unaltered.
   * @return element(s) read or the first element in the buffer when browsing.
   * @throws EOFException if the internal buffer has been closed.
   * @throws InterruptedIOException if the waiting thread is interrupted.
   * @throws IOException if the waitFlag is set and the timeout expires.
   */
  private synchronized Object[] receive(boolean waitFlag,
                                      int timeout,
                                      boolean fetch) throws IOException {
    // The same wait-and-recount scheme as send is used here, waiting for the buffer to become
    // non-empty instead of non-full.
    while (null != buffer && 0 == buffer.size()) {
      try {        
        long now = System.currentTimeMillis();
        
        if (waitFlag) {
          wait(timeout);
          timeout -= (System.currentTimeMillis() - now);
          if (timeout <= 0)
            break;
        } else
          wait();
      } catch (InterruptedException e) {
        throw new InterruptedIOException();
      }
    }

    if (null == buffer)
      throw new EOFException();
    else if (waitFlag && 0 == buffer.size())
      throw new IOException("receive timed out");
    
    Object[] retVal;
    
    // Elements are taken in FIFO order from index 0. Browsing returns the same head element
    // without removing it, so repeated browse() calls see the same array until it is fetched.
    if (fetch)
      retVal = (Object[])buffer.remove(0);
    else
      retVal = (Object[])buffer.get(0);
    
    // After a fetch, this wakes senders blocked on a full buffer.
    notifyAll();
    
    return retVal;
  }
  
  
  /**
   * Receive elements from the buffer, the method will block until elements
   * become available in the buffer or the supplied timeout expires.
   * 
   * @param timeout max time to wait in milliseconds before throwing
   *          IOException.
   * @return element(s) read.
   * @throws EOFException if the internal buffer has been closed.
   * @throws IOException if the timeout expires.
   */
  public Object[] receive(int timeout) throws IOException {
    return receive(true,timeout,true);
  }
  
  
  /**
   * Receive an element from the buffer, the method will block until an element
   * becomes available in the buffer.
   * 
   * @return element read.
   * @throws EOFException if the internal buffer has been closed.
   */
  public Object[] receive() throws IOException {
    return receive(false,0,true);
  }
  
  
  /**
   * Browse the buffer contents without removing the element(s).
   */
  public Object[] browse() throws IOException {
    return receive(false,0,false);
  }

  /**
   * Discard all elements in the buffer.
   */
  public synchronized void flush() {
    if (null != buffer)
      buffer.clear();
  }


  /**
   * Check if the buffer is full.  This is done without blocking.
   *
   * @return true - the buffer is full, false - the buffer is not full.
   */
  public synchronized boolean isFull() {
    return null != buffer && buffer.size() == size;
  }


  /**
   * Check if the buffer is empty.  This is done without blocking.
   * 
   * @return true - the buffer is empty, false - the buffer is not empty.
   */
  public synchronized boolean isEmpty() {
    return null == buffer || buffer.size() == 0;
  }


  /**
   * Close the internal buffer.
   */
  public synchronized void close() {
    if (null != buffer) {
      // Nulling the buffer is the closed state that both wait loops test. notifyAll lets every
      // blocked sender and receiver see it and throw EOFException.
      buffer = null;
      notifyAll();
    }
  }
}
