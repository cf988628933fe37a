/*
 * Drives the connection resource through the router from create to delete. Each test starts with
 * no connections, as the base class reloads the runtime, makes what it needs with create and reads
 * results back with get. The tests also pin the failures: a taken alias, an unknown factory type,
 * a missing parameter, an unknown alias.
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

import java.util.List;

public class ConnectionTest extends AdminAPITestBase {

	private static final String DB_FACTORY = "com.example.db.LocalTransactionConnectionFactory";

	/**
	 * Sends the settings under connectionSettings and connectionManagerSettings; get answers them
	 * under connectionProperties and connectionManagerProperties.
	 */
	private IDataMap create(String alias, String adapterType, String factoryType) throws AdminAPIException {
		return process("connection", "create", "connectionAlias", alias, "packageName", "Orders", "adapterTypeName", adapterType,
				"connectionFactoryType", factoryType, "connectionSettings", map("serverName", "localhost", "portNumber", "5432"),
				"connectionManagerSettings", map("maximumPoolSize", "10"));
	}

	private IDataMap get(String alias) throws AdminAPIException {
		return process("connection", "get", "connectionAlias", alias, "adapterTypeName", "DatabaseAdapter");
	}

	@Test
	public void createStoresTheConnectionOnceAndGetReadsItBack() throws Exception {
		assertEquals(map("connectionAlias", "orders:db"), create("orders:db", "DatabaseAdapter", DB_FACTORY));
		assertEquals(map("connectionAlias", "orders:db", "packageName", "Orders", "adapterTypeName", "DatabaseAdapter",
				"connectionFactoryTypeName", DB_FACTORY,
				"connectionProperties", map("serverName", "localhost", "portNumber", "5432"),
				"connectionManagerProperties", map("maximumPoolSize", "10")), get("orders:db"));

		// Creating the same alias twice is expected to fail with 400, bad request.
		AdminAPIException taken = assertThrows(AdminAPIException.class, () -> create("orders:db", "DatabaseAdapter", DB_FACTORY));
		assertEquals(400, taken.getStatus());
		// A factory type the seed does not list for DatabaseAdapter is rejected too.
		assertThrows(AdminAPIException.class, () -> create("other:db", "DatabaseAdapter", "com.example.NoSuchFactory"));
	}

	@Test
	public void updateOverwritesTheGivenSettings() throws Exception {
		create("orders:db", "DatabaseAdapter", DB_FACTORY);
		// Only portNumber and minimumPoolSize are sent, yet serverName and maximumPoolSize must
		// survive: update merges the given settings over the stored ones.
		process("connection", "update", "connectionAlias", "orders:db", "connectionSettings", map("portNumber", "5433"),
				"connectionManagerSettings", map("minimumPoolSize", "2"));
		IDataMap connection = get("orders:db");
		assertEquals(map("serverName", "localhost", "portNumber", "5433"), connection.get("connectionProperties"));
		// minimumPoolSize joins the stored keys; map equality ignores key order, so only the
		// contents are compared.
		assertEquals(map("maximumPoolSize", "10", "minimumPoolSize", "2"), connection.get("connectionManagerProperties"));
	}

	@Test
	public void stateChangeEnablesAndDisablesAndNeedsActionAndAKnownAlias() throws Exception {
		create("orders:db", "DatabaseAdapter", DB_FACTORY);
		// The answered state is the action with d appended: enable gives enabled, disable gives
		// disabled.
		assertEquals("enabled", process("connection", "stateChange", "connectionAlias", "orders:db", "action", "enable").get("state"));
		assertEquals("disabled", process("connection", "stateChange", "connectionAlias", "orders:db", "action", "disable").get("state"));

		// Without action the call fails with 400 and a message naming it.
		AdminAPIException noAction = assertThrows(AdminAPIException.class, () -> process("connection", "stateChange", "connectionAlias", "orders:db"));
		assertEquals(400, noAction.getStatus());
		assertTrue(noAction.getMessage().contains("action"));
		AdminAPIException unknown = assertThrows(AdminAPIException.class,
				() -> process("connection", "stateChange", "connectionAlias", "no:such", "action", "enable"));
		assertEquals(400, unknown.getStatus());
	}

	@Test
	public void deleteRemovesTheConnectionFromList() throws Exception {
		create("orders:db", "DatabaseAdapter", DB_FACTORY);
		process("connection", "delete", "connectionAlias", "orders:db");
		assertEquals(0, ((IData[]) process("connection", "list", "adapterTypeName", "DatabaseAdapter").get("connections")).length);
		// After delete, get answers an empty map instead of failing.
		assertEquals(new IDataMap(), get("orders:db"));
	}

	@Test
	public void listGivesLinksOrDetailsOfOneAdapterTypeOnly() throws Exception {
		create("orders:db", "DatabaseAdapter", DB_FACTORY);
		create("inbox:files", "FileAdapter", "com.example.file.DirectoryConnectionFactory");

		IData[] links = (IData[]) process("connection", "list", "adapterTypeName", "DatabaseAdapter").get("connections");
		// Each link is the alias and the href /admin/adapters/connection/<adapter type>/<alias>;
		// the FileAdapter connection is left out.
		assertArrayEquals(new IData[] {map("name", "orders:db", "href", "/admin/adapters/connection/DatabaseAdapter/orders:db")}, links);
		// With expand true the answer maps each alias to what get gives for it.
		IDataMap expanded = process("connection", "list", "adapterTypeName", "DatabaseAdapter", "expand", true);
		assertEquals(map("orders:db", get("orders:db")), expanded);

		// An adapter type without connections gives an empty array, not an error.
		assertEquals(0, ((IData[]) process("connection", "list", "adapterTypeName", "NoSuchAdapter").get("connections")).length);
		// Without adapterTypeName list fails, naming it.
		AdminAPIException missing = assertThrows(AdminAPIException.class, () -> process("connection", "list", "expand", true));
		assertTrue(missing.getMessage().contains("adapterTypeName"));
	}

	@Test
	public void describeNamesTheFactoryAndPoolSettings() throws Exception {
		IDataMap described = process("connection", "describe", "adapterTypeName", "FileAdapter",
				"connectionFactoryTypeName", "com.example.file.DirectoryConnectionFactory");
		// Every property name of the factory and of the pool settings comes back with an empty
		// value, as does PackageName.
		assertEquals("", described.get("PackageName"));
		assertEquals(map("rootDirectory", "", "encoding", ""), described.get("connectionProperties"));
		assertEquals(map("poolable", "", "minimumPoolSize", "", "maximumPoolSize", "", "poolIncrementSize", "",
				"blockingTimeout", "", "expireTimeout", ""), described.get("connectionManagerProperties"));
	}

	@Test
	public void describeCFListsTheAdapterFactoryTypes() throws Exception {
		// Compared as an ordered list: the DatabaseAdapter factory types in the order expected
		// from the seed.
		assertEquals(List.of(DB_FACTORY, "com.example.db.NoTransactionConnectionFactory"),
				process("connection", "describeCF", "adapterTypeName", "DatabaseAdapter").get("connectionFactoryTypes"));
	}
}
