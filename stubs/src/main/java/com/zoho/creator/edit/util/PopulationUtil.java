// Stand-in for the platform's PopulationUtil: the persistence, form link ids, page component renames and workflow schedules.
package com.zoho.creator.edit.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.metaobject.ZCWorkflows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class PopulationUtil {

	public static Persistence getPersistence() {
		return ZohoCreatorUtil.getPersistence();
	}

	/** The highest FORM_LINK_ID of the Form table (0 when there is none). */
	public static Long getLastFormLinkId() throws DataAccessException {
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT MAX(FORM_LINK_ID) FROM Form");
				ResultSet resultSet = statement.executeQuery()) {
			resultSet.next();
			return resultSet.getLong(1);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** Gives the page component (form, report, page) a new link name. */
	public static void renamePageComponent(Long componentId, String newLinkName) throws DataAccessException {
		UpdateQuery updateQuery = new UpdateQueryImpl("Page_Component");
		updateQuery.setUpdateColumn("COMPONENT_NAME", newLinkName);
		updateQuery.setCriteria(new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), componentId, 0));
		if (DataAccess.update(updateQuery) == 0) {
			throw new DataAccessException("No page component " + componentId);
		}
	}

	/** Schedules the executor of a custom-event (schedule) workflow. */
	public static void populateCustomEventExecutor(ZCWorkflows workflow, boolean isEnable) {
		CallRecorder.record("Scheduler", "populateCustomEventExecutor", workflow.getWorkflowId(), isEnable);
	}

	/** Schedules the executor of a form-event workflow at its event time. */
	public static void populateFormEventExecutor(ZCWorkflows workflow, Calendar currentTime, Calendar eventTime, boolean isEdit, Long oldJobId, int repeat) {
		CallRecorder.record("Scheduler", "populateFormEventExecutor", workflow.getWorkflowId(), currentTime.getTimeInMillis(), eventTime.getTimeInMillis(), isEdit, oldJobId, repeat);
	}
}
