/* Stand-in for the Integration Server: the namespace, the nodes by name. */
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.HashMap;

public class Namespace {

	private static final Namespace current = new Namespace();

	private final HashMap<NSName, NSNode> nodes = new HashMap<NSName, NSNode>();

	public static Namespace current() {
		return current;
	}

	public synchronized NSNode getNode(NSName name) {
		return nodes.get(name);
	}

	public synchronized void putNode(NSNode node) {
		nodes.put(node.getNSName(), node);
	}

	public synchronized NSNode removeNode(NSName name) {
		return nodes.remove(name);
	}

	public synchronized void clear() {
		nodes.clear();
	}
}
