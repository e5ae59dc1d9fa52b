// Stand-in for the platform's EnvironmentsMeta: the account's environments, read from the Environment table in sequence order.
package com.zoho.creator.environment.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class EnvironmentsMeta {

	private final List<Environment> environments = new ArrayList<>();

	/** Reads the Environment rows, lowest SEQUENCE_NUMBER first. */
	public EnvironmentsMeta() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Environment"));
		query.addSelectColumn(new Column("Environment", "*"));
		query.addSortColumn(new SortColumn(new Column("Environment", "SEQUENCE_NUMBER"), true));
		Iterator<Row> rows = DataAccess.get(query).getRows("Environment");
		while (rows.hasNext()) {
			environments.add(new Environment(rows.next()));
		}
	}

	public Iterator<Environment> getEnvironments() {
		return new ArrayList<>(environments).iterator();
	}

	public Environment getEnvironmentwithSequenceNumber(int sequenceNumber) {
		return find(env -> env.getSequenceNumber() == sequenceNumber, "sequence number " + sequenceNumber);
	}

	public Environment getEnvironmentwithEnvironmentLinkName(String linkName) {
		return find(env -> env.getLinkName().equals(linkName), "link name " + linkName);
	}

	public Environment getDevelopmentEnvironment() {
		return find(Environment::isDevelopmentEnvironment, "type development");
	}

	public Environment getProductionEnvironment() {
		return find(Environment::isProductiontEnvironment, "type production");
	}

	/** The environment that development publishes to: the next one after development in sequence order. */
	public Environment getDeployableEnvironment() {
		int developmentSequence = getDevelopmentEnvironment().getSequenceNumber();
		return find(env -> env.getSequenceNumber() > developmentSequence, "sequence number after development");
	}

	private Environment find(Predicate<Environment> condition, String what) {
		for (Environment environment : environments) {
			if (condition.test(environment)) {
				return environment;
			}
		}
		throw new IllegalArgumentException("No environment with " + what);
	}
}
