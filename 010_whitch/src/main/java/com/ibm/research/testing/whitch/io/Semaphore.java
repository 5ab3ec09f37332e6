package com.ibm.research.testing.whitch.io;

/**
 * Counting semaphore
 */
class Semaphore
{
  // value of the semaphore
  private int value = 0;
  // name of the semaphore
  private String name;
  // signals given to waiting threads that no waiting thread has taken yet
  private int wakeups = 0;
  

  /**
   * Create a semaphore with initial value 0
   * @param name  name of the semaphore
   */
  Semaphore(String name)
  {
    this(0, name);
  }


  /**
   * Create a semaphore
   * @param initial  initial value of the semaphore
   */
  public Semaphore(int initial, String name)
  {
    this.name = name;

    if(initial < 0) {
      throw new IllegalArgumentException("The initial value must be an unsigned integer.");
    }
    value = initial;
  }


  /**
   * Wait at the semaphore
   */
  public synchronized void sWait()
  {
    // A negative value counts the waiting threads; the caller waits only if no signal is stored.
    --value;
    if(value >= 0) {
      return;
    }
    while(true) {
      // An interrupt ends the wait only when a signal given to a waiting thread is still pending.
      try {
	wait();
      }
      catch(InterruptedException e) {
	// keep waiting if no signal has arrived yet
      }
      if(wakeups == 0) {
	continue;
      }
      --wakeups;
      return;
    }
  }


  /**
   * Signal to the semaphore
   */
  public synchronized void sSignal()
  {
    ++value;
    // Notifies only when a thread is waiting.
    if(value <= 0) {
      ++wakeups;
      notify();
    }
  }


  /**
   * Signal to the semaphore and all threads waiting on it
   */
  public synchronized void sSignalAll()
  {
    // Releases every waiter but stops at zero, so no permit is left for later sWait() calls.
    while(value < 0) {
      ++value;
      ++wakeups;
      notify();
    }
  }
}
