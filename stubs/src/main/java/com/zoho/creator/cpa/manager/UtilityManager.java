// Stand-in for the platform's UtilityManager: changes to a form's indexes and constraints.
package com.zoho.creator.cpa.manager;

import com.zoho.creator.cpa.keyconstraint.FormIndex;
import com.zoho.creator.cpa.keyconstraint.FormIndexConstraint;

public interface UtilityManager {

	void createIndex(Long formId, FormIndex formIndex) throws Exception;

	void dropIndex(Long formId, String indexName) throws Exception;

	void createConstraint(Long formId, FormIndexConstraint constraint) throws Exception;

	void dropConstraint(Long formId, String constraintName) throws Exception;

	void convertToMasterKeyConstraint(Long formId, String constraintName) throws Exception;

	void convertToUKConstraint(Long formId, String constraintName) throws Exception;

	void dropIndexConstraintMeta(Long formId) throws Exception;

	void dropIndexConstraintMeta(Long formId, Long[] formFieldIds) throws Exception;
}
