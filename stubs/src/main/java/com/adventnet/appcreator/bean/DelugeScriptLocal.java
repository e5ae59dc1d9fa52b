// Stand-in for the platform's Deluge script bean: the Deluge text of an application's functions and workflows.
package com.adventnet.appcreator.bean;

import com.adventnet.appcreator.gensrc.GenerateWorkFlow;
import com.adventnet.appcreator.gensrc.util.GenerationUtil;
import com.adventnet.persistence.DataAccessException;

import java.util.Vector;

public class DelugeScriptLocal {

	/** The Deluge text of the app's function or workflow (header and stored script). */
	public String generateUserDefinedScript(Long appId, Long workflowId) throws DataAccessException {
		Vector<Object> lines = new GenerateWorkFlow().generateUserWorkflow(appId, workflowId);
		StringBuffer script = new StringBuffer();
		GenerationUtil.generateBufferFromVector(script, lines, 0);
		return script.toString();
	}
}
