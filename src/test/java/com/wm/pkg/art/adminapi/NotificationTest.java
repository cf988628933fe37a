/*
 * Checks the notification resource against the seed's DatabaseAdapter notifications, one of each
 * kind as the list test expects, which every test finds afresh because the runtime is reloaded
 * before it. Every request names the kind in node, polling or listener, and the tests check that a
 * name is found only under its own kind.
 */
package com.wm.pkg.art.adminapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.data.IData;

import org.junit.Test;

public class NotificationTest extends AdminAPITestBase {

	private static final String POLLING = "orders.notifications:newOrders";

	private static final String LISTENER = "orders.notifications:orderEvents";

	/**
	 * node picks the kind; POLLING and LISTENER each exist under one kind only.
	 */
	private IDataMap get(String name, String node) throws AdminAPIException {
		return process("notification", "get", "notificationAlias", name, "adapterTypeName", "DatabaseAdapter", "node", node);
	}

	private IData[] links(String node) throws AdminAPIException {
		return (IData[]) process("notification", "list", "adapterTypeName", "DatabaseAdapter", "node", node).get("notifications");
	}

	@Test
	public void stateChangeOfEitherKindIsSeenInGet() throws Exception {
		// Enabling the polling notification is seen as state enabled under notificationProperties.
		process("notification", "stateChange", "notificationAlias", POLLING, "node", "polling", "action", "enable");
		assertEquals(map("state", "enabled"), get(POLLING, "polling").get("notificationProperties"));
		process("notification", "stateChange", "notificationAlias", LISTENER, "node", "listener", "action", "disable");
		assertEquals(map("state", "disabled"), get(LISTENER, "listener").get("notificationProperties"));
	}

	@Test
	public void stateChangeNeedsNodeAndAKnownNameOfThatKind() throws Exception {
		// Without node the call fails with 400, naming the missing parameter.
		AdminAPIException noNode = assertThrows(AdminAPIException.class,
				() -> process("notification", "stateChange", "notificationAlias", POLLING, "action", "enable"));
		assertEquals(400, noNode.getStatus());
		assertTrue(noNode.getMessage().contains("node"));
		assertThrows(AdminAPIException.class, () -> process("notification", "stateChange", "notificationAlias", "no:such", "node", "polling", "action", "enable"));
		// The listener notification's name asked for under node polling is unknown there, so
		// stateChange fails.
		assertThrows(AdminAPIException.class, () -> process("notification", "stateChange", "notificationAlias", LISTENER, "node", "polling", "action", "enable"));
	}

	@Test
	public void getAnswersTheNotificationOfTheGivenKind() throws Exception {
		// As seeded, the polling notification is disabled and suspendStatus is the string false.
		assertEquals(map("notificationNodeName", POLLING, "packageName", "OrderNotifications", "adapterTypeName", "DatabaseAdapter",
				"notificationClassName", "com.example.db.InsertNotification", "notificationProperties", map("state", "disabled"),
				"suspendStatus", "false"), get(POLLING, "polling"));
		assertEquals("com.example.db.ListenerNotification", get(LISTENER, "listener").get("notificationClassName"));
		// Under the wrong kind get answers an empty map, while stateChange and delete fail.
		assertEquals(new IDataMap(), get(LISTENER, "polling"));
	}

	@Test
	public void listHoldsOnlyItsOwnKindAsLinksOrDetails() throws Exception {
		assertArrayEquals(new IData[] {map("name", POLLING, "href", "/admin/adapters/notification/DatabaseAdapter/" + POLLING)}, links("polling"));
		assertArrayEquals(new IData[] {map("name", LISTENER, "href", "/admin/adapters/notification/DatabaseAdapter/" + LISTENER)}, links("listener"));
		assertEquals(map(LISTENER, get(LISTENER, "listener")),
				process("notification", "list", "adapterTypeName", "DatabaseAdapter", "node", "listener", "expand", true));
	}

	@Test
	public void deleteRemovesTheNotificationOfTheGivenKindOnly() throws Exception {
		// Deleting the polling notification under node listener fails and removes nothing, since
		// the next delete of it under polling still succeeds.
		assertThrows(AdminAPIException.class, () -> process("notification", "delete", "notificationAlias", POLLING, "node", "listener"));
		process("notification", "delete", "notificationAlias", POLLING, "node", "polling");
		assertEquals(0, links("polling").length);
		// Deleting one kind leaves the other kind's notification listed.
		assertEquals(1, links("listener").length);
		process("notification", "delete", "notificationAlias", LISTENER, "node", "listener");
		assertEquals(0, links("listener").length);
	}
}
