package unnamed;

/**
 * Target 0 is handled at once. Targets 1 and 2 wake the thread on the login queue, 3 wakes the one
 * on the net queue, and 4 and 5 only enqueue. Other targets are dropped.
 */
public final class MessageRouter {
	public static EventQueue loginQueue;
	public static EventQueue mainQueue;
	public static EventQueue netQueue;
	public static EventQueue uiQueue;
	public static EventQueue eventQueue;

	public static void init(MediaPlayerThread mediaThread, DataThread dataThread) {
		loginQueue = new EventQueue();
		mainQueue = new EventQueue();
		netQueue = new EventQueue();
		uiQueue = new EventQueue();
		eventQueue = new EventQueue();
	}

	public static void post(int target, Node node) {
		EventQueue queue;
		switch (target) {
			case 0:
				handleMessage(node);
				return;
			case 1:
				loginQueue.add(node);
				wakeQueue(7);
				return;
			case 2:
				mainQueue.add(node);
				wakeQueue(7);
				return;
			case 3:
				netQueue.add(node);
				wakeQueue(6);
				return;
			case 4:
				queue = uiQueue;
				break;
			case 5:
				queue = eventQueue;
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
				loginQueue.addFirst(node);
				wakeQueue(7);
				return;
			case 2:
				mainQueue.addFirst(node);
				wakeQueue(7);
				return;
			case 3:
				netQueue.addFirst(node);
				wakeQueue(6);
				return;
			case 4:
				queue = uiQueue;
				break;
			case 5:
				queue = eventQueue;
				break;
			default:
				return;
		}
		queue.addFirst(node);
	}

	private static void handleMessage(Node node) {
		// Only kind 3 nodes, cast to IntTag, are acted on. Value 0 clears the main queue and
		// queues NumberNode(2); value 1 clears it and forwards the node itself.
		if (node.kind == 3) {
			EventQueue queue;
			Node replacement;
			IntTag intTag = (IntTag) node;
			switch (intTag.value) {
				case 0:
					mainQueue.clear();
					queue = loginQueue;
					replacement = new NumberNode(2);
					break;
				case 1:
					mainQueue.clear();
					queue = loginQueue;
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
				queue = loginQueue;
				break;
			case 2:
				queue = mainQueue;
				break;
			case 3:
				queue = netQueue;
				break;
			case 4:
				queue = uiQueue;
				break;
			case 5:
				queue = eventQueue;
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
				queue = loginQueue;
				break;
			case 2:
				queue = mainQueue;
				break;
			case 3:
				queue = netQueue;
				break;
			case 4:
				queue = uiQueue;
				break;
			case 5:
				queue = eventQueue;
				break;
			default:
				return node;
		}
		// Removes the head rather than just reading it.
		node = queue.poll();
		return node;
	}

	// 6 wakes the thread waiting on the net queue, 7 the one on the login queue
	private static void wakeQueue(int dest) {
		switch (dest) {
			case 6:
				// notify requires holding the queue's monitor; otherwise it throws
				// IllegalMonitorStateException.
				synchronized (netQueue) {
					netQueue.notify();
				}
				return;
			case 7:
				synchronized (loginQueue) {
					loginQueue.notify();
				}
				return;
		}
	}
}
