package com.zoho.appcreator.admintools.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MainTest {

	private static String run(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(0, Main.run(args, new PrintStream(out, true)));
		return out.toString();
	}

	@Test
	void logQueryProjectFromTheStart() throws Exception {
		String suffix = UUID.randomUUID().toString().substring(0, 8);
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement insert = connection.prepareStatement("INSERT INTO LQ_Log_Type (NAME) VALUES (?)")) {
			insert.setString(1, "start-" + suffix);
			insert.executeUpdate();
		}
		run("LogsQueryBean", "createProject", "p-" + suffix, "MANUAL");
		run("LogsQueryBean", "associateLogType", "p-" + suffix, "start-" + suffix, "7", "30", "null");
		assertEquals("returned: [start-" + suffix + "]", run("LogsQueryBean", "getAssociatedLogTypes", "p-" + suffix).trim());
		run("LogsQueryBean", "deleteProject", "p-" + suffix);
		assertTrue(run("LogsQueryBean", "getAllProjects").contains("returned: {"));
		assertTrue(!run("LogsQueryBean", "getAllProjects").contains("p-" + suffix));
	}
}
