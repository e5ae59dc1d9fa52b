/*
 * Runs Main.run end to end against the database. It inserts an application, its environment, a
 * stored ZIP file, a deployment package and a package version for that app, then calls two
 * AdminTools methods and checks the printed text. The run helper asserts exit status 0, so a
 * method that throws fails the test, and it returns everything that was printed.
 */
package com.zoho.appcreator.admintools.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class MainTest {

	private static String run(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(0, Main.run(args, new PrintStream(out, true)));
		return out.toString();
	}

	/** Inserts one row (columns given as "A, B", one value each) and returns its generated key. */
	private static long insert(String table, String columns, Object... values) throws Exception {
		// Builds one placeholder per value, so columns "A, B" with two values give "VALUES (?,
		// ?)". At least one value is needed, because repeat rejects a negative count.
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (?" + ", ?".repeat(values.length - 1) + ")",
						Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++) {
				insert.setObject(i + 1, values[i]);
			}
			insert.executeUpdate();
			try (ResultSet keys = insert.getGeneratedKeys()) {
				// Gives 0 when the driver reports no generated key. The test ignores the key of
				// such rows.
				return keys.next() ? keys.getLong(1) : 0;
			}
		}
	}

	@Test
	void zipResponseAndValueStackFromTheStart() throws Exception {
		String suffix = UUID.randomUUID().toString().substring(0, 8);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(file)) {
			zip.putNextEntry(new ZipEntry("notes.txt"));
			zip.write("version one".getBytes(StandardCharsets.UTF_8));
		}
		long app = insert("WebApplication", "LINK_NAME", "zip-" + suffix);
		insert("App_Environment", "APPLICATION_ID, ENVIRONMENT_ID, BASE_APPLICATION_ID, STATUS", app, 0, app, 1);
		insert("ZFS_Files", "OWNER, FILE_PATH, CONTENT", "1", "zip/" + suffix, file.toByteArray());
		long pkg = insert("Deployment_Package", "NAME, CREATED_DATETIME", "pkg", System.currentTimeMillis());
		insert("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID, APPLICATION_ID, VERSION_NO, ZFS_FILE_PATH", pkg, app, "1", "zip/" + suffix);
		// Both arguments are name=value, so they reach the call as request parameters.
		String shown = run("AdminTools", "downloadPkgVersZipHelper", "scopeID=1", "pkgID=" + pkg);
		// The expected text is the status header, the package folder entry, and the app's ZIP
		// named link name, app id and version. Inside it comes the inner entry, indented two
		// spaces, and its text, indented four, as showZip nests them.
		assertTrue(shown.contains("response header status: success\nzip entry pkg_" + pkg + "/\nzip entry pkg_" + pkg + "/zip-" + suffix + "_" + app
				+ "_1.zip\n  zip entry notes.txt\n    version one"), shown);
		// Four leading arguments are converted to the method's typed parameters, and the check
		// reads the map the method pushed on the value stack.
		assertTrue(run("AdminTools", "getCompRelationshipsHelper", "1", "zip-" + suffix, "0", "0").contains("value stack: {resultMap=NO DEPENDENCIES}"));
	}
}
