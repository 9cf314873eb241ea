/*
 * A fixed-size FIFO of bytes. The serial port's event thread puts received bytes in while a script
 * thread takes them out, so every method is synchronized.
 */
package o3;

public class ByteQueue {
  private final byte[] buf;
  private int head = 0;  // index of the oldest byte
  private int count = 0; // number of bytes held

  /** A size below 1 is taken as 1. */
  public ByteQueue(int size) {
    buf = new byte[Math.max(size, 1)];
  }

  // When the queue is full the new byte is dropped; the bytes already held are kept.
  public synchronized void enqueue(byte b) {
    if (count == buf.length) return;
    buf[(head + count) % buf.length] = b;
    count++;
  }

  /** The oldest byte, or 0 when the queue is empty. */
  public synchronized byte dequeue() {
    if (count == 0) return 0;
    byte b = buf[head];
    head = (head + 1) % buf.length;
    count--;
    return b;
  }

  public synchronized void clear() {
    head = 0;
    count = 0;
  }

  public synchronized boolean isEmpty() {
    return count == 0;
  }

  /** The number of bytes held. */
  public synchronized int getSize() {
    return count;
  }
}
