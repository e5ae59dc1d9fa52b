// Stand-in for the platform's EnvironmentLockAPI: locks an environment during publish/install and apps' edit or live mode.
package com.zoho.creator.packages.v2.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.environment.metaobject.DependentAppsMetaImpl;
import com.zoho.creator.environment.metaobject.Environment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnvironmentLockAPI {

	private static final Logger LOGGER = Logger.getLogger(EnvironmentLockAPI.class.getName());

	/** App_Mode_Lock.LOCK_MODE of an app's edit-mode lock. */
	public static final int EDIT_MODE = 1;
	/** App_Mode_Lock.LOCK_MODE of an app's live-mode lock. */
	public static final int LIVE_MODE = 2;

	/** Environment_Lock.LOCK_STATUS; an environment without a row, or whose lock has expired, is OPEN. */
	public enum LockStatus {
		OPEN(0), LOCKED(1);

		private final int value;

		LockStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final String zuid;
	private final Long scopeId;
	private final Environment environment;

	private EnvironmentLockAPI(String zuid, Long scopeId, Environment environment) {
		this.zuid = zuid;
		this.scopeId = scopeId;
		this.environment = environment;
	}

	/** The lock of the environment, taken and checked on behalf of that user. */
	public static EnvironmentLockAPI getInstance(String zuid, Long scopeId, Environment environment) {
		return new EnvironmentLockAPI(zuid, scopeId, environment);
	}

	/** The environment's lock status now. */
	public LockStatus getLockStatus() throws DataAccessException {
		Row lock = lockRow(environment.getEnvironmnetID());
		return lock == null || isExpired(lock) ? LockStatus.OPEN : LockStatus.LOCKED;
	}

	/** Refuses (IllegalStateException) while a publish or install holds the environment, unless forced. */
	public EnvironmentLockAPI validatePublishStatus(boolean forced) throws DataAccessException {
		return validate(forced, LockStatus.OPEN);
	}

	/** Refuses (IllegalStateException) when the environment's lock status is not the expected one, unless forced. */
	public EnvironmentLockAPI validate(boolean forced, LockStatus expected) throws DataAccessException {
		LockStatus current = getLockStatus();
		if (!forced && current != expected) {
			throw new IllegalStateException("Environment " + environment.getLinkName() + " is " + current + ", expected " + expected);
		}
		return this;
	}

	/** Locks the environment for this user for that many seconds, whatever its status. */
	public EnvironmentLockAPI blindlyLockEnvironment(int seconds) throws DataAccessException {
		long now = System.currentTimeMillis();
		DataObject dataObject = DataAccess.get("Environment_Lock", environmentCriteria(environment.getEnvironmnetID()));
		Row lock = dataObject.getRow("Environment_Lock");
		boolean isNew = lock == null;
		if (isNew) {
			lock = new Row("Environment_Lock");
			lock.set("ENVIRONMENT_ID", environment.getEnvironmnetID());
		}
		lock.set("LOCK_STATUS", LockStatus.LOCKED.getValue());
		lock.set("LOCKED_BY", Long.valueOf(zuid));
		lock.set("LOCKED_TIME", now);
		lock.set("EXPIRY_TIME", now + seconds * 1000L);
		if (isNew) {
			dataObject.addRow(lock);
		} else {
			dataObject.updateRow(lock);
		}
		DataAccess.update(dataObject);
		LOGGER.log(Level.INFO, "Environment {0} of scope {1} locked by {2}", new Object[] { environment.getLinkName(), scopeId, zuid });
		return this;
	}

	/**
	 * Takes the environment's lock for publishing the development apps: the environment must be open and none of the
	 * apps in edit mode of another user (unless forced).
	 */
	public EnvironmentLockAPI validateAndObtainEnvironmentLock(boolean forced, Set<Long> devAppIds, int seconds) throws DataAccessException {
		validate(forced, LockStatus.OPEN);
		if (!forced) {
			for (Row lock : activeLocks(devAppIds, EDIT_MODE)) {
				if (!String.valueOf(lock.get("LOCKED_BY")).equals(zuid)) {
					throw new IllegalStateException("Application " + lock.get("APPLICATION_ID") + " is being edited by " + lock.get("LOCKED_BY"));
				}
			}
		}
		return blindlyLockEnvironment(seconds);
	}

	/** Opens the environment, whoever holds it. */
	public static void blindlyUnlockEnvironment(Long scopeId, Long environmentId) throws DataAccessException {
		DataAccess.delete(environmentCriteria(environmentId));
		LOGGER.log(Level.INFO, "Environment {0} of scope {1} unlocked", new Object[] { environmentId, scopeId });
	}

	/**
	 * Puts the apps in edit mode of that user for that many seconds; without overwrite, an app in edit mode of another
	 * user is refused (IllegalStateException).
	 */
	public static void lockAppEditMode(Long scopeId, Collection<Long> appIds, Long zuid, int seconds, boolean overwrite) throws DataAccessException {
		if (!overwrite) {
			for (Row lock : activeLocks(appIds, EDIT_MODE)) {
				if (!zuid.equals(lock.getLong("LOCKED_BY"))) {
					throw new IllegalStateException("Application " + lock.get("APPLICATION_ID") + " is being edited by " + lock.get("LOCKED_BY"));
				}
			}
		}
		lock(appIds, EDIT_MODE, zuid, System.currentTimeMillis() + seconds * 1000L);
	}

	/** Takes the apps out of edit mode (only that user's locks when zuid is given), and the apps that use them too. */
	public static void unlockAppEditMode(Long scopeId, Long appId, boolean alsoDependentApps, Long zuid) throws Exception {
		List<Long> appIds = new ArrayList<>();
		appIds.add(appId);
		unlockAppEditMode(scopeId, appIds, alsoDependentApps, zuid);
	}

	/** As unlockAppEditMode for one app, for each of the apps. */
	public static void unlockAppEditMode(Long scopeId, Collection<Long> appIds, boolean alsoDependentApps, Long zuid) throws Exception {
		Set<Long> toUnlock = new LinkedHashSet<>(appIds);
		if (alsoDependentApps) {
			Map<Long, Set<Long>> consumers = DependentAppsMetaImpl.getInstance().getSourceApp_Vs_ConsumerAppIdsMap();
			for (Long appId : appIds) {
				toUnlock.addAll(consumers.getOrDefault(appId, Set.of()));
			}
		}
		if (toUnlock.isEmpty()) {
			return;
		}
		Criteria criteria = new Criteria(new Column("App_Mode_Lock", "APPLICATION_ID"), new ArrayList<>(toUnlock), 8)
				.and(new Criteria(new Column("App_Mode_Lock", "LOCK_MODE"), EDIT_MODE, 0));
		if (zuid != null) {
			criteria = criteria.and(new Criteria(new Column("App_Mode_Lock", "LOCKED_BY"), zuid, 0));
		}
		DataAccess.delete(criteria);
		LOGGER.log(Level.INFO, "Edit mode of applications {0} of scope {1} unlocked", new Object[] { toUnlock, scopeId });
	}

	/** Puts the apps in live mode lock (while their data migrates), with no expiry. */
	public static void lockAppLiveMode(List<Long> appIds) throws DataAccessException {
		lock(appIds, LIVE_MODE, null, null);
	}

	private static void lock(Collection<Long> appIds, int mode, Long zuid, Long expiryTime) throws DataAccessException {
		if (appIds.isEmpty()) {
			return;
		}
		long now = System.currentTimeMillis();
		DataObject dataObject = DataAccess.get("App_Mode_Lock", new Criteria(new Column("App_Mode_Lock", "APPLICATION_ID"), new ArrayList<>(appIds), 8)
				.and(new Criteria(new Column("App_Mode_Lock", "LOCK_MODE"), mode, 0)));
		for (Long appId : new LinkedHashSet<>(appIds)) {
			Row lock = dataObject.getRow("App_Mode_Lock", new Criteria(new Column("App_Mode_Lock", "APPLICATION_ID"), appId, 0));
			boolean isNew = lock == null;
			if (isNew) {
				lock = new Row("App_Mode_Lock");
				lock.set("APPLICATION_ID", appId);
				lock.set("LOCK_MODE", mode);
			}
			lock.set("LOCKED_BY", zuid);
			lock.set("LOCKED_TIME", now);
			lock.set("EXPIRY_TIME", expiryTime);
			if (isNew) {
				dataObject.addRow(lock);
			} else {
				dataObject.updateRow(lock);
			}
		}
		DataAccess.update(dataObject);
	}

	private static List<Row> activeLocks(Collection<Long> appIds, int mode) throws DataAccessException {
		List<Row> locks = new ArrayList<>();
		if (appIds.isEmpty()) {
			return locks;
		}
		Iterator<Row> rows = DataAccess.get("App_Mode_Lock", new Criteria(new Column("App_Mode_Lock", "APPLICATION_ID"), new ArrayList<>(appIds), 8)
				.and(new Criteria(new Column("App_Mode_Lock", "LOCK_MODE"), mode, 0))).getRows("App_Mode_Lock");
		while (rows.hasNext()) {
			Row lock = rows.next();
			if (!isExpired(lock)) {
				locks.add(lock);
			}
		}
		return locks;
	}

	private static Row lockRow(Long environmentId) throws DataAccessException {
		return DataAccess.get("Environment_Lock", environmentCriteria(environmentId)).getRow("Environment_Lock");
	}

	private static boolean isExpired(Row lock) {
		Long expiry = lock.getLong("EXPIRY_TIME");
		return expiry != null && expiry < System.currentTimeMillis();
	}

	private static Criteria environmentCriteria(Long environmentId) {
		return new Criteria(new Column("Environment_Lock", "ENVIRONMENT_ID"), environmentId, 0);
	}
}
