// Stand-in for the platform's UtilityManagerImpl: changes a form's indexes and constraints on its table and in the CPA meta.
package com.zoho.creator.cpaimpl.tmodel.manager;

import com.zoho.creator.cpa.keyconstraint.FormIndex;
import com.zoho.creator.cpa.keyconstraint.FormIndexConstraint;
import com.zoho.creator.cpa.keyconstraint.KeyConstraintManager;
import com.zoho.creator.cpa.manager.UtilityManager;

public class UtilityManagerImpl implements UtilityManager {

	private static final UtilityManagerImpl INSTANCE = new UtilityManagerImpl();

	public static UtilityManagerImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public void createIndex(Long formId, FormIndex formIndex) throws Exception {
		KeyConstraintManager.getInstance().createIndexConstraints(formId, true, new FormIndexConstraint[] { formIndex });
	}

	@Override
	public void dropIndex(Long formId, String indexName) throws Exception {
		KeyConstraintManager.getInstance().dropIndex(formId, indexName);
	}

	@Override
	public void createConstraint(Long formId, FormIndexConstraint constraint) throws Exception {
		KeyConstraintManager.getInstance().createIndexConstraints(formId, true, new FormIndexConstraint[] { constraint });
	}

	@Override
	public void dropConstraint(Long formId, String constraintName) throws Exception {
		KeyConstraintManager.getInstance().dropConstraint(formId, constraintName);
	}

	@Override
	public void convertToMasterKeyConstraint(Long formId, String constraintName) throws Exception {
		KeyConstraintManager.getInstance().convertConstraint(formId, constraintName, true);
	}

	@Override
	public void convertToUKConstraint(Long formId, String constraintName) throws Exception {
		KeyConstraintManager.getInstance().convertConstraint(formId, constraintName, false);
	}

	@Override
	public void dropIndexConstraintMeta(Long formId) throws Exception {
		KeyConstraintManager.getInstance().dropIndexConstraintMeta(formId, null);
	}

	@Override
	public void dropIndexConstraintMeta(Long formId, Long[] formFieldIds) throws Exception {
		KeyConstraintManager.getInstance().dropIndexConstraintMeta(formId, formFieldIds);
	}
}
