/*
 * Tests LogsQueryBean, taken from the bean registry, by calling its project and log-type
 * association methods and checking the results against LQ_Project, LQ_Log_Type and
 * LQ_Log_Type_Association rows read back with plain SQL. Before each test, two log types are
 * inserted, because association calls reject a log type that has no LQ_Log_Type row. Every project
 * and log type name ends in a random suffix so that rows left by other tests or runs never clash,
 * since this class never deletes what it inserts. The sql helper runs any statement and returns
 * the rows it selected, or an empty list for an update.
 */
package com.zoho.appcreator.admintools.bean.logsquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.commons.logquery.exception.LQLogTypeException;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.logquery.internal.LQConstants.ProjectUploadType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LogsQueryBeanTest {

	/**
	 * JUnit Jupiter makes a new instance for each test method by default, so each test gets its
	 * own suffix and its own names.
	 */
	private final String suffix = UUID.randomUUID().toString().substring(0, 8);
	private final String project = "project-" + suffix;
	private final String access = "access-" + suffix;
	private final String error = "error-" + suffix;
	private LogsQueryBean bean;

	@BeforeEach
	void setUp() throws Exception {
		// The bean is looked up by its registry name before every test, so each test starts from
		// the registry's instance.
		bean = (LogsQueryBean) BeanUtil.lookup("LogsQueryBean");
		sql("INSERT INTO LQ_Log_Type (NAME) VALUES (?), (?)", access, error);
	}

	/**
	 * Binds the parameters in order to placeholders 1, 2, and so on. Each returned row holds the
	 * column values in select order, as the JDBC driver types them, so the tests' equality checks
	 * depend on those Java types: a Long for ZCL_DATASPACE_ID and Integers for the day counts.
	 */
	private static List<List<Object>> sql(String sql, Object... params) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			List<List<Object>> rows = new ArrayList<>();
			// execute returns true only when the statement yields a result set, so INSERT and
			// UPDATE statements give an empty list.
			if (statement.execute()) {
				try (ResultSet rs = statement.getResultSet()) {
					while (rs.next()) {
						List<Object> row = new ArrayList<>();
						for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
							row.add(rs.getObject(i));
						}
						rows.add(row);
					}
				}
			}
			return rows;
		}
	}

	@Test
	void createAndDeleteProject() throws Exception {
		bean.createProject(project, ProjectUploadType.AUTOMATIC);
		// createProject stores the upload type by its enum name and puts the project in dataspace
		// 1.
		assertEquals(List.of(List.of("AUTOMATIC", 1L)), sql("SELECT DEFAULT_UPLOAD_TYPE, ZCL_DATASPACE_ID FROM LQ_Project WHERE NAME = ?", project));
		bean.deleteProject(project);
		assertTrue(sql("SELECT 1 FROM LQ_Project WHERE NAME = ?", project).isEmpty());
	}

	@Test
	void allProjectsShowTheirLogTypesOfTheCurrentDataspaceOnly() throws Exception {
		bean.createProject(project, ProjectUploadType.MANUAL);
		bean.associateLogType(project, access, 7, 30, "access log");
		bean.associateLogType(project, error, 14, 60, "error log");
		// This project is inserted directly into dataspace 99, so getAllProjects must leave it out
		// because it lists only the current dataspace's projects.
		sql("INSERT INTO LQ_Project (NAME, DEFAULT_UPLOAD_TYPE, ZCL_DATASPACE_ID) VALUES (?, 'MANUAL', 99)", "other-" + suffix);

		JSONObject projects = bean.getAllProjects();
		assertFalse(projects.has("other-" + suffix));
		JSONObject shown = projects.getJSONObject(project);
		assertEquals("MANUAL", shown.get("defaultUploadType"));
		JSONArray logTypes = shown.getJSONArray("associatedLogTypes");
		assertEquals(2, logTypes.length());
		// The order of the log types in the array is not asserted, so the access entry is picked
		// by its name.
		JSONObject first = logTypes.getJSONObject(0).getString("name").equals(access) ? logTypes.getJSONObject(0) : logTypes.getJSONObject(1);
		assertEquals(7, first.getInt("searchableDays"));
		assertEquals(30, first.getInt("retentionDays"));
		assertEquals("access log", first.getString("description"));
	}

	@Test
	void associateUpdateAndRemoveALogType() throws Exception {
		bean.createProject(project, ProjectUploadType.MANUAL);
		bean.associateLogType(project, access, 7, 30, "access log");
		bean.updateAssociation(project, access, 3, 9, "shorter");
		// The association row holds the project's PROJECT_ID rather than its name, so the query
		// joins to LQ_Project. After the update, 7 and 30 have become 3 and 9.
		assertEquals(List.of(List.of(3, 9, "shorter")), sql("SELECT a.SEARCHABLE_DAYS, a.STORAGE_RETENTION_DAYS, a.DESCRIPTION FROM LQ_Log_Type_Association a"
				+ " JOIN LQ_Project p ON p.PROJECT_ID = a.PROJECT_ID WHERE p.NAME = ? AND a.LOGTYPE_NAME = ?", project, access));
		bean.deleteAssociation(project, access);
		// With its only association removed, the project gives an empty set rather than null.
		assertEquals(Set.of(), bean.getAssociatedLogTypes(project));
	}

	@Test
	void associatedLogTypesOfOneProject() throws Exception {
		bean.createProject(project, ProjectUploadType.MANUAL);
		bean.createProject("other-" + suffix, ProjectUploadType.MANUAL);
		// A null description is accepted.
		bean.associateLogType(project, access, 7, 30, null);
		bean.associateLogType(project, error, 7, 30, null);
		bean.associateLogType("other-" + suffix, error, 7, 30, null);
		// Both projects share the error log type, yet each sees only its own associations.
		assertEquals(Set.of(access, error), bean.getAssociatedLogTypes(project));
		assertEquals(Set.of(error), bean.getAssociatedLogTypes("other-" + suffix));
	}

	@Test
	void unknownProjectUnknownLogTypeAndBlankName() throws Exception {
		assertThrows(LQProjectException.class, () -> bean.associateLogType(project, access, 1, 1, null));
		// Here the project and the log type are both unknown, and the project error wins, so the
		// project is checked before the log type.
		assertThrows(LQProjectException.class, () -> bean.deleteAssociation(project, "missing-" + suffix));
		bean.createProject(project, ProjectUploadType.MANUAL);
		// Once the project exists, an unknown log type gives the log-type error for both
		// association and update.
		assertThrows(LQLogTypeException.class, () -> bean.associateLogType(project, "missing-" + suffix, 1, 1, null));
		assertThrows(LQLogTypeException.class, () -> bean.updateAssociation(project, "missing-" + suffix, 1, 1, null));
		// A blank or null project name is rejected before any lookup, with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> bean.getAssociatedLogTypes(" "));
		assertThrows(IllegalArgumentException.class, () -> bean.getAssociatedLogTypes(null));
	}
}
