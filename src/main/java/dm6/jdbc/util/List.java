package dm6.jdbc.util;

/**
 * FIFO queue: addLast appends, currentNode is the oldest element and remove drops it. Not
 * thread-safe; callers guard it.
 */
public class List {
	public void addLast(Object value) {
		Node node = new Node(value);
		if (tail == null)
			head = node;
		else
			tail.next = node;
		tail = node;
	}

	/** The oldest element, or null when empty. */
	public Object currentNode() {
		return head == null ? null : head.value;
	}

	/** Drops the oldest element; does nothing when empty. */
	public void remove() {
		if (head == null)
			return;
		head = head.next;
		if (head == null)
			tail = null;
	}

	public boolean isEmpty() {
		return head == null;
	}

	private static class Node {
		Node(Object value) {
			this.value = value;
		}

		Object value;
		Node next;
	}

	private Node head;
	private Node tail;
}
