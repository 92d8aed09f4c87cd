/*
 * Routes messages between a player thread, a network thread and five queues, all held in static
 * fields that the constructor assigns. Producers call dispatch with a queue id from 0 to 5.
 * Consumers call pendingCount and takeMessage with ids 1 to 5 and get -1 or null for any other id.
 * A push to playerQueue or mediaQueue is followed by a notify on the playerQueue monitor, and a
 * push to networkQueue by a notify on networkQueue. The time accessors read and write fields of
 * eventThread directly, so they need the constructor to have run first.
 */
package unnamed;

/**
 * Holds the player thread, network thread and five message queues. The constructor starts both threads,
 * and the static methods rely on it having run.
 */
public final class Engine {
  public static MediaPlayerThread eventThread;
  public static Renderer networkThread;
  public static MessageQueue playerQueue;
  public static MessageQueue mediaQueue;
  public static MessageQueue networkQueue;
  public static MessageQueue guiQueue;
  public static MessageQueue guiDataQueue;

  public Engine() {
    eventThread = new MediaPlayerThread();
    networkThread = new Renderer();
    playerQueue = new MessageQueue();
    mediaQueue = new MessageQueue();
    networkQueue = new MessageQueue();
    guiQueue = new MessageQueue();
    guiDataQueue = new MessageQueue();
    // Both threads start only after all five queue fields are assigned, so code running in either
    // thread finds the queues set.
    eventThread.start();
    networkThread.start();
  }

  /**
   * Id 0 is handled at once. 1 and 2 wake the waiter on playerQueue and 3 the one on
   * networkQueue. 4 and 5 are queued without notify. Unknown ids are dropped.
   */
  public static void dispatch(int queueId, Message message) {
    MessageQueue queue;
    switch (queueId) {
      case 0:
        handleMessage(message);
        return;
      case 1:
        playerQueue.push(message);
        // Id 7 notifies the playerQueue monitor. The mediaQueue case below also wakes that monitor
        // and never mediaQueue's own.
        wakeQueue(7);
        return;
      case 2:
        mediaQueue.push(message);
        wakeQueue(7);
        return;
      case 3:
        networkQueue.push(message);
        wakeQueue(6);
        return;
      case 4:
        queue = guiQueue;
        break;
      case 5:
        queue = guiDataQueue;
        break;
      default:
        return;
    }
    // Only ids 4 and 5 reach this push, and no notify follows it, so a thread waiting on those
    // queues is not woken by it.
    queue.push(message);
  }

  /**
   * Acts only on type 3 with code 0 or 1. Both flush mediaQueue first. Code 0 queues a new
   * AudioMessage(2); code 1 forwards the message itself.
   */
  private static void handleMessage(Message message) {
    // The cast below needs every type-3 message to be an IntMessage. Any other class carrying type
    // 3 throws ClassCastException.
    if (message.type != 3)
      return;
    IntMessage intMsg = (IntMessage)message;

    MessageQueue targetQueue;
    Message newMessage;

    switch (intMsg.code) {
      case 0:
        mediaQueue.flush();
        targetQueue = playerQueue;
        newMessage = new AudioMessage(2);
        break;
      case 1:
        mediaQueue.flush();
        targetQueue = playerQueue;
        newMessage = message;
        break;
      default:
        return;
    }
    targetQueue.push(newMessage);
    wakeQueue(7);
  }

  /**
   * Returns the queue's size for ids 1 to 5, and -1 for every other id, including 0, which has no
   * queue.
   */
  public static int pendingCount(int queueId) {
    int count = -1;
    MessageQueue queue;

    switch (queueId) {
      case 1:
        queue = playerQueue;
        break;
      case 2:
        queue = mediaQueue;
        break;
      case 3:
        queue = networkQueue;
        break;
      case 4:
        queue = guiQueue;
        break;
      case 5:
        queue = guiDataQueue;
        break;
      default:
        return count;
    }

    count = queue.size();
    return count;
  }

  /**
   * Ids outside 1 to 5 return null without touching any queue.
   */
  public static Message takeMessage(int queueId) {
    Message message = null;
    MessageQueue queue;

    switch (queueId) {
      case 1:
        queue = playerQueue;
        break;
      case 2:
        queue = mediaQueue;
        break;
      case 3:
        queue = networkQueue;
        break;
      case 4:
        queue = guiQueue;
        break;
      case 5:
        queue = guiDataQueue;
        break;
      default:
        return message;
    }

    message = queue.take();
    return message;
  }

  /**
   * Object.notify requires holding the object's monitor, so each notify sits inside synchronized
   * on the same queue. Each call wakes at most one waiting thread, and ids other than 6 and 7 do
   * nothing.
   */
  private static void wakeQueue(int queueId) {
    switch (queueId) {
      case 6:
        synchronized (networkQueue) {
          networkQueue.notify();
        }
        break;
      case 7:
        synchronized (playerQueue) {
          playerQueue.notify();
        }
        return;
      default:
        break;
    }
  }

  /**
   * Stores the value in eventThread.pauseStartMillis. getTime reads mediaOffset, a different
   * field.
   */
  public static void setTimeOffset(long value) {
    eventThread.pauseStartMillis = value;
  }

  public static long getTime() {
    return eventThread.mediaOffset;
  }

  public static void setLastTime(long value) {
    eventThread.lastStartTime = value;
  }

  public static long getLastTime() {
    return eventThread.lastStartTime;
  }

  public static long getElapsed() {
    return eventThread.totalBufferedTime;
  }

  public static void hideWindow() {
    // Without a video control there is nothing to hide, and the call does nothing.
    if (eventThread.videoControl != null)
      eventThread.videoControl.setVisible(false);
  }
}
