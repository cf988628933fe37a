/*
 * Drives the listener resource through the router. A listener needs a connection, so the @Before
 * method here creates orders:db first; JUnit runs it after the base class's start, which has just
 * reloaded the runtime. The tests then create, update, change state, delete, list and describe
 * listeners of the DatabaseAdapter template and check each result through get.
 */
package com.wm.pkg.art.adminapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.data.IData;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class ListenerTest extends AdminAPITestBase {

	private static final String TEMPLATE = "com.example.db.TableListener";

	@Before
	public void createConnection() throws Exception {
		process("connection", "create", "connectionAlias", "orders:db", "packageName", "Orders", "adapterTypeName", "DatabaseAdapter",
				"connectionFactoryType", "com.example.db.LocalTransactionConnectionFactory");
	}

	/**
	 * retryLimit and retryBackoffTimeout go in as strings; get is expected to answer them as ints,
	 * both at the top level and inside listenerProperties.
	 */
	private IDataMap create(String name, String connectionAlias, String template) throws AdminAPIException {
		return process("listener", "create", "listenerName", name, "packageName", "Orders", "connectionAlias", connectionAlias,
				"listenerTemplate", template, "listenerSettings", map("tableName", "ORDERS", "retryLimit", "3", "retryBackoffTimeout", "10"));
	}

	private IDataMap get(String name) throws AdminAPIException {
		return process("listener", "get", "listenerAlias", name, "adapterTypeName", "DatabaseAdapter");
	}

	@Test
	public void createStoresRetrySettingsAsIntsAndGetReadsThemBack() throws Exception {
		assertEquals(map("listenerName", "orders:rows"), create("orders:rows", "orders:db", TEMPLATE));
		// listenerEnabled starts as the string false, and the name comes back under
		// listenerNodeName.
		assertEquals(map("listenerNodeName", "orders:rows", "packageName", "Orders", "adapterTypeName", "DatabaseAdapter",
				"listenerClassName", TEMPLATE, "listenerEnabled", "false", "retryBackoffTimeout", 10, "retryLimit", 3,
				"listenerProperties", map("tableName", "ORDERS", "retryLimit", 3, "retryBackoffTimeout", 10)), get("orders:rows"));

		// An unknown connection alias is rejected, and so is a template the seed does not list.
		assertThrows(AdminAPIException.class, () -> create("other:rows", "no:such", TEMPLATE));
		assertThrows(AdminAPIException.class, () -> create("other:rows", "orders:db", "com.example.NoSuchTemplate"));
	}

	@Test
	public void updateOverwritesTheGivenSettings() throws Exception {
		create("orders:rows", "orders:db", TEMPLATE);
		// The first update sends a new retryLimit and a new waitInterval; the second sends no
		// settings, so it must leave everything as the first left it.
		process("listener", "update", "listenerName", "orders:rows", "connectionAlias", "orders:db",
				"listenerSettings", map("retryLimit", "5", "waitInterval", "200"));
		process("listener", "update", "listenerName", "orders:rows", "connectionAlias", "orders:db");
		IDataMap listener = get("orders:rows");
		// The top-level retryLimit follows the updated setting: 3 becomes 5.
		assertEquals(5, listener.get("retryLimit"));
		assertEquals(map("tableName", "ORDERS", "retryLimit", 5, "retryBackoffTimeout", 10, "waitInterval", 200), listener.get("listenerProperties"));
	}

	@Test
	public void stateChangeIsSeenInGetAndNeedsActionAndAKnownListener() throws Exception {
		create("orders:rows", "orders:db", TEMPLATE);
		process("listener", "stateChange", "listenerAlias", "orders:rows", "action", "enable");
		// State shows in get only as the string listenerEnabled: true after enable, false after
		// disable.
		assertEquals("true", get("orders:rows").get("listenerEnabled"));
		process("listener", "stateChange", "listenerAlias", "orders:rows", "action", "disable");
		assertEquals("false", get("orders:rows").get("listenerEnabled"));

		// Without action the call fails with 400, naming the missing parameter.
		AdminAPIException noAction = assertThrows(AdminAPIException.class, () -> process("listener", "stateChange", "listenerAlias", "orders:rows"));
		assertEquals(400, noAction.getStatus());
		assertTrue(noAction.getMessage().contains("action"));
		assertThrows(AdminAPIException.class, () -> process("listener", "stateChange", "listenerAlias", "no:such", "action", "enable"));
	}

	@Test
	public void deleteRemovesTheListenerFromList() throws Exception {
		create("orders:rows", "orders:db", TEMPLATE);
		process("listener", "delete", "listenerAlias", "orders:rows");
		assertEquals(0, ((IData[]) process("listener", "list", "adapterTypeName", "DatabaseAdapter").get("listeners")).length);
		// A deleted listener reads back as an empty map.
		assertEquals(new IDataMap(), get("orders:rows"));
	}

	@Test
	public void listGivesLinksOrDetails() throws Exception {
		create("orders:rows", "orders:db", TEMPLATE);
		IData[] links = (IData[]) process("listener", "list", "adapterTypeName", "DatabaseAdapter").get("listeners");
		assertArrayEquals(new IData[] {map("name", "orders:rows", "href", "/admin/adapters/listener/DatabaseAdapter/orders:rows")}, links);
		// Here expand is passed as the string true rather than a Boolean, and the expanded form is
		// expected all the same.
		assertEquals(map("orders:rows", get("orders:rows")), process("listener", "list", "adapterTypeName", "DatabaseAdapter", "expand", "true"));
		// The listener belongs to DatabaseAdapter, so FileAdapter lists none.
		assertEquals(0, ((IData[]) process("listener", "list", "adapterTypeName", "FileAdapter").get("listeners")).length);
	}

	@Test
	public void describeNamesTheTemplateProperties() throws Exception {
		// describe takes only the template: the adapter type and listener type name are found from
		// it, and each template property is named with an empty value.
		assertEquals(map("adapterTypeName", "FileAdapter", "listenerTypeName", "DirectoryListener",
				"templateProperties", map("directory", "", "filePattern", "", "retryLimit", "", "retryBackoffTimeout", "")),
				process("listener", "describe", "listenerTemplate", "com.example.file.DirectoryListener"));
		// Without listenerTemplate describe fails, naming it.
		AdminAPIException missing = assertThrows(AdminAPIException.class, () -> process("listener", "describe"));
		assertTrue(missing.getMessage().contains("listenerTemplate"));
	}

	@Test
	public void describeCFListsTheAdapterListenerTypes() throws Exception {
		// The listener type names of one adapter, expected here to be a single short name.
		assertEquals(List.of("TableListener"), process("listener", "describeCF", "adapterTypeName", "DatabaseAdapter").get("listenerTypeName"));
	}
}
