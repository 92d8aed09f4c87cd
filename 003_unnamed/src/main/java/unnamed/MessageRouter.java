package unnamed;

/**
 * Target 0 is handled at once. Targets 1 and 2 wake the thread on the player queue, 3 wakes the one
 * on the data queue, and 4 and 5 only enqueue. Other targets are dropped.
 */
public final class MessageRouter {
	public static EventQueue playerQueue;
	public static EventQueue streamQueue;
	public static EventQueue dataQueue;
	public static EventQueue guiQueue;
	public static EventQueue guiDataQueue;

	public static void init(MediaPlayerThread mediaThread, DataThread dataThread) {
		playerQueue = new EventQueue();
		streamQueue = new EventQueue();
		dataQueue = new EventQueue();
		guiQueue = new EventQueue();
		guiDataQueue = new EventQueue();
	}

	public static void post(int target, Node node) {
		EventQueue queue;
		switch (target) {
			case 0:
				handleMessage(node);
				return;
			case 1:
				playerQueue.add(node);
				wakeQueue(7);
				return;
			case 2:
				streamQueue.add(node);
				wakeQueue(7);
				return;
			case 3:
				dataQueue.add(node);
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
		queue.add(node);
	}

	/**
	 * Same routing as post, but the node goes to the front of the queue.
	 */
	public static void postUrgent(int dest, Node node) {
		EventQueue queue;
		switch (dest) {
			case 0:
				handleMessage(node);
				return;
			case 1:
				playerQueue.addFirst(node);
				wakeQueue(7);
				return;
			case 2:
				streamQueue.addFirst(node);
				wakeQueue(7);
				return;
			case 3:
				dataQueue.addFirst(node);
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
		queue.addFirst(node);
	}

	private static void handleMessage(Node node) {
		// Only kind 3 nodes, cast to IntTag, are acted on. Value 0 clears the stream queue and
		// queues NumberNode(2); value 1 clears it and forwards the node itself.
		if (node.kind == 3) {
			EventQueue queue;
			Node replacement;
			IntTag intTag = (IntTag) node;
			switch (intTag.value) {
				case 0:
					streamQueue.clear();
					queue = playerQueue;
					replacement = new NumberNode(2);
					break;
				case 1:
					streamQueue.clear();
					queue = playerQueue;
					replacement = node;
					break;
				default:
					return;
			}
			queue.add(replacement);
			wakeQueue(7);
		}
	}

	public static int pendingCount(int dest) {
		// Returns -1 for an unknown target, including 0.
		int count = -1;
		EventQueue queue;
		switch (dest) {
			case 1:
				queue = playerQueue;
				break;
			case 2:
				queue = streamQueue;
				break;
			case 3:
				queue = dataQueue;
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

	public static Node peekMessage(int dest) {
		Node node = null;
		EventQueue queue;
		switch (dest) {
			case 1:
				queue = playerQueue;
				break;
			case 2:
				queue = streamQueue;
				break;
			case 3:
				queue = dataQueue;
				break;
			case 4:
				queue = guiQueue;
				break;
			case 5:
				queue = guiDataQueue;
				break;
			default:
				return node;
		}
		// Removes the head rather than just reading it.
		node = queue.poll();
		return node;
	}

	// 6 wakes the thread waiting on the data queue, 7 the one on the player queue
	private static void wakeQueue(int dest) {
		switch (dest) {
			case 6:
				// notify requires holding the queue's monitor; otherwise it throws
				// IllegalMonitorStateException.
				synchronized (dataQueue) {
					dataQueue.notify();
				}
				return;
			case 7:
				synchronized (playerQueue) {
					playerQueue.notify();
				}
				return;
		}
	}
}
